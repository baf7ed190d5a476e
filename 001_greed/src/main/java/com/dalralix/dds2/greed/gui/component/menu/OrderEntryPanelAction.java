/*
 * Opens a detached order-entry window for an instrument taken from the active widget, from the
 * event source, or from the globally selected instrument. actionPerformed picks the widget and
 * dispatches by its concrete type to an overloaded doAction. Each overload works out an instrument
 * name and a parent window and displays an OrderEntryDetached. Most overloads fall back to the
 * first subscribed instrument from getInstrument when their widget has no selection, and do
 * nothing if there is none. getKeyStroke and getReadableValue both describe the F9 key.
 */
package com.dalralix.dds2.greed.gui.component.menu;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.gui.ClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.detached.OrderEntryDetached;
import com.dalralix.dds2.greed.gui.component.moverview.MarketOverviewWidget;
import com.dalralix.dds2.greed.gui.component.moverview.MiniPanel;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.chart.ChartWidget;
import com.dalralix.dds2.greed.gui.component.widget.instruments.InstrumentsWidget;
import com.dalralix.dds2.greed.gui.component.widget.market.orderentry.OrderEntryWidget;
import com.dalralix.dds2.greed.gui.component.widget.orders.OrdersWidget;
import com.dalralix.dds2.greed.gui.component.widget.positions.PositionsWidget;
import com.dalralix.dds2.greed.gui.component.widget.summary.SummaryWidget;

import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class OrderEntryPanelAction extends AbstractAction {
    public final static String ORDER_ENTRY_PANEL_KEY = "orderEntryPanelAction";

    @Override
    public void actionPerformed(ActionEvent e) {
        ClientFormLayoutManager layoutManager = (ClientFormLayoutManager) GreedContext.get(GreedContext.LAYOUT_MANAGER);
        // No window opens once the undocked-frames controller reports its limit on detached
        // order-entry frames; this check comes before any widget lookup.
        if (layoutManager.getUndockedFramesController().isMaxCountOrderEntryDetachedFramesReached()) {
            return;
        }
        // The widget-selection listener takes precedence; the event source is used only when no
        // widget is active and the source is itself an IWidget.
        IWidget widget = GreedContext.getWidgetSelectionListener().getCurrentActiveWidget();
        if (widget == null && e.getSource() instanceof IWidget) {
            widget = (IWidget) e.getSource();
        }

        if (widget instanceof ChartWidget) {
            doAction((ChartWidget) widget);
        } else if (widget instanceof OrderEntryWidget) {
            doAction((OrderEntryWidget) widget);
        } else if (widget instanceof InstrumentsWidget) {
            doAction((InstrumentsWidget) widget);
        } else if (widget instanceof PositionsWidget) {
            doAction((PositionsWidget) widget);
        } else if (widget instanceof SummaryWidget) {
            doAction((SummaryWidget) widget);
        } else if (widget instanceof OrdersWidget) {
            doAction((OrdersWidget) widget);
        } else if (widget instanceof MarketOverviewWidget) {
            doAction((MarketOverviewWidget) widget);
        } else {
            // Any other widget type, or no widget at all, uses the instrument selected in the
            // instrument event manager rather than the subscribed-instrument fallback.
            doAction(GreedContext.getInstrumentEventManager().getSelectedInstrument());
        }
    }

    /**
     * Chooses a mini panel in three steps: a panel that owns focus itself, else the mini panel
     * that contains the keyboard focus owner, else the first panel. With no panels at all it uses
     * the globally selected instrument.
     */
    private void doAction(MarketOverviewWidget widget) {
        MiniPanel focusOwner = null;
        for (MiniPanel miniPanel : widget.getMainPanel().getMiniPanels()) {
            if(miniPanel.isFocusOwner()){
                focusOwner = miniPanel;
                break;
            }
        }
        if (focusOwner == null) {
            // getAncestorOfClass walks up from the focus owner, so focus on a child inside a mini
            // panel still finds that panel; it yields null when focus is elsewhere.
            focusOwner = (MiniPanel) SwingUtilities.getAncestorOfClass(MiniPanel.class,
                    KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner());
        }
        if (focusOwner == null && widget.getMainPanel().getMiniPanels().size() > 0) {
            focusOwner = widget.getMainPanel().getMiniPanels().get(0);
        }

        if (focusOwner == null) {
            doAction(GreedContext.getInstrumentEventManager().getSelectedInstrument());
        } else {
            doAction(focusOwner);
        }
    }

    private void doAction(Instrument selectedInstrument) {
        // The parent is the focused window, which can be null when no window of this application
        // has focus.
        OrderEntryDetached detachedPanel = new OrderEntryDetached(
                KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow(), selectedInstrument.toString());
        detachedPanel.display();
    }

    /**
     * Chart and order-entry widgets carry their own instrument, so these overloads have no
     * subscribed-instrument fallback.
     */
    private void doAction(ChartWidget widget) {
        OrderEntryDetached detachedPanel = new OrderEntryDetached(SwingUtilities.getWindowAncestor(widget),
                widget.getInstrument().toString());
        detachedPanel.display();
    }

    private void doAction(OrderEntryWidget widget) {
        OrderEntryDetached detachedPanel = new OrderEntryDetached(SwingUtilities.getWindowAncestor(widget),
                widget.getInstrument().toString());
        detachedPanel.display();
    }

    private void doAction(InstrumentsWidget widget) {
        // A null selection falls back to the first subscribed instrument; if there is none either,
        // no window opens.
        String selectedInstrument = widget.getSelectedInstrument();
        if (selectedInstrument == null) {
            selectedInstrument = getInstrument();
            if (selectedInstrument == null) {
                return;
            }
        }

        OrderEntryDetached detachedPanel = new OrderEntryDetached(SwingUtilities.getWindowAncestor(widget), selectedInstrument);
        detachedPanel.display();
    }

    private void doAction(PositionsWidget widget) {
        String selectedInstrument = widget.getSelectedInstrument();
        if (selectedInstrument == null) {
            selectedInstrument = getInstrument();
            if (selectedInstrument == null) {
                return;
            }
        }

        OrderEntryDetached detachedPanel = new OrderEntryDetached(SwingUtilities.getWindowAncestor(widget), selectedInstrument);
        detachedPanel.display();
    }

    private void doAction(SummaryWidget widget) {
        String selectedInstrument = widget.getSelectedInstrument();
        if (selectedInstrument == null) {
            selectedInstrument = getInstrument();
            if (selectedInstrument == null) {
                return;
            }
        }

        OrderEntryDetached detachedPanel = new OrderEntryDetached(SwingUtilities.getWindowAncestor(widget), selectedInstrument);
        detachedPanel.display();
    }

    private void doAction(OrdersWidget widget) {
        String selectedInstrument = widget.getSelectedInstrument();
        if (selectedInstrument == null) {
            selectedInstrument = getInstrument();
            if (selectedInstrument == null) {
                return;
            }
        }

        OrderEntryDetached detachedPanel = new OrderEntryDetached(SwingUtilities.getWindowAncestor(widget), selectedInstrument);
        detachedPanel.display();
    }

    private void doAction(MiniPanel panel) {
        // A mini panel with no instrument set uses the same subscribed-instrument fallback as the
        // list widgets.
        String selectedInstrument = panel.getInstrument();
        if (selectedInstrument == null) {
            selectedInstrument = getInstrument();
            if (selectedInstrument == null) {
                return;
            }
        }

        OrderEntryDetached detachedPanel = new OrderEntryDetached(SwingUtilities.getWindowAncestor(panel), selectedInstrument);
        detachedPanel.display();
    }

    /**
     * Returns the F9 key stroke; getReadableValue gives its matching label.
     */
    public KeyStroke getKeyStroke() {
        return KeyStroke.getKeyStroke("F9");
    }

    public String getReadableValue() {
        return "F9";
    }

    /**
     * Returns the name of whichever instrument the subscribed collection yields first, or null
     * when the collection is empty or that element is null; which one comes first depends on the
     * collection's iteration order.
     */
    protected String getInstrument() {
        Iterator<Instrument> iterator = InstrumentSubscriptionUtils.getSubscribedInstruments().iterator();
        if (!iterator.hasNext()) {
            return null;
        }

        Instrument i = iterator.next();
        if (i == null) {
            return null;
        }
        return i.toString();
    }
}
