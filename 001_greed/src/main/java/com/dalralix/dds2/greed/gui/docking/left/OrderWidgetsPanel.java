/*
 * Hosts one order-entry widget under a header with menu and hide/show buttons, and animates the
 * widget between shown and hidden. The constructor takes a panel id from IdManager, builds the
 * header and widget, wraps the widget in a HidablePanel driven by an animation performer, then
 * wires popups and listeners. The header's state decides what is shown: render() rebuilds the
 * children from it, and setState keeps the HidablePanel state in step with it. Changes to
 * market-depth rows, bid/offer buttons or width mode call performResize and usually save the
 * widget. The default panel (id 0) stores its header state in preferences and reports resizes as
 * "innerState" changes, while other panels ask an enclosing OrderEntryDetached to reapply its zoom
 * mode.
 */
package com.dalralix.dds2.greed.gui.docking.left;

import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.IAmountUnits;
import com.dalralix.dds2.greed.gui.InstrumentsType;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.detached.OrderEntryDetached;
import com.dalralix.dds2.greed.gui.component.quoter.TickButtonColorPopupBuilder;
import com.dalralix.dds2.greed.gui.component.tree.listeners.InstrumentMenuListener;
import com.dalralix.dds2.greed.gui.component.widget.market.orderentry.OrderEntryWidget;
import com.dalralix.dds2.greed.gui.docking.components.LeftContainerWidgetsHeader;
import com.dalralix.dds2.greed.gui.docking.popup.DockablePopupMenu;
import com.dalralix.dds2.greed.gui.docking.popup.RefreshAction;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.util.lotamount.LotAmountChanger;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.HidablePanel;
import com.dalralix.ui.components.panel.HideAnimationPerformer;
import com.dalralix.ui.components.popup.CommonCheckBoxMenuItem;
import com.dalralix.ui.components.popup.CommonMenu;
import com.dalralix.ui.components.popup.CommonPopup;
import com.dalralix.ui.components.popup.CommonRadioButtonMenuItem;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * header, hidablePanel and widget are created once in build() and used by nearly every later
 * method; dispose() sets widget to null, and only dispose() and localize() check for that.
 */
public class OrderWidgetsPanel extends CommonPanel implements ILocalizable, ILeftContainerPanel{

    private static final Logger LOGGER = LoggerFactory.getLogger(OrderWidgetsPanel.class);

    /**
     * Id 0 marks the default panel: only that panel restores its header state from preferences,
     * and only it fires "innerState" on resize instead of looking for a detached window.
     */
    public static final long DEFAULT_ID = 0;
    public static final int DEFAULT_COLOR_MODE = 6;
    
    /**
     * Assigned once in the constructor and passed to the widget, to the tick-button color builder
     * and to the preference key removed in dispose().
     */
    private final long orderWidgetPanelID;
    
    /**
     * Created lazily on the first menu-button click and reused for every later click.
     */
    private CommonPopup popup;
    
    private LeftContainerWidgetsHeader header;    
    private HidablePanel hidablePanel;
    private OrderEntryWidget widget;
    
    /**
     * The id must be taken before build() because build() passes it to the widget; build() must
     * run before decorate() because decorate() dereferences widget and header.
     */
    public OrderWidgetsPanel() {
        setOpaque(false);
        orderWidgetPanelID = IdManager.getInstance().getNextFreeOrderWidgetPanelId();
        build();
        decorate();

        LocalizationManager.addLocalizable(this);
    }

    private void build() {
        setOpaque(true);
        setLafPropertyBackground("CommonPanel.background");
        
        setLayout(new BorderLayout());
        setLafPropertyLineBorderColor("CommonTabbedPane.tabOuterBorder2");
        
        header = new LeftContainerWidgetsHeader();
        // The third argument is true only for the default panel.
        header.init("header.new.order", true,getOrderWidgetPanelID()==DEFAULT_ID);
        // With the header already at 2, a later setState(2) returns at once, so a stored state of
        // 2 changes nothing.
        header.setState(2);
        
        try {
            
            // The anonymous subclass swaps this panel's border color key with the widget's active
            // flag: tabOuterBorder3 while active, tabOuterBorder2 otherwise.
            widget = new OrderEntryWidget(IdManager.getInstance().getNextChartId(),orderWidgetPanelID){
                @Override
                public void setActive(boolean isActive) {
                    super.setActive(isActive);
                    OrderWidgetsPanel.this.setLafPropertyLineBorderColor(isActive ? "CommonTabbedPane.tabOuterBorder3" : "CommonTabbedPane.tabOuterBorder2");
                }
            };
            widget.load(null);
            
            // Reserves the widget's own panel id so IdManager does not hand it out again.
            IdManager.getInstance().reserveChartId(widget.getPanelId());
            
            // While the widget collapses or expands, the header is held in state 8 from timer
            // start until done() replaces it with the final state, and every tick re-lays out the
            // parent so the container follows the animated height.
            HideAnimationPerformer hideAnimationPerformer = new HideAnimationPerformer(){
                protected void onTimerStart(){
                    super.beforeTimerCreation();
                    OrderWidgetsPanel.this.header.setState(8);
                }
                @Override
                public void onTimerTick() {
                    super.onTimerTick();
                    // Without this per-tick relayout the surrounding container would keep its old
                    // size until the animation ends.
                    OrderWidgetsPanel.this.performResize();
                }
                @Override
                public void done() {
                    super.done();
                    final int newState;
                    final int oldState;
                    // Only the final hidable states 2 and 4 are accepted; the old state is taken
                    // as the other one, and any other value throws IllegalStateException. Example:
                    // a collapse ending in state 4 sets header state 4, hides the widget,
                    // re-renders and fires "outerState" from 2 to 4.
                    switch (OrderWidgetsPanel.this.hidablePanel.getState()) {
                    case 2:
                        newState = 2;
                        oldState = 4;
                        break;
                    case 4:
                        newState = 4;
                        oldState = 2;
                        break;
                    default:
                        throw new IllegalStateException("Illegal state: "+ OrderWidgetsPanel.this.hidablePanel.getState());
                    }
                    OrderWidgetsPanel.this.header.setState(newState);
                    // The widget is made invisible only in state 4, and made visible again for
                    // state 2.
                    OrderWidgetsPanel.this.widget.setVisible(newState!=4);
                    OrderWidgetsPanel.this.render();
                    OrderWidgetsPanel.this.firePropertyChange("outerState",oldState,newState);
                }
            };
            
            hidablePanel = new HidablePanel(widget,hideAnimationPerformer);

            // Only the default panel restores a stored state, with 2 as the fallback. Example: a
            // stored 4 goes through setState(4), which updates the header, sets the hidable panel
            // to 4 if the header then reports minimized, and re-renders.
            if (orderWidgetPanelID==DEFAULT_ID) {
                Preferences node = PreferenceUtils.getNode(SettingsNode.ORDER_ENTRY_PANEL);
                int state = node.getInt(SettingsNode.ORDER_ENTRY_PANEL_STATE.getTagTitle(), 2);
                setState(state);
            }
            
        } catch (Exception e) {
             // Any exception during construction is only logged; build() still goes on to
             // render().
             LOGGER.error(e.getLocalizedMessage(),e);
        }
        
        render();
    }

    /**
     * Every call starts from an empty panel; when the header is tabbed nothing is added back,
     * otherwise header goes north and the hidable panel center, with the hidable panel re-rendered
     * first only when normalized.
     */
    private void render() {
        removeAll();
        if (header.isTabbed()) {
            return;
        }
        if (header.isNormalized()) {
            hidablePanel.render();
        }
        add(header,BorderLayout.NORTH);
        add(hidablePanel,BorderLayout.CENTER);
    }

    private void decorate() {
        
        // The market-depth popup is built once and attached to every component of the market-depth
        // panel; both press and release are checked because Swing reports the popup trigger on
        // either event depending on the platform.
        final DockablePopupMenu marketDepthPopupMenu = buildMarketDepthPopup();
        MouseAdapter marketDepthMouseAdapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                maybeShowPopup(e);
            }
            @Override
            public void mouseReleased(MouseEvent e) {
                maybeShowPopup(e);
            }
            private void maybeShowPopup(MouseEvent e) {
                if (!e.isPopupTrigger()) {return;}
                marketDepthPopupMenu.show(e.getComponent(), e.getX(), e.getY());
            }
        };
        widget.getMediator().getMarketDepthPanel().addMouseListenerToAll(marketDepthMouseAdapter);
        
        // The menu popup is opened directly below the button, at x 0 and y equal to the button's
        // height.
        header.setMenuButtonActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                Component source = (Component) e.getSource();
                if (popup == null) {
                    popup = createPopup();
                }
                popup.show(source, 0, source.getHeight());
            }
            
        });
        
        header.setHideShowButtonActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                if (header.isMinimized()) {
                    // "panelWillShow" is fired only when showing from the minimized state, and
                    // before the animation starts.
                    firePropertyChange("panelWillShow", false, true);
                }
                hidablePanel.switchState(true);
            }
            
        });
        
        // A left-button release on the header only expands a minimized panel; it never collapses
        // one.
        header.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    if (header.isMinimized()) {
                        hidablePanel.switchState(true);
                    }
                }
            }

        });
        
        // Showing or hiding the conditional-order section changes the widget's height, so the
        // panel is resized and the widget's layout saved.
        widget.getMediator().getConditionalOrderEntryPanel().addPropertyChangeListener(
                "conditionalOrderVisible", new PropertyChangeListener() {
            
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                performResize();
                //save panel state
                widget.save(null);
            }
            
        });
        
        // Same handling for market-depth visibility changes.
        widget.getMediator().getMarketDepthPanel().addPropertyChangeListener(
                "mdpanelvisible", new PropertyChangeListener() {
            
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                performResize();
                //save panel state
                widget.save(null);
            }
            
        });
    }

    /** The units the amounts of the widget's instrument are entered in; a choice applies to every amount and widget. */
    private CommonMenu createLotAmountMenu() {
        // The items are rebuilt on every open, after removeAll() so they never pile up, which
        // keeps the list matched to the widget's current instrument type.
        final CommonMenu lotAmountMenu = new CommonMenu("item.lot.amount");
        lotAmountMenu.addMenuListener(new MenuListener() {
            @Override
            public void menuSelected(MenuEvent e) {
                lotAmountMenu.removeAll();
                final InstrumentsType type = InstrumentsType.getType(widget.getInstrument());
                ButtonGroup group = new ButtonGroup();
                for (final IAmountUnits units : LotAmountChanger.getAvailableAmountUnits(type)) {
                    CommonRadioButtonMenuItem item = new CommonRadioButtonMenuItem(units.getLabelKey());
                    item.setSelected(units.equals(LotAmountChanger.getAmountUnits(type)));
                    // Each item keeps the type that was current when the menu opened.
                    item.addActionListener(event -> LotAmountChanger.changeAmountUnits(type, units));
                    group.add(item);
                    lotAmountMenu.add(item);
                }
            }

            // Nothing is cleared on close; the items stay until the next open rebuilds them.
            @Override
            public void menuDeselected(MenuEvent e) {
            }

            @Override
            public void menuCanceled(MenuEvent e) {
            }
        });
        return lotAmountMenu;
    }

    /**
     * Builds the header menu: subscription, instant-order options, market-depth levels with auto
     * width, and lot amount units. Selection marks are copied from the widget just before each
     * showing, and the widget is saved when the popup closes or is cancelled.
     */
    private CommonPopup createPopup() {
        
        final CommonPopup popup = new CommonPopup();
        
        final CommonMenu subscribeMenu = createSubscribeMenuItem();
        
        CommonMenu instantOrderMenu = new CommonMenu("tab.header.instant.order");
        
        final CommonCheckBoxMenuItem showPBButtonsItem = new CommonCheckBoxMenuItem("item.show.place.bid.offer");
                
        CommonMenu tickButtonsColorsMenu = new CommonMenu("item.price.buttons.colors");
                
        TickButtonColorPopupBuilder tickButtonColorPopupBuilder = new TickButtonColorPopupBuilder(orderWidgetPanelID);
        // Tick-button color items are keyed by this panel's id, so each panel keeps its own
        // colors.
        tickButtonColorPopupBuilder.fill(tickButtonsColorsMenu);
        
        instantOrderMenu.add(showPBButtonsItem);
        instantOrderMenu.add(tickButtonsColorsMenu);

        CommonMenu mdCheckBoxMenu = new CommonMenu("header.marketd");
        
        ButtonGroup buttonGroup = new ButtonGroup();
        
        final CommonRadioButtonMenuItem show3item = new CommonRadioButtonMenuItem("item.show.md.levels");
        // All three level items share one text key; the parameter is set before localize() so the
        // shown text includes 3, 5 or 10.
        show3item.setTextParams(new Object[]{3});
        show3item.localize();
        final CommonRadioButtonMenuItem show5item = new CommonRadioButtonMenuItem("item.show.md.levels");
        show5item.setTextParams(new Object[]{5});
        show5item.localize();
        final CommonRadioButtonMenuItem show10item = new CommonRadioButtonMenuItem("item.show.md.levels");
        show10item.setTextParams(new Object[]{10});
        show10item.localize();
        
        // The button group keeps the three level choices mutually exclusive.
        buttonGroup.add(show3item);
        buttonGroup.add(show5item);
        buttonGroup.add(show10item);
        
        final CommonCheckBoxMenuItem autoWidth = new CommonCheckBoxMenuItem("menu.item.auto.width");
        mdCheckBoxMenu.add(show3item);
        mdCheckBoxMenu.add(show5item);
        mdCheckBoxMenu.add(show10item);
        mdCheckBoxMenu.add(autoWidth);
        
        popup.add(subscribeMenu);
        popup.addSeparator();
        popup.add(instantOrderMenu);
        popup.add(mdCheckBoxMenu);
        popup.add(createLotAmountMenu());
        
        showPBButtonsItem.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // Toggling bid/offer buttons changes the widget's height, so a resize follows; the
                // state is saved when the popup closes.
                widget.setPlaceBidOfferVisible(showPBButtonsItem.isSelected());
                performResize();
            }
            
        });
        
        show3item.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                widget.setMDRowsCount(3);
                performResize();
            }
        });
        
        show5item.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                widget.setMDRowsCount(5);
                performResize();
            }
        });
        
        show10item.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                widget.setMDRowsCount(10);
                performResize();
            }
        });
        
        autoWidth.addActionListener(new ActionListener() {
            
            @Override
            public void actionPerformed(ActionEvent e) {
                // A checked auto-width item means the width is not user-adjusted, hence the
                // negation.
                setWidthAdjustedByUser(!autoWidth.isSelected());
            }
        });
        
        popup.addPopupMenuListener(new PopupMenuListener() {
            
            @Override
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                // Marks are refreshed from the widget each time, so changes made through the other
                // popup are reflected.
                showPBButtonsItem.setSelected(widget.isPlaceBidOfferVisible());
                
                final int rowsCount = widget.getMDRowsCount();
                // Any row count other than 3 or 5 marks the 10 item; for example a count of 7
                // shows 10 as selected.
                switch (rowsCount) {
                case 3:
                    show3item.setSelected(true);
                    break;
                case 5:
                    show5item.setSelected(true);
                    break;
                default:
                    show10item.setSelected(true);
                    break;
                }
                
                autoWidth.setSelected(!widget.isWidthAdjustedByUser());
                
            }
            
            // Saving on both close and cancel makes sure either way of leaving the popup stores
            // the widget state.
            @Override
            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
                //save panel state
                widget.save(null);
            }
            
            @Override
            public void popupMenuCanceled(PopupMenuEvent e) {
                //save panel state
                widget.save(null);
            }
            
        });
        
        return popup;
        
    }
    
    /**
     * The submenu starts empty; the InstrumentMenuListener attached here receives its open and
     * close events.
     */
    private CommonMenu createSubscribeMenuItem(){
    
        final CommonMenu currenciesMenu = new CommonMenu("item.subscribe.currency");
        InstrumentMenuListener instrumentMenuListener = new InstrumentMenuListener();
        currenciesMenu.addMenuListener(instrumentMenuListener);
        
        return currenciesMenu;
    }
    
    /**
     * Builds the right-click menu for the market-depth area with the same level and auto-width
     * choices as the header menu. It has no close listener, so each action saves the widget
     * itself.
     */
    private DockablePopupMenu buildMarketDepthPopup() {

        DockablePopupMenu popupMenu = new DockablePopupMenu();
        
        final CommonCheckBoxMenuItem adjustWidthMenuItem = new CommonCheckBoxMenuItem("menu.item.auto.width");
        adjustWidthMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Same negation as in the header menu: checked means automatic width.
                setWidthAdjustedByUser(!adjustWidthMenuItem.isSelected());
                //save panel state
                widget.save(null);
            }
        });
        
        final ButtonGroup buttonGroup = new ButtonGroup();
        
        final CommonRadioButtonMenuItem show3item = new CommonRadioButtonMenuItem("item.show.md.levels");
        show3item.setTextParams(new Object[]{3});
        show3item.localize();
        final CommonRadioButtonMenuItem show5item = new CommonRadioButtonMenuItem("item.show.md.levels");
        show5item.setTextParams(new Object[]{5});
        show5item.localize();
        final CommonRadioButtonMenuItem show10item = new CommonRadioButtonMenuItem("item.show.md.levels");
        show10item.setTextParams(new Object[]{10});
        show10item.localize();
        
        buttonGroup.add(show3item);
        buttonGroup.add(show5item);
        buttonGroup.add(show10item);
        
        popupMenu.add(show3item);
        popupMenu.add(show5item);
        popupMenu.add(show10item);
        popupMenu.add(adjustWidthMenuItem);
        
        show3item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                widget.setMDRowsCount(3);
                performResize();
                //save panel state
                widget.save(null);
            }
        });
        
        show5item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                widget.setMDRowsCount(5);
                performResize();
                //save panel state
                widget.save(null);
            }
        });
        
        show10item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                widget.setMDRowsCount(10);
                performResize();
                //save panel state
                widget.save(null);
            }
        });
        
        // The refresh action copies the current row count and width mode into the item marks, with
        // the same fallback to 10 for unknown counts.
        popupMenu.addRefreshAction(new RefreshAction() {
            public void refresh() {
                final int rowsCount = widget.getMDRowsCount();
                switch (rowsCount) {
                case 3:
                    show3item.setSelected(true);
                    break;
                case 5:
                    show5item.setSelected(true);
                    break;
                default:
                    show10item.setSelected(true);
                    break;
                }
                // Goes through this panel's delegating getter, which reads the widget.
                adjustWidthMenuItem.setSelected(!isWidthAdjustedByUser());
            }
        });
        
        return popupMenu;
    }

    /**
     * @return identifier of this panel. 
     */
    public long getOrderWidgetPanelID() {
        return orderWidgetPanelID;
    }
    
    /**
     * A second call returns at once because widget is already null.
     */
    public void dispose() {
        if (widget==null) {
            return;
        }
        widget.dispose();
        // Reports a null instrument selection for this panel's id.
        GreedContext.getInstrumentEventManager().fireInstrumentSelected(getOrderWidgetPanelID(), null);
        // Non-default panels remove their per-panel tick-button color key, formed as the tag title
        // followed by the id, for example the title plus "3" for panel 3.
        if(getOrderWidgetPanelID()!=0) {
            PreferenceUtils.getNode(SettingsNode.WORKSPACE_SETTINGS).remove(SettingsNode.WORKSPACE_TICK_BUTTONS_COLOR_MODE.getTagTitle() + getOrderWidgetPanelID());
        }
        widget = null;
    }
     

    /**
     * The header state is stored under one shared node and key regardless of panel id; while an
     * animation runs the header holds state 8, so 2 is stored instead.
     */
    public void save(){
        widget.save(null);
        
        Preferences panelNode = PreferenceUtils.getNode(SettingsNode.ORDER_ENTRY_PANEL);
        panelNode.putInt(SettingsNode.ORDER_ENTRY_PANEL_STATE.getTagTitle(), 
                hidablePanel.inProgress() ? 2 : header.getState());
    }

    /**
     * Delegates to the widget, as does the getter below.
     */
    public void setWidthAdjustedByUser(boolean b) {
        widget.setWidthAdjustedByUser(b);
    }

    public boolean isWidthAdjustedByUser() {
        return widget.isWidthAdjustedByUser();
    }

    /**
     * Checks widget because dispose() sets it to null while the panel stays registered with
     * LocalizationManager.
     */
    public void localize() {
        if (widget != null) {
            widget.localizeTitle();
        }
    }
    
    /**
     * Relays out the parent of the hidable panel, then notifies whoever sizes the panel. The
     * default panel fires "innerState" with -1 as old value so the event is never suppressed as
     * unchanged; other panels reapply the zoom of an enclosing OrderEntryDetached and do nothing
     * when there is none.
     */
    private void performResize() {
        hidablePanel.getParent().revalidate();
        hidablePanel.getParent().doLayout();
        if (orderWidgetPanelID == DEFAULT_ID) {
            firePropertyChange("innerState", -1  ,header.getState());
            return;
        }
        final OrderEntryDetached detached = (OrderEntryDetached) SwingUtilities.getAncestorOfClass(OrderEntryDetached.class, this);
        if (detached==null) {
            return;
        }
        detached.applyZoomMode();
    }
    
    public void setState(int state) {
        // Returns early for an unchanged state, so no render or hidable-panel update happens.
        if (header.getState() == state) {
            return;
        }
        header.setState(state);
        // A header that is neither normalized nor minimized leaves the hidable panel's state
        // unchanged, though the panel is still re-rendered.
        if (header.isNormalized()) {
            hidablePanel.setState(2);
        } else if(header.isMinimized()) {
            hidablePanel.setState(4);
        }
        render();
    }

    public int getState() {
        return header.getState();
    }

    @Override
    public OrderEntryWidget getWidget() {
        return widget;
    }

    @Override
    public LeftContainerWidgetsHeader getHeader() {
        return header;
    }
    
    /**
     * Minimized, the height is insets plus header only; during an animation of a non-tabbed panel
     * it is insets, header and the hidable panel's current preferred height. Example: insets 1 and
     * 1, header 20 and hidable 50 give 72.
     */
    @Override
    public Dimension getPreferredSize() {
        // Only the minimized branch keeps the superclass preferred width.
        if (header.isMinimized()) {
            final int width = super.getPreferredSize().width;
            final int height = getInsets().top
                                       + getInsets().bottom
                                       + header.getPreferredSize().height;
            return new Dimension(width,height);
        }
        if (!header.isTabbed() && hidablePanel.inProgress()) {
            // The animating branch takes its width from the superclass maximum size.
            final int width  = super.getMaximumSize().width;
            int height = getInsets().top
                                   + getInsets().bottom
                                   + header.getPreferredSize().height;
            height+=hidablePanel.getPreferredSize().height;
            return new Dimension(width,height);
        }
        return super.getPreferredSize();
    }

    /**
     * Mirrors getPreferredSize for the minimized and animating cases; in every other case the
     * superclass preferred size is returned.
     */
    @Override
    public Dimension getMaximumSize() {
        if (header.isMinimized()) {
            final int width = super.getMaximumSize().width;
            final int height = getInsets().top
                                       + getInsets().bottom
                                       + header.getPreferredSize().height;
            return new Dimension(width,height);
        }
        if (!header.isTabbed() && hidablePanel.inProgress()) {
            final int width  = super.getMaximumSize().width;
            int height = getInsets().top
                                   + getInsets().bottom
                                   + header.getPreferredSize().height;
            height+=hidablePanel.getPreferredSize().height;
            return new Dimension(width,height);
        }
        return super.getPreferredSize();
    }

    /**
     * Minimized uses the header's minimum height instead of its preferred one; the animating
     * branch matches getPreferredSize.
     */
    @Override
    public Dimension getMinimumSize() {
        if (header.isMinimized()) {
            final int width = super.getMinimumSize().width;
            final int height = getInsets().top 
                                     + getInsets().bottom
                                     + header.getMinimumSize().height;
            return new Dimension(width,height);
        }
        if (!header.isTabbed() && hidablePanel.inProgress()) {
            final int width  = super.getMaximumSize().width;
            int height = getInsets().top
                                   + getInsets().bottom
                                   + header.getPreferredSize().height;
            height+=hidablePanel.getPreferredSize().height;
            return new Dimension(width,height);
        }
        return super.getMinimumSize();
    }

    /**
     * Adds the current laid-out heights of header and widget, without insets.
     */
    public int getPredictableHeight() {
        return header.getHeight() + widget.getHeight();
    }
    
}
