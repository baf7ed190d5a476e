package com.dalralix.dds2.greed.gui.component.widget;

import com.dalralix.dds2.greed.gui.docking.ContainerType;

import java.awt.Component;
import java.awt.Dimension;
import java.util.Properties;
import java.util.UUID;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * <p>
 * Interface for elements that may be controlled by Greed docking framework.
 * </p>
 *
 */
public interface IWidget {

    // property keys
    public static final String WIDGET_CLASS_SUFFIX = ".class";
    /**
     * Keys used by save() and load(). WIDGET_ID holds the panel id and WIDGET_UUID the UUID text.
     */
    public static final String WIDGET_UUID = "uuid";
    public static final String WIDGET_ID = "id";
    public static final String WIDGET_RESTORABLE = "restorable";
    /**
     * Appended to the simple class name. For example, "AlerterWidget.ID" is stored under
     * "<uuid>.class".
     */
    public static final String WIDGET_DOT_ID = ".ID";

    public void setTitle(String title);

    public String getTitle();

    public ImageIcon getTitleImageIcon();

    public void localizeTitle();

    public Component getComponent();

    public int getPanelId();
    
    void setPanelId(int id);
    
    public void save(Properties properties);

    /**
     * Must read back what save() wrote for the same widget.
     */
    public void load(Properties properties);

    public Dimension getMinimumSize();
    
    public UUID getUUID();
    
    public void setUUID(UUID newUUID);
    
    public boolean isRestorable();

    /**
     * Return true if the widget can be closed.
     */
    public boolean isCloseAllowed();

    public boolean isUndockAllowed();

    public ContainerType getContainerType();

    public void setActive(boolean isActive);

    public boolean isActive();

    /**
     * Add rule to hook to this call for saving stuff.
     * Also see dispose()
     * @return true if it is OK to close the panel.
     */
    public boolean beforeDispose();

    /**
     * Used to free resources. Usually after beforeDispose()
     * 
     */
    public void dispose();
    
	/**
	 * Separate from dispose(). In AbstractWidget it fires a closed event rather than a disposed
	 * one.
	 */
	public void close();
    
    //Actions
    public JButton getCloseWidgetButton();

    public JButton getUndockWidgetButton();
    
}
