/*
 * Either wraps a live plugin panel with its service id and container, or starts empty for a
 * restored workspace, where load then fills the service id, container, title and run flag. save
 * writes the service id, container, the title when set, and whether the plugin bean with that id
 * in the workspace tree is RUNNING. On load the service id defaults to -1 and the container to
 * BOTTOM when their keys are missing.
 */
package com.dalralix.dds2.greed.gui.component.widget.plugin;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.agent.strategy.bean.JFRunnableStatus;
import com.dalralix.dds2.greed.gui.component.strategy.tab.preset.plugin.PluginBean;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.ui.components.panel.ApiReferencedJPanel;

import java.util.Properties;

/**
 * A tab a running plugin shows its own panel in. It remembers whether its plugin was running, so
 * a restored workspace starts the plugin again.
 */
public class PluginWidget extends AbstractWidget {

    private static final long serialVersionUID = 1L;
    /**
     * Keys of the entries save writes and load reads.
     */
    private static final String SERVICE_ID = "serviceId";
    private static final String TITLE = "title";
    private static final String CONTAINER = "container";
    private static final String RUN_ON_START = "runOnPlatformStart";

    private int serviceId;
    private boolean runOnPlatformStart;
    private ApiReferencedJPanel panel;

    /** For a restored workspace; load gives the plugin and the place. */
    public PluginWidget(Integer panelId) {
        // No localization key is given for the title; localizeTitle is empty here and the title
        // comes from load.
        super(panelId, null);
        containerType = ContainerType.BOTTOM;
        // An empty, non-opaque panel until a plugin panel exists.
        panel = new ApiReferencedJPanel();
        panel.setOpaque(false);
        setContentPanel(panel);
    }

    public PluginWidget(Integer panelId, ApiReferencedJPanel panel, ContainerType containerType, int serviceId) {
        super(panelId, null);
        this.panel = panel;
        this.containerType = containerType;
        this.serviceId = serviceId;
        setContentPanel(panel);
    }

    public int getServiceId() {
        return serviceId;
    }

    public ApiReferencedJPanel getPluginPanel() {
        return panel;
    }

    public boolean isRunOnPlatformStart() {
        return runOnPlatformStart;
    }

    /** The plugin keeps its own title. */
    @Override
    public void localizeTitle() {
    }

    @Override
    public void save(Properties properties) {
        super.save(properties);
        properties.setProperty(SERVICE_ID, String.valueOf(serviceId));
        properties.setProperty(CONTAINER, String.valueOf(containerType));
        if (title != null) {
            properties.setProperty(TITLE, title);
        }
        PluginBean bean = GreedContext.getWorkspaceJTree().getWorkspaceRoot().getPluginsNode().getPluginBeanById(serviceId);
        // False when no bean with this id is in the plugins node.
        properties.setProperty(RUN_ON_START, String.valueOf(bean != null && bean.getStatus() == JFRunnableStatus.RUNNING));
    }

    @Override
    public void load(Properties properties) {
        super.load(properties);
        serviceId = Integer.parseInt(properties.getProperty(SERVICE_ID, "-1"));
        // valueOf throws IllegalArgumentException when the stored name matches no ContainerType.
        containerType = ContainerType.valueOf(properties.getProperty(CONTAINER, ContainerType.BOTTOM.name()));
        title = properties.getProperty(TITLE);
        // parseBoolean gives false for a missing key or any text other than "true" in any case.
        runOnPlatformStart = Boolean.parseBoolean(properties.getProperty(RUN_ON_START));
    }
}
