/*
 * Checked exception that, when constructed, keeps its message and also posts that same message as
 * an error notification.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.util;

import com.dalralix.dds2.greed.util.NotificationUtils;

public class IncorrectClassTypeException extends Exception
{
    public IncorrectClassTypeException( String message )
    {
        super( message );
        
        NotificationUtils.getInstance().postErrorMessage( message );
    }
}
