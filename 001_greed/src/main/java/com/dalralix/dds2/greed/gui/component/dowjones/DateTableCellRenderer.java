/*
 * Shows Date cell values as text, using a pattern chosen by the current language, and keeps the
 * shared formatter in step with language and platform time zone changes. The constructor registers
 * the renderer with both managers. localize builds a new SimpleDateFormat and then applies the
 * time zone to it. updateTimeZone only re-applies the zone to the formatter that already exists.
 * getValue needs format to have been built by localize first, because format stays null until
 * then.
 */
package com.dalralix.dds2.greed.gui.component.dowjones;

import com.dalralix.api.JFTimeZone;
import com.dalralix.dds2.greed.util.ITimeZoneListener;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.PlatformTimeZoneManager;
import com.dalralix.ui.components.textfield.CommonTextField;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.swing.JTable;
import javax.swing.JTextField;

public class DateTableCellRenderer extends AbstractHighlightedTableCellRenderer<JTextField> 
implements ILocalizable, ITimeZoneListener {
    /**
     * Puts the day first. JAPANESE_DATE_FORMAT below uses the same fields with the month first.
     */
    private static final String DEFAULT_DATE_FORMAT = "dd-MMM HH:mm";
    private static final String JAPANESE_DATE_FORMAT = "MMM-dd HH:mm";
    protected SimpleDateFormat format;

    public DateTableCellRenderer() {
        super(new CommonTextField());
        LocalizationManager.addLocalizable(this);        
        PlatformTimeZoneManager.add(this);
    }

    @Override
    protected void customizeTextComponent() {
        // nothing to customize
    }
    
    @Override
    protected String getValue(final JTable table, 
            final Object value, 
            final boolean isSelected, 
            final boolean hasFocus, 
            final int rowIndex, 
            final int columnIndex) {
        String result = "";
        if (value != null) {
            // Any non-null value must be a Date, or the cast fails. Null shows as an empty cell.
            result = format.format((Date) value);
        }
        
        return result;
    }
    
    @Override
    public void localize() {
        final String localizedPattern = getLocalizedDateFormatString();
        final Locale locale = LocalizationManager.getLanguage().locale;
        // A new formatter is built for each language change, because the locale is fixed when a
        // SimpleDateFormat is made.
        format = new SimpleDateFormat(localizedPattern, locale);
        // The zone is applied right after building, or the new formatter would use the JVM default
        // zone.
        PlatformTimeZoneManager.updateTimeZone(format);
    }    
        
    public static String getLocalizedDateFormatString() {
        String format = DEFAULT_DATE_FORMAT;
        final LocalizationManager.Language currLanguage = LocalizationManager.getLanguage();
        // Only Japanese gets the month-first pattern. Every other language gets the default
        // pattern.
        if (ObjectUtils.isEqual(LocalizationManager.Language.JAPANESE, currLanguage)) {
            format = JAPANESE_DATE_FORMAT;            
        }
        return format;
    }
    
    @Override
    public void updateTimeZone(JFTimeZone jfTimeZone) {
        // Applies the manager's current zone to the existing formatter rather than rebuilding it,
        // so the pattern and locale stay as they are.
        PlatformTimeZoneManager.updateTimeZone(format);
    }
}
