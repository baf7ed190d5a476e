/*
 * Keeps the badge count and mirrors it on the macOS dock icon through BaseOSXAdapter. Each
 * increase also requests user attention, and the count is static, so it is shared by every
 * instance.
 */
package com.dalralix.dds2.greed.gui.component.taskbar;

import com.dalralix.dds2.greed.gui.component.menu.osx.BaseOSXAdapter;

public class AppBadgeHandlerOSX   implements IAppBadgeHandler{

    private static volatile int count = 0;

    @Override
    public void increase() {
        count++;
        setDockIconBadge();
        BaseOSXAdapter.requestUserAttention(false);
    }

    @Override
    public void decrease() {
        if (count > 0){
            count--;
        }
        setDockIconBadge();
    }

    @Override
    public void reset(int reset) {
        // The count is lowered by the given amount and clamped at zero.
        count-=reset;
        if(count<0)
            count=0;
        setDockIconBadge();
    }

    @Override
    public void reset() {
       reset(count);
    }

    @Override
    public int getCount(){
        return count;
    }

    private void setDockIconBadge(){
        // A count of zero or below is passed as null rather than "0".
        String badge = count<=0?null:String.valueOf(count);
        BaseOSXAdapter.setDockIconBadge(badge);
    }
}
