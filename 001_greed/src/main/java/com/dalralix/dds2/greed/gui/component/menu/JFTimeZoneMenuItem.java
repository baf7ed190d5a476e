/*
 * Menu item for one platform time zone. Clicking it saves that zone in the client settings, and
 * updateTime marks the item selected when the current platform zone is that same object. The
 * item's text is the zone's name, which localize sets again.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.api.JFTimeZone;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.dds2.greed.util.PlatformTimeZoneManager;
import com.dalralix.dds2.greed.util.PlatformTimeZoneUtils;
import com.dalralix.ui.components.popup.CommonMenuItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Custom timezone menu item. 
 * It represents one of possible platform timezones presented in UI.
 */
public class JFTimeZoneMenuItem extends CommonMenuItem {

    /** time zone */
    private JFTimeZone jfTimeZone;

    /**
     * @param jfTimeZone - timezone to create from 
     */
    public JFTimeZoneMenuItem(final JFTimeZone jfTimeZone) {
        super(PlatformTimeZoneUtils.getTimeZoneName(jfTimeZone));
        this.jfTimeZone = jfTimeZone;
        addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ClientSettingsStorage settingsStorage = (ClientSettingsStorage) GreedContext.get(GreedContext.SETTINGS_STORAGE);
                // The click only saves the choice; within this class the check mark is set by
                // updateTime.
                settingsStorage.savePlatformJFTimeZone(jfTimeZone);
            }
        });
        localize();
    }
    
    /**
     * Updates time on menu
     */
    public void updateTime() {
        JFTimeZone platformTimeZone = PlatformTimeZoneManager.getTimeZone();
        // Compared with ==, so a zone equal in value but a different instance leaves the item
        // unselected.
        setSelected(platformTimeZone == jfTimeZone);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void localize() {
        setTranslatedText(PlatformTimeZoneUtils.getTimeZoneName(jfTimeZone));
    }

}
