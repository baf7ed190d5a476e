/*
 * Hosts a client docking tree in its own top-level window outside the main client window, keeping
 * the window title and icon in step with the selected widget and offering a borderless full-screen
 * mode. setDockingManager must run before initFrame, updateTitleAndImage or any other call that
 * reaches getDockableTree, since every tree access goes through the manager field. Window-state
 * and component listeners record the last normal size and location, skipping maximized and
 * full-screen states, and toggleFullScreen restores from them when leaving full screen while
 * maximized. A tree change listener disposes the frame once its tree holds no dockables, and
 * title-bar closing is routed to the frames controller instead of Swing's default close.
 */
package com.dalralix.dds2.greed.gui.component.chart;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.JForexClientFormLayoutManager;
import com.dalralix.dds2.greed.gui.component.menu.FullScreenAction;
import com.dalralix.dds2.greed.gui.component.menu.FullScreenActionProvider;
import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.messages.MessagesWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockableTree;
import com.dalralix.dds2.greed.gui.docking.client.ClientDockingManager;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockableHeader;
import com.dalralix.dds2.greed.service.handler.widget.WidgetEventAdapter;
import com.dalralix.docking.framework.component.IDockingFrame;
import com.dalralix.docking.framework.dockable.IDockable;
import com.dalralix.docking.framework.tree.DockableTree;
import com.dalralix.docking.framework.tree.IChangeListener;
import com.dalralix.ui.components.CommonUIConstants;
import com.dalralix.ui.components.IFullScreenable;
import com.dalralix.ui.components.dialog.CommonFrame;
import com.dalralix.ui.components.panel.AnimatePanel;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.CommonRoundPanel;
import com.dalralix.ui.l10n.components.JLocalizableLabel;
import com.dalralix.util.GuiUtils;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;
import java.awt.event.WindowStateListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * Undocked frame with docking/floting/nested capabilities
 *
 */

public class DockingUndockedJFrame extends CommonFrame implements IDockingFrame, IFullScreenable {

    /**
     * Supplies the dockable tree used as content pane; null until setDockingManager, so
     * getDockableTree throws NullPointerException if called earlier.
     */
    private ClientDockingManager dockingManager;
    
    /**
     * The size before last resize (will not update if in fullscreen mode)
     */
    private Dimension normalSize;
    
    /**
     * The location before last move (will not update if in fullscreen mode)
     */
    private Point normalLocation;
    
    /**
     * Docking tree change listener
     */
    private IChangeListener treeChangeListener;
    
    /**
     * Widget selection listener
     */
    private WidgetEventAdapter widgetEventAdapter;
    
    /**
     * not null if frame is in fullscreen mode, and contains previous frame bounds
     */
    private Rectangle nonFullScreenBounds = null;
    /*
     * hint panel shown when entering fullscreen mode
     */
    private CommonPanel fullScreenText;
    
    /**
     * Slides fullScreenText into view on entering full screen; it is built by
     * createFullScreenComponents in the constructor, before full screen can be toggled.
     */
    private AnimatePanel animatePanel;
    
    /**
     * Kept in a field so toggleFullScreen and clearWindowListener can detach and reattach the same
     * instance.
     */
    private WindowAdapter windowEventListener;
    public DockingUndockedJFrame(){
        super();
        // The title-bar close button does nothing by itself; windowClosing below hands the frame
        // to the frames controller, which decides how to close it.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.windowEventListener = new WindowAdapter(){
            public void windowClosing(WindowEvent e) {
                GreedContext.getFramesController().closeUndockedFrame(DockingUndockedJFrame.this);
            }

            @Override
            public void windowClosed(WindowEvent e) {
                // A frame that is visible again, as after toggleFullScreen disposes and re-shows
                // it, is not reported to the undocked frames controller as closed.
                if (isVisible()){
                    return;
                }
                JForexClientFormLayoutManager jForexClientFormLayoutManager = (JForexClientFormLayoutManager) GreedContext.get("layoutManager");
                jForexClientFormLayoutManager.getUndockedFramesController().undockedFrameClosed(DockingUndockedJFrame.this);
            }
        };
        this.addWindowListener(this.windowEventListener);
        // Starts at a quarter of the display, centred on the main client window, and seeds the
        // normal size and location so they are set before any resize or move event.
        setSize(GuiUtilsAndConstants.getOneQuarterOfDisplayDimension());
        setLocationRelativeTo((JFrame) GreedContext.get("clientGui"));
        setNormalSize(getSize());
        setNormalLocation(getLocation());
        createFullScreenComponents();
        decorate();
        FullScreenActionProvider.provideFullScreenAction().registerForFullScreenEvents(this);
    }
    
    /**
     * Called once from the constructor; the tree change listener it creates is attached to a tree
     * only later, in setDockingManager.
     */
    protected void decorate() {
        addWindowStateListener(new WindowStateListener() {
            
            // Any maximized state is skipped. Restoring to normal or iconifying a normal frame still
            // records the current size.
            public void windowStateChanged(WindowEvent e) {
                //update normal size only when frame is in normal state (this method will be called when frame goes to iconified/maximized state)
                if ( (e.getNewState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
                    //frame is maximized, so normal size should not be updated
                    return;
                }
                // Full-screen bounds must never overwrite the normal bounds, because
                // toggleFullScreen may restore from them.
                if (nonFullScreenBounds != null) {
                    //frame is in fullscreen mode
                    return;
                }

                // Update normal size & location;
                setNormalSize(getSize());
                // getLocationOnScreen throws IllegalComponentStateException on a frame that is not
                // showing, so the location is stored only for a shown, displayable frame whose
                // state is not exactly ICONIFIED.
                if (isShowing() && isDisplayable() && getExtendedState() != Frame.ICONIFIED) {
                    setNormalLocation(getLocationOnScreen());
                }
            }
        });

        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // Same guards as the state listener; together these keep normalSize and
                // normalLocation holding the last non-maximized, non-full-screen bounds.
                if ( (getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
                    //frame is maximized, so normal size should not be updated
                    return;
                }
                if (nonFullScreenBounds != null) {
                    //frame is in fullscreen mode
                    return;
                }
                // Update normal size & location;
                setNormalSize(getSize());
                if (isShowing() && isDisplayable() && getExtendedState() != Frame.ICONIFIED) {
                    setNormalLocation(getLocationOnScreen());
                }
            }

            public void componentMoved(ComponentEvent e) {
                if ( (getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
                    //frame is maximized, so normal location should not be updated
                    return;
                }
                // A move stores the size as well as the location, so both stay consistent after
                // any change.
                if (nonFullScreenBounds != null) {
                    //frame is in fullscreen mode
                    return;
                }
                // Update normal size & location;
                setNormalSize(getSize());
                if (isShowing() && isDisplayable() && getExtendedState() != Frame.ICONIFIED) {
                    setNormalLocation(getLocationOnScreen());
                }
            }
        });

        treeChangeListener = new IChangeListener() {
            public void changePerformed(DockableTree.Actions action, Object data) {
                // Any tree change that leaves zero dockables closes this frame; otherwise the
                // title and icon may follow a new selection and the frame is raised.
                if (getDockableTree().getAllTreeDockables().size() == 0) {
                    dispose();
                } else {
                    updateTitleAndImage();
                    toFront();
                }
            }
        };

        //update title/icon images when focus is moved between widgets inside this frame
        widgetEventAdapter = new WidgetEventAdapter() {
            public void onWidgetSelected(IWidget widget) {
                // Widget events come from a shared manager for all frames, so only widgets whose
                // nearest DockingUndockedJFrame ancestor is this frame are handled.
                DockingUndockedJFrame checkedAncestor = (DockingUndockedJFrame) SwingUtilities.getAncestorOfClass(DockingUndockedJFrame.class, widget.getComponent());
                if (checkedAncestor == null || checkedAncestor != DockingUndockedJFrame.this) {
                    return;
                }
                checkedAncestor.updateTitleAndImage();

                //bring frame into normal state
                if ( (checkedAncestor.getExtendedState() & Frame.ICONIFIED) == Frame.ICONIFIED) {
                    // Subtracting ICONIFIED clears just that bit because the check above proves it
                    // is set; for example state 7 (ICONIFIED 1 plus MAXIMIZED_BOTH 6) becomes 6,
                    // so a minimized maximized frame comes back maximized.
                    checkedAncestor.setExtendedState(checkedAncestor.getExtendedState() - Frame.ICONIFIED);
                }
            }
        };
        // Registered with the shared widget event manager; dispose removes it again.
        GreedContext.getWidgetEventManager().addWidgetEventListener(widgetEventAdapter);
        
        addWindowFocusListener(new WindowFocusListener() {

            @Override
            public void windowGainedFocus(WindowEvent e) {
                // Only a bottom-type container can hold the messages dockable; other trees ignore
                // focus changes.
                if (getDockableTree().getContainerType() == ContainerType.BOTTOM) {
                    // dockable with id 3 holds the messages widget
                    IDockable messageContainer = getDockableTree().getDockableByID(3);
                    if (messageContainer == null) {
                        return;
                    }
                    ClientDockableHeader header = (ClientDockableHeader) messageContainer.getHeader();
                    // Refreshes the message panel's selection when the frame regains focus, but
                    // only while the messages tab header is selected.
                    if (header.isSelected()) {
                        ((MessagesWidget) messageContainer.getContent()).getMessagePanel().updateSelection();
                    }
                }
            }
            
            @Override
            public void windowLostFocus(WindowEvent e) {
            }
        });

    }
    
    public Dimension getNormalSize() {
        return normalSize;
    }

    public void setNormalSize(Dimension normalSize) {
        this.normalSize = normalSize;
    }

    public Point getNormalLocation() {
        return normalLocation;
    }

    public void setNormalLocation(Point normalLocation) {
        this.normalLocation = normalLocation;
    }
    public ContainerType getContainerType() {
        return getDockableTree().getContainerType();
    }
    
    /**
     * Requires setDockingManager first; the title is refreshed after render so it can reflect the
     * added dockable once it is selected.
     */
    public void initFrame(IDockable dockable) {
        getDockableTree().addDockable(dockable);
        getDockableTree().render();
        updateTitleAndImage();
    }
    

    public JFrame getFrame() {
        return this;
    }

    /**
     * The frame's identifier is the group name of its dockable tree.
     */
    public String getId() {
        return getDockableTree().getGroup();
    }

    /**
     * Update tile and icon image on selected widget title/image
     */
    public void updateTitleAndImage() {
        // Does nothing when no dockable is selected; selected content must be an IWidget or the
        // cast throws ClassCastException, and a widget without an icon gets the platform icon.
        if (getContentPane() != null && getDockableTree().getSelectedDockable() != null) {
            setTitle(((IWidget) getDockableTree().getSelectedDockable().getContent()).getTitle());
            ImageIcon imageIcon = ((IWidget) getDockableTree().getSelectedDockable().getContent()).getTitleImageIcon();
            setIconImage(imageIcon != null ? imageIcon.getImage() : CommonUIConstants.PLATFORM_ICON.getImage());
        }
    }

    public ClientDockableTree getDockableTree() {
        return dockingManager.getDockableTree();
    }

    /**
     * Detaching from the previous tree first stops that tree's changes from disposing or retitling
     * this frame after the switch.
     */
    public void setDockingManager(ClientDockingManager dockingManager) {
        if (this.dockingManager != null && this.dockingManager.getDockableTree() != null) {
            this.dockingManager.getDockableTree().removeChangeListener(treeChangeListener);
        }

        this.dockingManager = dockingManager;
        setContentPane(dockingManager.getDockableTree());
        dockingManager.getDockableTree().addChangeListener(treeChangeListener);
        FullScreenAction fullScreenAction = FullScreenActionProvider.provideFullScreenAction();
        // Bound in WHEN_IN_FOCUSED_WINDOW so the full-screen key stroke works wherever focus sits
        // inside this frame.
        dockingManager.getDockableTree().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(fullScreenAction.getFullScreenKyeStroke()), "fullscreen");
        dockingManager.getDockableTree().getActionMap().put("fullscreen", fullScreenAction);
    }

    public ClientDockingManager getDockingManager() {
        return dockingManager;
    }

    /**
     * Real disposal also drops the listeners; toggleFullScreen calls super.dispose() directly so
     * that its temporary dispose does not reach this method.
     */
    public void dispose() {
        super.dispose();
        GreedContext.getWidgetEventManager().removeWidgetEventListener(widgetEventAdapter);
        // Deferred with invokeLater, so removal happens after the current event has finished,
        // including a changePerformed callback that triggered this dispose.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                getDockableTree().removeChangeListener(treeChangeListener);
            }
        });
    }


    /**
     * A null nonFullScreenBounds means the frame is windowed, so the first branch enters full
     * screen and the rest leaves it.
     */
    public void toggleFullScreen() {
        
        GuiUtils.closeAllPopups();
        
        if (nonFullScreenBounds == null) {
            
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            
            boolean toolkitFixed = false;
            
            for (int i = 0; i < ge.getScreenDevices().length; i++) {
                // Picks the screen containing the frame's centre; a 400x300 frame at (1900, 100)
                // has centre (2100, 250), which lands on a second monitor whose bounds start at x
                // 1920.
                if (ge.getScreenDevices()[i].getDefaultConfiguration().getBounds().contains( getLocation().x+getWidth()/2, getLocation().y+getHeight()/2)) {
                    
                    nonFullScreenBounds = getBounds();
                    removeWindowListener(this.windowEventListener);
                    // A frame can only change decoration while not displayable, so the native
                    // window is disposed, made undecorated, shown again and stretched over that
                    // screen.
                    super.dispose();
                    setUndecorated(true);
                    super.setVisible(true);
                    setBounds(ge.getScreenDevices()[i].getDefaultConfiguration().getBounds());
                    addWindowListener(this.windowEventListener);
                    toolkitFixed = true;
                    break;
                }
            }
            // When the centre lies on no screen, the default screen is used instead.
            if (!toolkitFixed) {
                nonFullScreenBounds = getBounds();
                removeWindowListener(this.windowEventListener);
                super.dispose();
                setUndecorated(true);
                super.setVisible(true);
                setBounds(ge.getDefaultScreenDevice().getDefaultConfiguration().getBounds());
                addWindowListener(this.windowEventListener);
            }
            
            // A hint animation already in progress is left running rather than restarted.
            if (animatePanel.isRunning()) {
                return;
            }
            
            // Centres the hint horizontally and slides it from 30 pixels above the top edge to y
            // 27; for a hint 250 wide on a 1920-wide screen, x is (1920 - 250) / 2 = 835.
            Rectangle showFrom = new Rectangle((this.getWidth() - fullScreenText.getWidth())/2, -30, fullScreenText.getWidth(), fullScreenText.getHeight());
            Rectangle showTo = new Rectangle((this.getWidth() - fullScreenText.getWidth())/2, 27, fullScreenText.getWidth(), fullScreenText.getHeight());
            
            animatePanel.setFrom(showFrom);
            animatePanel.setTo(showTo);
            animatePanel.show(true);
            
            return;
        }
        animatePanel.stop();
        removeWindowListener(this.windowEventListener);
        super.dispose();
        
        // If the frame was maximized when full screen began, the saved entry bounds are just the
        // maximized size, so the listener-recorded normal bounds are used instead.
        if ((getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) {
            setBounds(new Rectangle(normalLocation, normalSize));
        } else {
            setBounds(nonFullScreenBounds);   
        }
               
        setUndecorated(false);
        super.setVisible(true);
        addWindowListener(this.windowEventListener);
        // Clearing this marks the frame as windowed again, so the listeners resume recording
        // normal bounds.
        nonFullScreenBounds = null;
    }
    public boolean isFullscreened() {
        if (nonFullScreenBounds != null) {
            return true;    
        } else {
            return false; 
        }
    }
    
    /**
     * Builds a rounded 250x50 hint with its label centred between two glues, hidden at first, on
     * the layered pane's DRAG_LAYER so it floats above the docking content.
     */
    protected void createFullScreenComponents() {
        fullScreenText = new CommonRoundPanel(15);
        fullScreenText.setAllSizes(new Dimension(250, 50));
        
        fullScreenText.setLayout(new BoxLayout(fullScreenText, BoxLayout.X_AXIS));

        fullScreenText.setLafPropertyBackground("CommonButton.blueBG");
        fullScreenText.setLafPropertyForeground("CommonBorder.lineColor");
        
        JLocalizableLabel fullScreenLabel = new JLocalizableLabel("label.exit.full.screen.param");
        // The label text is a localization key whose parameter is the readable full-screen key
        // stroke.
        fullScreenLabel.setTextParams(new Object[] { FullScreenActionProvider.provideFullScreenAction()
                .getFullScreenReadableValue() });
        fullScreenLabel.setText("label.exit.full.screen.param");
        fullScreenLabel.setBorder(BorderFactory.createEmptyBorder(0, 20, 0, 20));
        fullScreenLabel.setLafPropertyForeground("CommonMenu.selectionForeground");
        fullScreenLabel.setOpaque(false);
        fullScreenLabel.setFocusable(false);
        fullScreenLabel.setLafPropertyFont("CommonLabel.font");

        fullScreenText.add(Box.createHorizontalGlue());
        fullScreenText.add(fullScreenLabel);
        fullScreenText.add(Box.createHorizontalGlue());

        fullScreenText.doLayout();
        
        fullScreenText.setVisible(false);
        
        this.getLayeredPane().add(fullScreenText, JLayeredPane.DRAG_LAYER);

        
        animatePanel = new AnimatePanel(fullScreenText);

    }
    
    /**
     * Detaches the close listener and tree listener without disposing the frame, skipping the tree
     * when no manager is set.
     */
    public void clearWindowListener() {
        this.removeWindowListener(this.windowEventListener);
        if (dockingManager != null && dockingManager.getDockableTree() != null) {
            dockingManager.getDockableTree().removeChangeListener(treeChangeListener);    
        }
    }
}
