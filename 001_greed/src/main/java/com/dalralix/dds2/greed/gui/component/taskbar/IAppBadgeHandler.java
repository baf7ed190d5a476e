/*
 * Contract for a badge counter that can be increased, decreased, lowered by an amount, fully
 * reset, and read.
 */
package com.dalralix.dds2.greed.gui.component.taskbar;

public interface IAppBadgeHandler {

    void increase();
    void decrease();
    void reset(int reset);
    void reset();
    int getCount();

}
