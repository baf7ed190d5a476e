/*
 * Does for a popup menu what CurrencyMenuListener does for a menu. Before the popup shows, it
 * clears the popup and fills it with instrument groups through the shared populate routine, using
 * the same platform instrument list and the subclass's action listener.
 */
package com.dalralix.dds2.greed.gui.component.tree.listeners;

import com.dalralix.api.instrument.IFinancialInstrument;
import com.dalralix.ui.components.popup.CommonMenuItem;
import com.dalralix.ui.l10n.components.JLocalizableMenuItem;

import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The popup twin of {@link CurrencyMenuListener}: fills a popup with the instruments each time it
 * opens.
 */
public abstract class CurrencyPopupMenuListener implements PopupMenuListener {

    @Override
    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        removeAllItems(e);
        // The source is cast to Container, so a source that is not a Container fails here.
        populateMenu((Container) e.getSource(), getInstruments(), getActionListener());
    }

    @Override
    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    @Override
    public void popupMenuCanceled(PopupMenuEvent e) {
    }

    protected void removeAllItems(PopupMenuEvent e) {
        // Only a JPopupMenu source is cleared; any other source keeps its old items and gets the
        // new ones added after them.
        if (e.getSource() instanceof JPopupMenu) {
            ((JPopupMenu) e.getSource()).removeAll();
        }
    }

    protected IFinancialInstrument[] getInstruments() {
        return CurrencyMenuListener.allInstruments();
    }

    protected void populateMenu(Container container, IFinancialInstrument[] instruments, ActionListener action) {
        CurrencyMenuListener.populate(container, instruments, action, this::createInstrumentItem);
    }

    protected JLocalizableMenuItem createInstrumentItem(IFinancialInstrument financialInstrument) {
        return new CommonMenuItem((String) null);
    }

    protected abstract ActionListener getActionListener();
}
