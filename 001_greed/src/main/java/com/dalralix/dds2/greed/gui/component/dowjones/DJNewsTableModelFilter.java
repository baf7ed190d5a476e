package com.dalralix.dds2.greed.gui.component.dowjones;

import com.dalralix.api.INewsMessage;

/**
 * The model a news table shows: the rows of DJNewsTableModel bound to the one table that views
 * them, so that row changes can be mapped to the table's sorted view.
 */
public class DJNewsTableModelFilter<C extends Enum<C> & IColumn<M>, M extends INewsMessage> extends DJNewsTableModel<C, M> {

    private static final long serialVersionUID = 1L;

    protected DJNewsTable<C, M> table;

    public DJNewsTableModelFilter(Class<C> columnClass, Class<M> messageClass) {
        super(columnClass, messageClass);
    }

    public DJNewsTable<C, M> getTable() {
        return table;
    }

    void setTable(DJNewsTable<C, M> table) {
        this.table = table;
    }
}
