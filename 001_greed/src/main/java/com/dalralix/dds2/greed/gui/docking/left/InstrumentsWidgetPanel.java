/*
 * Builds a left-container panel that shows a header above an instruments widget wrapped in a
 * hidable panel, restoring the widget and panel state from the INSTRUMENTS_PANEL settings node.
 * The header title carries the subscribed-instrument count, which an instrument listener keeps
 * current. Hide/show clicks and double-clicks change the header state, run the hidable panel's
 * animation and report changes to listeners as OUTER_STATE, INNER_STATE and PANEL_WILL_SHOW
 * property changes. Size methods follow the animation so the parent layout can track it. The
 * constructor runs build before decorate, and dispose must be the last call.
 */
package com.dalralix.dds2.greed.gui.docking.left;

import com.dalralix.api.Instrument;
import com.dalralix.api.instrument.subscribe.IInstrumentManager;
import com.dalralix.api.instrument.subscribe.InstrumentListener;
import com.dalralix.api.instrument.subscribe.InstrumentSubscriptionResult;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.subscribe.InstrumentSubscriptionUtils;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.widget.instruments.InstrumentsWidget;
import com.dalralix.dds2.greed.gui.docking.components.LeftContainerWidgetsHeader;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorageImpl;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.HidablePanel;
import com.dalralix.ui.components.panel.HideAnimationPerformer;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.tabbedpane.CommonTabbedPane;
import com.dalralix.util.AWTThreadExecutor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstrumentsWidgetPanel extends CommonPanel implements ILeftContainerPanel {

    private static final Logger LOGGER = LoggerFactory.getLogger(InstrumentsWidgetPanel.class);

    private LeftContainerWidgetsHeader header;

    private HidablePanel hidablePanel;

    private InstrumentsWidget widget;
    protected InstrumentListener instrumentListener;

    public InstrumentsWidgetPanel() {
        setOpaque(false);
        // build must come first because decorate attaches listeners to the header that build
        // creates.
        build();
        decorate();
    }

    private void build() {
        setOpaque(true);
        setLafPropertyBackground("CommonPanel.background");
        setLayout(new BorderLayout());
        setLafPropertyLineBorderColor("CommonTabbedPane.tabOuterBorder2");

        // A press on the header or its hide/show button moves focus to the widget's main panel;
        // the widget field is read when the event fires, not here.
        header = new LeftContainerWidgetsHeader() {
            {
                MouseListener mouseListener = new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        widget.getMainPanel().requestFocusInWindow();
                    }
                };
                addMouseListener(mouseListener);
                hideShowButton.addMouseListener(mouseListener);
            }
        };

        // The title is filled with the current subscribed-instrument count; the listener
        // registered later in build refreshes it through setNameParams.
        header.init("tab.header.instruments.with.count", new Object[] {Integer.valueOf(InstrumentSubscriptionUtils.countSubscribedInstruments())}, false, true);
        // Start at state 2 so that a saved state of 2 later makes setState return early without
        // changing anything.
        header.setState(2);

        try {
            // Overriding setActive lets the panel border show whether the widget is active, using
            // tabOuterBorder3 when active and tabOuterBorder2 otherwise.
            widget = new InstrumentsWidget(IdManager.getInstance().getNextChartId()) {
                @Override
                public void setActive(boolean isActive) {
                    super.setActive(isActive);
                    InstrumentsWidgetPanel.this.setLafPropertyLineBorderColor(isActive ? "CommonTabbedPane.tabOuterBorder3" : "CommonTabbedPane.tabOuterBorder2");
                }
            };
            Preferences node = PreferenceUtils.getNode(SettingsNode.INSTRUMENTS_PANEL);
            ClientSettingsStorageImpl settingsStorage = (ClientSettingsStorageImpl) GreedContext.get("settingsStorage");
            Properties p = settingsStorage.load(node);
            // A failure inside widget.load is logged and the build goes on, so the panel still
            // appears with whatever the widget managed to load.
            try {
                widget.load(p);
            } catch (Throwable t) {
                LOGGER.error(t.getLocalizedMessage(), t);
            }

            // Registers the widget's panel id with IdManager as a reserved chart id.
            IdManager.getInstance().reserveChartId(widget.getPanelId());

            HideAnimationPerformer hideAnimationPerformer = new HideAnimationPerformer() {
                protected void onTimerStart() {
                    super.beforeTimerCreation();
                    // While the animation runs the header holds state 8; save writes 2 instead of
                    // this transient value.
                    header.setState(8);
                }

                @Override
                public void onTimerTick() {
                    super.onTimerTick();
                    // Each tick revalidates the parent and fires INNER_STATE, so the container can
                    // re-lay out as the panel grows or shrinks.
                    performResize();
                }

                @Override
                public void done() {
                    super.done();
                    int oldState, newState;
                    // Worked example: if the animation ends with the hidable panel in state 4, the
                    // header becomes 4, the widget is hidden, and OUTER_STATE fires with 2 as the
                    // old value and 4 as the new one. Any state other than 2 or 4 throws
                    // IllegalStateException.
                    switch(hidablePanel.getState()) {
                        case 2:
                            newState = 2;
                            oldState = 4;
                            break;
                        case 4:
                            newState = 4;
                            oldState = 2;
                            break;
                        default:
                            throw new IllegalStateException("Illegal state: " + hidablePanel.getState());
                    }

                    header.setState(newState);
                    widget.setVisible(newState != 4);
                    InstrumentsWidgetPanel.this.addNotify();
                    InstrumentsWidgetPanel.this.render();
                    InstrumentsWidgetPanel.this.firePropertyChange(ILeftContainerPanel.OUTER_STATE, oldState, newState);
                }
            };
            hidablePanel = new HidablePanel(widget, hideAnimationPerformer);
            int state;
            // Without a saved "state" the default is 2. A value that is not a number makes
            // parseInt throw, and the outer catch logs it.
            if(p.get("state") != null) {
                state = Integer.parseInt((String) p.get("state"));
            } else {
                state = 2;
            }

            setState(state);

        } catch (Throwable e) {
            LOGGER.error(e.getLocalizedMessage(), e);
            if(hidablePanel == null) {
                hidablePanel = new HidablePanel(new TransparentPanel(), new HideAnimationPerformer());
            }
        }

        // Recounts the subscribed instruments on every subscription change and updates the header
        // title through AWTThreadExecutor; init does nothing.
        instrumentListener = new InstrumentListener() {
            public void subscriptionChanged(final Map<Instrument, InstrumentSubscriptionResult> resultMap, IInstrumentManager manager, final boolean isRestore){
                new AWTThreadExecutor() {
                    protected void invoke(){
                        int count = InstrumentSubscriptionUtils.countSubscribedInstruments();
                        header.setNameParams(new Object[] {count});
                    }
                }.execute();
            }

            public void init(Set<Instrument> subscribedInstruments){
            }
        };
        // Registered for the panel's whole lifetime and removed only in dispose.
        InstrumentSubscriptionUtils.addInstrumentListener(instrumentListener);

        render();
    }
    /**
     * Rebuilds the children from scratch. When the header is tabbed the panel is left empty;
     * otherwise the header goes at the top and the hidable panel in the centre, and the hidable
     * panel is re-rendered first only when the header is normalized.
     */
    private void render() {
        removeAll();
        if(header.isTabbed()) {
            return;
        }
        if(header.isNormalized()) {
            hidablePanel.render();
        }
        add(header, BorderLayout.NORTH);
        add(hidablePanel, BorderLayout.CENTER);
    }

    private void decorate() {
        //add actionListener to button
        header.setHideShowButtonActionListener(new ActionListener() {
            // PANEL_WILL_SHOW is fired before the state switch starts, and only when opening from
            // minimized.
            public void actionPerformed(ActionEvent e) {
                if(header.isMinimized()) {
                    firePropertyChange(ILeftContainerPanel.PANEL_WILL_SHOW, false, true);
                }
                hidablePanel.switchState(true);
            }
        });

        //add mouse listener to header
        header.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseReleased(MouseEvent e) {
                // Only the left button counts; other buttons are ignored completely, including
                // forwarding to the tabbed pane.
                if(!SwingUtilities.isLeftMouseButton(e)) {
                    return;
                }

                // A minimized header opens on any click. Otherwise an even click count, such as
                // the 2 of a double-click, toggles between states 1 and 2 and fires OUTER_STATE. A
                // single click on a tabbed header is forwarded to the tabbed pane.
                if(header.isMinimized()) {
                    firePropertyChange(ILeftContainerPanel.PANEL_WILL_SHOW, false, true);
                    hidablePanel.switchState(true);
                } else if(e.getClickCount() % 2 == 0) {

                    // The toggle is skipped while the hide/show animation runs, so the state
                    // cannot change mid-animation.
                    if(hidablePanel.inProgress()) {
                        return;
                    }

                    if(header.isTabbed()) {
                        setState(2);
                        firePropertyChange(ILeftContainerPanel.OUTER_STATE, 1, 2);
                    } else {
                        setState(1);
                        firePropertyChange(ILeftContainerPanel.OUTER_STATE, 2, 1);
                    }
                } else if(header.isTabbed()) {
                    redispatchToTabbedPane(e);
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                redispatchToTabbedPane(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                redispatchToTabbedPane(e);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                redispatchToTabbedPane(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                redispatchToTabbedPane(e);
            }
            // Converts the event into the coordinates of the enclosing CommonTabbedPane and
            // dispatches it there, so a tabbed header behaves as part of the tab strip. It does
            // nothing when the header is not tabbed.
            private void redispatchToTabbedPane(MouseEvent e) {
                if(!header.isTabbed()) {
                    return;
                }
                CommonTabbedPane tabbedPane = (CommonTabbedPane) SwingUtilities.getAncestorOfClass(CommonTabbedPane.class, header);
                MouseEvent newMe = SwingUtilities.convertMouseEvent(e.getComponent(), e, tabbedPane);
                tabbedPane.dispatchEvent(newMe);
            }
        });
    }

    public void save() {
        Properties p = new Properties();
        widget.save(p);
        // While the animation runs, 2 is stored instead of the header's transient state.
        p.put("state", hidablePanel.inProgress() ? 2 : header.getState());
        Preferences node = PreferenceUtils.getNode(SettingsNode.INSTRUMENTS_PANEL);
        ClientSettingsStorageImpl settingsStorage = (ClientSettingsStorageImpl) GreedContext.get("settingsStorage");
        settingsStorage.save(p, node);
    }

    private void performResize() {
        if(header.isTabbed()) {
            //we are using hide/show button to move and merge
            widget.getParent().revalidate();
        } else {
            // we are using "hide/show" animation to move
            hidablePanel.getParent().revalidate();
        }
        // The old value -1 differs from every state this class sets, so the property change is
        // never skipped as unchanged.
        firePropertyChange(ILeftContainerPanel.INNER_STATE, -1, header.getState());
    }

    public InstrumentsWidget getWidget() {
        return widget;
    }

    public LeftContainerWidgetsHeader getHeader() {
        return header;
    }


    /**
     * Does nothing when the state is unchanged. Normalized maps to hidable state 2 and minimized
     * to 4; any other header state leaves the hidable panel as it is before the re-render.
     */
    public void setState(int newState) {
        if(header.getState() == newState) {
            return;
        }

        header.setState(newState);

        if(header.isNormalized()) {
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
    public Dimension getPreferredSize() {
        // Minimized: full maximum width and only the header's height plus insets. Mid-animation:
        // the hidable panel's current preferred height is added, for example 1 + 1 + 20 + 100 =
        // 122, so the layout follows each tick.
        if(header.isMinimized()) {
            int preferredWidth = super.getMaximumSize().width;
            int preferredHeight = getInsets().top + getInsets().bottom + header.getPreferredSize().height;
            return new Dimension(preferredWidth, preferredHeight);
        } else if(header.isTabbed() || !hidablePanel.inProgress()) {
            return super.getPreferredSize();
        } else {
            int preferredWidth = super.getMaximumSize().width;
            int preferredHeight = getInsets().top + getInsets().bottom + header.getPreferredSize().height;
            preferredHeight += hidablePanel.getPreferredSize().height;
            return new Dimension(preferredWidth, preferredHeight);
        }
    }

    @Override
    public Dimension getMaximumSize() {
        // Same three cases as getPreferredSize, so a minimized or animating panel cannot be
        // stretched past its computed height.
        if(header.isMinimized()) {
            int maxWidth = super.getMaximumSize().width;
            int maxHeight = getInsets().top + getInsets().bottom + header.getPreferredSize().height;
            return new Dimension(maxWidth, maxHeight);
        } else if(header.isTabbed() || ! hidablePanel.inProgress()) {
            return super.getMaximumSize();
        } else {
            int maxWidth = super.getMaximumSize().width;
            int maxHeight = getInsets().top + getInsets().bottom + header.getPreferredSize().height;
            maxHeight += hidablePanel.getPreferredSize().height;
            return new Dimension(maxWidth, maxHeight);
        }
    }

    @Override
    public Dimension getMinimumSize() {
        if(header.isMinimized()) {
            int minWidth = super.getMinimumSize().width;
            int minHeight = getInsets().top + getInsets().bottom + header.getPreferredSize().height;
            return new Dimension(minWidth, minHeight);
        } else if(header.isTabbed() || ! hidablePanel.inProgress()) {
            return super.getMinimumSize();
        } else {
            // Mid-animation the minimum width is taken from the maximum width, which keeps the
            // panel at full width while it resizes.
            int minWidth = super.getMaximumSize().width;
            int minHeight = getInsets().top + getInsets().bottom + header.getPreferredSize().height;
            minHeight += hidablePanel.getPreferredSize().height;
            return new Dimension(minWidth, minHeight);
        }
    }

    /**
     * Adds the current laid-out heights of the header and the widget, whatever the hide state.
     */
    public int getPredictableHeight() {
        return header.getHeight()+widget.getHeight();
    }

    /**
     * After this the widget is null, so save, getPredictableHeight and widget-dependent listeners
     * must not run again.
     */
    public void dispose(){
        InstrumentSubscriptionUtils.removeInstrumentListener(instrumentListener);
        widget.dispose();
        widget = null;
    }
}
