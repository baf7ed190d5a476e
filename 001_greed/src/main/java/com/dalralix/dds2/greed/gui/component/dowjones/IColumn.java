/*
 * Pulls one column's cell value out of a news message.
 */
package com.dalralix.dds2.greed.gui.component.dowjones;

import com.dalralix.api.INewsMessage;

public interface IColumn<Info extends INewsMessage> {
    
    public Object getValue(Info info);
}
