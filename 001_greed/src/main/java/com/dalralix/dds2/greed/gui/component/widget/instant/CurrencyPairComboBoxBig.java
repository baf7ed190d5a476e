/*
 * Selection lives in this panel's own selectedInstrument field and listener list, not in a Swing
 * combo box. The shared list model is filled from the current subscriptions at construction and
 * filled again each time the popup opens. A click on the center panel (only while enabled) or on
 * the arrow builds a fresh popup list over that model, and a mouse release there either
 * unsubscribes the row or selects it through setSelectedInstrument, which fires only on a real
 * change. The constructor calls the protected factory methods, so a subclass override runs before
 * the subclass's own field initialisers.
 */
package com.dalralix.dds2.greed.gui.component.widget.instant;

import com.dalralix.api.Instrument;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.ui.components.button.CommonTransparentButton;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.util.ImageFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * The instrument picker of the order widgets: shows the selected instrument (name, description,
 * daily change) and opens a list of the subscribed instruments from its arrow. Picking one selects
 * it and tells the action listeners; with the Ctrl features on, a Ctrl click unsubscribes it.
 */
public class CurrencyPairComboBoxBig extends CommonPanel {
    private static final long serialVersionUID = 1L;

    /**
     * Shared by every popup list and filled again in place by updateInstruments; the popup reads
     * the clicked row from here rather than from its list.
     */
    protected final DefaultComboBoxModel<Instrument> popupSubscribedPartModel = new DefaultComboBoxModel<Instrument>();
    protected CommonTransparentButton arrowButton;

    private final long groupId;
    private final CurrencyPairPanel currencyPairPanel;
    private final CurrencyPairComboBoxRenderer renderer;
    private final List<ActionListener> actionListeners = new ArrayList<ActionListener>();
    private Instrument selectedInstrument;
    private boolean ignoreAction;
    /**
     * True by default; while true, a release with Ctrl held unsubscribes the row's instrument
     * instead of selecting it.
     */
    private boolean ctrlFeaturesEnabled = true;
    private boolean linkedWithOtherPanels;

    public CurrencyPairComboBoxBig() {
        // The no-argument picker belongs to group 0.
        this(0L);
    }

    public CurrencyPairComboBoxBig(long groupId) {
        this.groupId = groupId;
        setLayout(new BorderLayout());
        setLafPropertyBackground("CommonComboBox.background");
        setBorder(BorderFactory.createEmptyBorder(0, createLeftInset(), 0, 0));
        // The renderer and center panel come from overridable factories, so a subclass can supply
        // its own before they are wired and added.
        renderer = createRenderer();
        currencyPairPanel = createCurrencyPairPanel();
        arrowButton = new CommonTransparentButton();
        configureArrowButton();
        arrowButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup();
            }
        });
        currencyPairPanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Clicks on the center panel are ignored while disabled; the arrow is disabled
                // along with the panel in setEnabled, so neither path opens the popup then.
                if (isEnabled()) {
                    showPopup();
                }
            }
        });
        add(currencyPairPanel, BorderLayout.CENTER);
        add(arrowButton, BorderLayout.EAST);
        setAllSizes(createAllSizes());
        // Fills the model so it already holds the subscriptions before the first popup.
        updateInstruments();
    }

    protected Dimension createAllSizes() {
        // Overridable size handed to setAllSizes in the constructor.
        return new Dimension(200, 40);
    }

    protected CurrencyPairPanel createCurrencyPairPanel() {
        return new CurrencyPairPanel();
    }

    protected void configureArrowButton() {
        arrowButton.setResizableIcon("dropdown_big.png", ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, true,
                ImageFactory.PREV_DEFAULT_IMAGE_RATIO);
    }

    protected int createLeftInset() {
        return 0;
    }

    protected CurrencyPairComboBoxRenderer createRenderer() {
        return new CurrencyPairComboBoxRenderer();
    }

    public long getGroupId() {
        return groupId;
    }

    public Instrument getSelectedInstrument() {
        return selectedInstrument;
    }

    /** Shows the instrument and tells the action listeners, unless it is already selected. */
    public void setSelectedInstrument(Instrument instrument) {
        // Null-aware equality: null while nothing is selected, or an equal instrument, returns
        // without repainting or firing; null while something is selected clears it and fires.
        if (instrument == null ? selectedInstrument == null : instrument.equals(selectedInstrument)) {
            return;
        }
        selectedInstrument = instrument;
        currencyPairPanel.setInstrument(instrument);
        // Listeners run after the field and panel are updated, so getSelectedInstrument inside a
        // listener already returns the new instrument.
        fireActionPerformed();
    }

    public boolean isIgnoreAction() {
        return ignoreAction;
    }

    public void setIgnoreAction(boolean ignoreAction) {
        this.ignoreAction = ignoreAction;
    }

    public void addActionListener(ActionListener listener) {
        actionListeners.add(listener);
    }

    public void removeActionListener(ActionListener listener) {
        actionListeners.remove(listener);
    }

    private void fireActionPerformed() {
        ActionEvent event = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "instrumentSelected");
        // Iterates over a copy, so a listener may add or remove listeners during the event without
        // a ConcurrentModificationException.
        for (ActionListener listener : new ArrayList<ActionListener>(actionListeners)) {
            listener.actionPerformed(event);
        }
    }

    /** Refills the list with the subscribed instruments, sorted by name. */
    public void updateInstruments() {
        Set<Instrument> subscribed = InstrumentSubscriptionUtils.getSubscribedInstruments();
        List<Instrument> instruments = new ArrayList<Instrument>(subscribed);
        Collections.sort(instruments, new Comparator<Instrument>() {
            @Override
            public int compare(Instrument a, Instrument b) {
                // Ordered by the instruments' string forms with String.compareTo, which compares
                // character codes, so uppercase letters sort before lowercase.
                return a.toString().compareTo(b.toString());
            }
        });
        // Emptied and refilled rather than replaced, so anything already using this model sees the
        // new contents.
        popupSubscribedPartModel.removeAllElements();
        for (Instrument instrument : instruments) {
            popupSubscribedPartModel.addElement(instrument);
        }
    }

    private void showPopup() {
        // Refreshed first so the popup lists the subscriptions as they are now.
        updateInstruments();
        final JPopupMenu popup = new JPopupMenu();
        final JList<Instrument> list = new JList<Instrument>(popupSubscribedPartModel);
        list.setCellRenderer(renderer);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Selects and scrolls to the current instrument; if it is no longer subscribed, no row is
        // selected.
        list.setSelectedValue(selectedInstrument, true);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // locationToIndex gives the nearest row and -1 only for an empty list, so a
                // release below the last row picks the last instrument.
                int index = list.locationToIndex(e.getPoint());
                // The popup closes on every release, including one that picks nothing.
                popup.setVisible(false);
                if (index < 0) {
                    return;
                }
                // Read from the shared model, because hiding the popup has just moved the list
                // onto an empty model.
                Instrument instrument = popupSubscribedPartModel.getElementAt(index);
                if (ctrlFeaturesEnabled && (e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0) {
                    // Unsubscribing leaves selectedInstrument as it was, even when it is the
                    // instrument removed.
                    InstrumentSubscriptionUtils.unsubscribe(Collections.singleton(instrument));
                } else {
                    setSelectedInstrument(instrument);
                    // Broadcast even when the instrument was already selected and
                    // setSelectedInstrument returned early without firing; skipped when no event
                    // manager exists.
                    if (linkedWithOtherPanels && GreedContext.getInstrumentEventManager() != null) {
                        GreedContext.getInstrumentEventManager().fireInstrumentSelected(instrument);
                    }
                }
            }
        });
        popup.addPopupMenuListener(new PopupMenuListener() {
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
            }

            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                // Detaches the discarded list from the shared model, so old lists stop following
                // the changes later popups and updateInstruments make.
                list.setModel(new DefaultListModel<Instrument>());
            }

            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });
        popup.add(new JScrollPane(list));
        // 40 px per row plus 4, counting an empty model as one row and capped at 400: 3
        // instruments give 124 px, 12 give 484 and so 400; the width is the picker's width but at
        // least 150.
        popup.setPopupSize(Math.max(getWidth(), 150), Math.min(400, 40 * Math.max(1, popupSubscribedPartModel.getSize()) + 4));
        // Opens directly below the picker, aligned to its left edge.
        popup.show(this, 0, getHeight());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Keeps the arrow in step, since it opens the popup without checking isEnabled.
        arrowButton.setEnabled(enabled);
    }

    public boolean isLinkedWithOtherPanels() {
        return linkedWithOtherPanels;
    }

    /** A linked picker tells the other panels of the instrument the user picks. */
    public void setLinkedWithOtherPanels(boolean linkedWithOtherPanels) {
        this.linkedWithOtherPanels = linkedWithOtherPanels;
    }

    public void setCtrlFeaturesEnabled(boolean ctrlFeaturesEnabled) {
        this.ctrlFeaturesEnabled = ctrlFeaturesEnabled;
    }

    public void setCurrencyFontKey(String fontKey) {
        currencyPairPanel.setCurrencyFontKey(fontKey);
    }

    public void setDescriptionFontKey(String fontKey) {
        currencyPairPanel.setDescriptionFontKey(fontKey);
        // The description font applies to both the center panel and the popup rows, while
        // setCurrencyFontKey reaches only the panel and setPopupLabelFont only the rows.
        renderer.setDescriptionFontKey(fontKey);
    }

    public void setNameLabelPreferredHeight(Integer height) {
        renderer.setNameLabelPreferredHeight(height);
    }

    public void setDescriptionLabelPreferredHeight(Integer height) {
        renderer.setDescriptionLabelPreferredHeight(height);
    }

    public void setPopupLabelFont(String fontKey) {
        renderer.setCurrencyFontKey(fontKey);
    }

    public void dispose() {
        // After dispose no selection reaches the old listeners; the model keeps its instruments.
        actionListeners.clear();
        currencyPairPanel.dispose();
    }
}
