/*
 * Builds a menu of instruments grouped by the part of the name before the slash, and rebuilds it
 * on every opening. menuSelected clears the menu and takes the list from getInstruments. It hands
 * that list, the subclass's action listener and the item factory to the shared populate routine,
 * which the popup listener also uses. Each item carries the instrument name as its action command,
 * so one listener can tell every item apart.
 */
package com.dalralix.dds2.greed.gui.component.tree.listeners;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.AvailableInstrumentProvider;
import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.CommonMenuItem;
import com.dalralix.ui.l10n.components.JLocalizableMenuItem;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * Fills a menu, each time it opens, with the instruments of the platform, in sub-menus by their
 * first currency; choosing one runs the subclass's action with the instrument name as command.
 */
public abstract class CurrencyMenuListener implements MenuListener {

    @Override
    public void menuSelected(MenuEvent e) {
        JMenu menu = (JMenu) e.getSource();
        // Clearing first keeps items from piling up, since the menu is filled again each time it
        // opens.
        menu.removeAll();
        populate(menu, getInstruments(), getActionListener(), this::createInstrumentItem);
    }

    @Override
    public void menuDeselected(MenuEvent e) {
    }

    @Override
    public void menuCanceled(MenuEvent e) {
    }

    /** All instruments of the platform. */
    protected IFinancialInstrument[] getInstruments() {
        return allInstruments();
    }

    static IFinancialInstrument[] allInstruments() {
        List<IFinancialInstrument> instruments = new ArrayList<>();
        for (Instrument instrument : Instrument.values()) {
            IFinancialInstrument financialInstrument = AvailableInstrumentProvider.INSTANCE.getFinancialInstrument(instrument);
            // Instruments the provider has no financial instrument for are left out.
            if (financialInstrument != null) {
                instruments.add(financialInstrument);
            }
        }
        // Sorting by name also orders the groups that populate creates, because groups appear in
        // the order their first instrument is met.
        instruments.sort(Comparator.comparing(IFinancialInstrument::getName));
        return instruments.toArray(new IFinancialInstrument[0]);
    }

    protected JLocalizableMenuItem createInstrumentItem(IFinancialInstrument financialInstrument) {
        // The item starts without text; populate sets its text, command and listener, so an
        // override only has to choose the item type.
        return new CommonMenuItem((String) null);
    }

    protected abstract ActionListener getActionListener();

    interface ItemFactory {
        JLocalizableMenuItem create(IFinancialInstrument financialInstrument);
    }

    static void populate(Container container, IFinancialInstrument[] instruments, ActionListener action, ItemFactory items) {
        Map<String, JMenu> groups = new LinkedHashMap<>();
        for (IFinancialInstrument financialInstrument : instruments) {
            String name = financialInstrument.getName();
            // The group is the name up to the first slash, so EUR/USD goes under EUR; a name
            // without a slash forms a group named after itself.
            String group = name.contains("/") ? name.substring(0, name.indexOf('/')) : name;
            JMenu groupMenu = groups.get(group);
            if (groupMenu == null) {
                groupMenu = new CommonMenu();
                groupMenu.setText(group);
                groups.put(group, groupMenu);
                container.add(groupMenu);
            }
            JLocalizableMenuItem item = items.create(financialInstrument);
            item.setTranslatedText(name);
            item.setActionCommand(name);
            item.addActionListener(action);
            groupMenu.add(item);
        }
    }
}
