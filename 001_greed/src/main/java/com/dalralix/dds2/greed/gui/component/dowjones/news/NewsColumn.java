/*
 * Defines the two columns of the news table, with title keys, widths and sorting set by
 * ColumnDescriptor annotations, and maps a news message to each column's cell value.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.api.INewsMessage;
import com.dalralix.dds2.greed.gui.component.dowjones.IColumn;
import com.dalralix.ui.components.table.ColumnDescriptor;

import java.util.Date;

import javax.swing.SortOrder;

public enum NewsColumn implements IColumn<INewsMessage> {

    /**
     * Width is fixed at 130. This is the only sortable column, and it starts in descending order,
     * newest first.
     */
    @ColumnDescriptor(title = "column.publish.date", contentClass = Date.class, width = 130, maxWidth = 130, sortable = true, sortOrder = SortOrder.DESCENDING)
    PUBLISH_DATE,

    @ColumnDescriptor(title = "column.news.header", contentClass = String.class, width = 400)
    HEADER;

    /**
     * Static hook marked for the table framework; it delegates to the instance method below.
     */
    @ColumnDescriptor.ValueGetter
    public static Object getValue(NewsColumn column, INewsMessage newsMessage) {
        return column.getValue(newsMessage);
    }

    @Override
    public Object getValue(INewsMessage newsMessage) {
        switch (this) {
        case HEADER:
            return newsMessage.getHeader();
        case PUBLISH_DATE:
            // The numeric publish date is wrapped in a Date to match the column's declared content
            // class.
            return new Date(newsMessage.getPublishDate());
        default:
            return null;
        }
    }
}
