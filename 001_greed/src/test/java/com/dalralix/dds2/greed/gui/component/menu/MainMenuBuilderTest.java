/*
 * Builds the main menu bar from properties in the shared context and checks the order of its
 * top-level entries. The properties allow strategies, set a platform name and list two reports,
 * and settings storage and a wiki service are registered too. After each test, restore puts back
 * the earlier properties and clears both services.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import static org.junit.Assert.assertEquals;

import com.dalralix.dds2.greed.CommonContext;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.service.wiki.WikiDocumentsService;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class MainMenuBuilderTest {

    /**
     * JUnit creates a new instance for each test, so this holds the properties as they were before
     * the test ran.
     */
    private final Object oldProperties = CommonContext.get(CommonContext.PROPERTIES);

    @After
    public void restore() {
        CommonContext.put(CommonContext.PROPERTIES, oldProperties);
        CommonContext.put(GreedContext.SETTINGS_STORAGE, null);
        CommonContext.put(GreedContext.WIKI_DOCUMENTS_SERVICE, null);
    }

    @Test
    public void menuBarHoldsItsMenusInOrderAndTheStatusComponentsAfterAnAddedMenu() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("strategy.allowed", "true");
        properties.setProperty(GreedContext.WLABEL_PLATFORM_NAME_KEY, "Label Trader");
        properties.setProperty("reports", "trade_log,portfolio_client");
        CommonContext.put(CommonContext.PROPERTIES, properties);
        CommonContext.put(GreedContext.SETTINGS_STORAGE, new ClientSettingsStorageImpl());
        CommonContext.put(GreedContext.WIKI_DOCUMENTS_SERVICE, new WikiDocumentsService());

        List<String> menus = new ArrayList<>();
        SwingUtilities.invokeAndWait(() -> {
            BaseMainMenu bar = MainMenuBuilderFactory.createMainMenuBuilder().buildMenuBar();
            bar.addCustomMenu(new JMenu("plugin"));
            // Menus are recorded by their text and other components by their simple class name,
            // which is how the filler shows up.
            for (Component component : bar.getComponents()) {
                menus.add(component instanceof JMenu ? ((JMenu) component).getText() : component.getClass().getSimpleName());
            }
        });
        // The menu added after building sits right after Help. The first non-menu component after
        // it must be a Filler.
        assertEquals("[File, Reports, News, View, Settings, Help, plugin]",
                menus.subList(0, 7).toString());
        assertEquals("Filler", menus.get(7));
    }
}
