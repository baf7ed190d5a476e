/*
 * Provides a base Swing panel for dockable widgets, with a toolbar row stacked above a content
 * area that subclasses fill through setContentPanel and setButtonsPanel. The widget's UUID is
 * derived by name from its panel id, so the same id always yields the same UUID. save writes the
 * UUID, class name, id and restorable flag into a Properties object, and load reads the id and
 * UUID back, falling back to the derived UUID. setActive moves keyboard focus to the widget, and
 * dispose and close report the widget to the widget event manager held by the global context.
 */
package com.dalralix.dds2.greed.gui.component.widget;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockableHeader;
import com.dalralix.dds2.greed.gui.docking.components.CloseWidgetButton;
import com.dalralix.dds2.greed.gui.docking.components.UndockWidgetButton;
import com.dalralix.dds2.greed.service.handler.settings.hotkey.HotkeyPerformerType;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.KeyboardFocusManager;
import java.util.Properties;
import java.util.UUID;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>
 * Defines a panel that can contain content, has title, button-bar and close/undock buttons for docking.
 * </p>
 */
public abstract class AbstractWidget extends CommonPanel implements IWidget {
    /** Log. */
    private static final Logger LOGGER = LoggerFactory.getLogger(AbstractWidget.class);

    /**
     * Set by the constructor and replaced by load; save writes it back out.
     */
    private int panelId;
    private UUID uuid;

    private String localisationKey;
    protected String title;
    protected boolean isActive;
    protected WidgetToolbar toolbar;
    protected JComponent content;
    /**
     * The constructor turns this on, so every widget may be closed unless a subclass or caller
     * switches it off.
     */
    private boolean isCloseAllowed;
    protected ContainerType containerType;
    /** The tab header of the widget's dockable, when the widget keeps it. */
    protected ClientDockableHeader dockableHeader;
    /** The title the user gave the widget; null when it shows its own. */
    protected String customTitle;
    //Actions
    private CloseWidgetButton closeWidgetButton;
    private UndockWidgetButton undockWidgetButton;

    /**
     * Creates the widget with a UUID derived from the panel id
     */
    public AbstractWidget(Integer panelId, String titleKey) {
        super();
        this.panelId = panelId;
        // nameUUIDFromBytes builds a type 3 UUID from the MD5 hash of the decimal id text, so
        // panel 7 hashes the bytes of "7". load applies the same rule when no UUID is stored, so
        // one id always maps to one UUID.
        uuid = UUID.nameUUIDFromBytes(String.valueOf(panelId).getBytes());
        this.localisationKey = titleKey;

        // An override of initActions runs here, before the toolbar, the content panel and any
        // subclass fields are set up.
        initActions();

        toolbar = new WidgetToolbar();

        content = new TransparentPanel(new BorderLayout());

        JComponent composite = new TransparentPanel();
        composite.setLayout(new GridBagLayout());

        // One constraints object is reused for both rows. The toolbar sits in row 0 with weightx 1
        // so it spans the full width, while weighty stays 0 so it keeps its preferred height.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        composite.add(toolbar, gbc);

        // The content in row 1 gets weighty 1, so it takes all the spare height left by the
        // toolbar.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.weighty = 1.0;
        gbc.weightx = 1.0;
        gbc.gridheight = 1;
        composite.add(content, gbc);

        setLayout(new BorderLayout());
        setLafPropertyBackground("CommonPanel.background2");
        add(composite, BorderLayout.CENTER);
        setCloseAllowed(true);
    }

    /**
     * Creates the close and undock buttons
     */
    protected void initActions() {
        closeWidgetButton = createCloseWidgetButton();
        undockWidgetButton = createUndockWidgetButton();
    }

    private CloseWidgetButton createCloseWidgetButton() {
        // Each button is given this widget so that it can act on it.
        return new CloseWidgetButton(this);
    }

    private UndockWidgetButton createUndockWidgetButton() {
        return new UndockWidgetButton(this);
    }

    public CloseWidgetButton getCloseWidgetButton() {
        return closeWidgetButton;
    }

    public UndockWidgetButton getUndockWidgetButton() {
        return undockWidgetButton;
    }

    /**
     * Set contentPanel
     */
    protected void setContentPanel(Component contentPanel) {
        // Clearing first keeps at most one component in the content area; passing null leaves it
        // empty.
        content.removeAll();

        if (contentPanel != null) {
            content.add(contentPanel, BorderLayout.CENTER);
        }
    }

    /**
     * Set buttons panel
     */
    protected void setButtonsPanel(JComponent buttonsPanel) {
        // Unlike setContentPanel, a null argument is ignored here, so the previous buttons stay in
        // place.
        if (buttonsPanel != null) {
            toolbar.setButtonsPanel(buttonsPanel);
        }
    }

    /** 
     * Set widget title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /** 
     * Get widget title 
     */
    public String getTitle() {
        return title;
    }

    /**
     * Return component
     */
    public Component getComponent() {
        return this;
    }

    /**
     * Return instance id
     */
    public int getPanelId() {
        return panelId;
    }

    public void setPanelId(int panelId) {
        this.panelId = panelId;
    }

    /**
     * Save widget properties
     */
    @Override
    public void save(Properties properties) {
        properties.setProperty(WIDGET_UUID, getUUID().toString());
        // The key is the UUID followed by ".class" and the value is the simple class name followed
        // by ".ID", so one Properties object can hold entries for several widgets.
        properties.put(getUUID() + WIDGET_CLASS_SUFFIX, this.getClass().getSimpleName() + WIDGET_DOT_ID);
        properties.put(IWidget.WIDGET_ID, getPanelId());
        properties.put(IWidget.WIDGET_RESTORABLE, String.valueOf(isRestorable()));
    }

    @Override
    public void load(Properties properties) {
        String uuidS = properties.getProperty(WIDGET_UUID);
        // Integer.valueOf throws NumberFormatException when the id entry is missing or not a
        // number, so load stops before the UUID is touched.
        panelId = Integer.valueOf(properties.getProperty(WIDGET_ID));

        // With no stored UUID, the UUID is rebuilt from the id just loaded, by the same rule the
        // constructor uses.
        if (uuidS == null || uuidS.isEmpty()) {
            LOGGER.error("UUID data is null for widget " + this.getClass().getSimpleName());
            uuid = UUID.nameUUIDFromBytes(String.valueOf(panelId).getBytes());
        } else {
            // UUID.fromString throws IllegalArgumentException on malformed text.
            uuid = UUID.fromString(uuidS);
        }
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID newUUID) {
        uuid = newUUID;
    }

    public boolean isRestorable() {
        return true;
    }

    @Override
    public Dimension getMinimumSize() {
        // The minimum is fixed at 100 by 100 pixels whatever the contents hold.
        // getSuperMinimumSize gives subclasses the layout-computed minimum that this override
        // hides.
        return new Dimension(100, 100);
    }

    protected Dimension getSuperMinimumSize() {
        return super.getMinimumSize();
    }

    public void localizeTitle() {
        // Replaces any title set through setTitle with the localized text for the key given to the
        // constructor.
        title = LocalizationManager.getText(localisationKey);
    }

    @Override
    public boolean isCloseAllowed() {
        return isCloseAllowed;
    }

    public void setCloseAllowed(boolean isCloseAllowed) {
        this.isCloseAllowed = isCloseAllowed;
    }

    @Override
    public boolean isUndockAllowed() {
        return true;
    }

    public ContainerType getContainerType() {
        return containerType;
    }

    public ImageIcon getTitleImageIcon() {
        return null;
    }

    public String getTitleImageName() {
        return null;
    }

    @Override
    public boolean isValidateRoot() {
        // As a validate root, the widget stops a revalidate from inside it at this panel, so
        // layout changes in the content do not relayout the docking container above.
        return true;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
        // Deactivating only clears the flag and leaves keyboard focus where it is.
        if (isActive) {
            // The focused window differs from the widget's top-level window, so requestFocus is
            // used, which may also ask for that window to be focused.
            if (KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusedWindow() != getTopLevelAncestor()) {
                // keyboard focus is outside this widget's window
                requestFocus();
            } else {
                Component fc = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
                // When nothing owns focus in this window, focus is left alone.
                if (fc == null) {
                    return;
                }
                // The widget owning the focus is either the focused component itself or its
                // nearest IWidget ancestor.
                IWidget focusedWidget = fc instanceof IWidget ? (IWidget) fc : (IWidget) SwingUtilities.getAncestorOfClass(IWidget.class, fc);
                // Focus stays put when it is outside every widget or already inside this one, so a
                // child that holds focus keeps it.
                if (focusedWidget == null || focusedWidget == this) {
                    return;
                }
                // Focus sits in another widget of the same window, so it is taken over without
                // changing windows.
                requestFocusInWindow();
            }
        }
    }

    public boolean isActive() {
        return isActive;
    }

    public void setCustomTitle(String customTitle) {
        this.customTitle = customTitle;
    }

    /** Whether the user may give the widget a title of its own. */
    public boolean isRenameAllowed() {
        return false;
    }

    public void setToolbarVisible(boolean toolbarVisible) {
        // Hiding the toolbar hides the whole top row, and the grid layout hands that space to the
        // content.
        toolbar.setVisible(toolbarVisible);
    }

    /** The kind of hotkeys the widget carries out while it is active; null for none. */
    public HotkeyPerformerType getHotkeyPerformerType() {
        return null;
    }

    @Override
    public boolean beforeDispose() {
        // The base widget never blocks disposal.
        return true;
    }

    @Override
    public void dispose() {
        GreedContext.getWidgetEventManager().fireWidgetDisposedEvent(this);
    }

    @Override
    public void close() {
        GreedContext.getWidgetEventManager().fireWidgetClosedEvent(this);
    }

}
