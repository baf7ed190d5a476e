/*
 * Hosts a source editor panel in a docked tab and stores enough in the workspace properties to
 * reopen it. The panel is made either at once from a given service wrapper, or later in load from
 * the stored file path and source kind. Until then editorPanel is null, and the accessors, save
 * and listener registration treat that case as nothing open. save(Properties) writes the path and
 * kind, and load builds a new wrapper of the matching kind around that file. Disposing the tab
 * closes the editors registered under its panel id.
 */
package com.dalralix.dds2.greed.gui.component.widget.editor;

import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.api.impl.PluginWrapper;
import com.dalralix.api.impl.ServiceWrapper;
import com.dalralix.api.impl.StrategyWrapper;
import com.dalralix.dds2.greed.agent.strategy.ide.EditorFactory;
import com.dalralix.dds2.greed.agent.strategy.ide.api.FileChangeListener;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.component.chart.ServiceSourceEditorPanel;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockableHeader;
import com.dalralix.util.ImageFactory;

import java.io.File;
import java.util.Properties;

import javax.swing.ImageIcon;

/**
 * The tab of a source editor. Its workspace entry keeps the source file and its kind, so the
 * editor opens again with the workspace.
 */
public class EditorWidget extends AbstractWidget {

    private static final long serialVersionUID = 1L;
    private static final String SOURCE_FILE = "sourceFile";
    private static final String SOURCE_TYPE = "sourceType";

    private ServiceSourceEditorPanel editorPanel;
    private ClientDockableHeader dockableHeader;

    /** For a restored workspace; load opens the file. */
    public EditorWidget(Integer panelId) {
        super(panelId, "tab.editor");
        containerType = ContainerType.TOP;
    }

    public EditorWidget(Integer panelId, ServiceWrapper serviceWrapper, ServiceSourceType serviceSourceType) {
        super(panelId, "tab.editor");
        containerType = ContainerType.TOP;
        open(serviceWrapper, serviceSourceType);
    }

    private void open(ServiceWrapper serviceWrapper, ServiceSourceType serviceSourceType) {
        // The editor panel is keyed by this widget's panel id, the same id removeEditors uses to
        // close its editors.
        editorPanel = new ServiceSourceEditorPanel(getPanelId(), serviceWrapper, serviceSourceType);
        setContentPanel(editorPanel);
        title = serviceWrapper.getName();
    }

    public ServiceSourceEditorPanel getServiceSourceEditorPanel() {
        return editorPanel;
    }

    public ServiceWrapper getServiceWrapper() {
        return editorPanel != null ? editorPanel.getServiceWrapper() : null;
    }

    public boolean save() {
        // With no panel open there is nothing to save, so the result is true.
        return editorPanel == null || editorPanel.save();
    }

    public void addFileChangeListener(FileChangeListener listener) {
        if (editorPanel != null) {
            editorPanel.addFileChangeListener(listener);
        }
    }

    /** Forgets the editors opened in this tab. */
    public void removeEditors() {
        EditorFactory.getRegistry().closeEditor(getPanelId());
    }

    public void setDockableHeader(ClientDockableHeader dockableHeader) {
        this.dockableHeader = dockableHeader;
    }

    /** The title is the file's name. */
    @Override
    public void localizeTitle() {
        if (editorPanel != null) {
            title = editorPanel.getServiceWrapper().getName();
        }
    }

    @Override
    public ImageIcon getTitleImageIcon() {
        // Only indicator sources get the indicator icon; strategies, plugins and a tab with no
        // panel get the strategy icon.
        String name = editorPanel != null && editorPanel.getServiceSourceType() == ServiceSourceType.INDICATOR
                ? "titlebar_indicator.png" : "titlebar_strategy.png";
        return (ImageIcon) ImageFactory.getResizedIcon(name, ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, null);
    }

    @Override
    public void save(Properties properties) {
        super.save(properties);
        ServiceWrapper wrapper = getServiceWrapper();
        // Without a source file nothing is written, so such an editor does not reopen with the
        // workspace.
        if (wrapper != null && wrapper.getSourceFile() != null) {
            properties.setProperty(SOURCE_FILE, wrapper.getSourceFile().getPath());
            properties.setProperty(SOURCE_TYPE, editorPanel.getServiceSourceType().name());
        }
    }

    @Override
    public void load(Properties properties) {
        super.load(properties);
        String path = properties.getProperty(SOURCE_FILE);
        if (path != null) {
            // A missing type defaults to STRATEGY; a stored name that matches no constant makes
            // valueOf throw IllegalArgumentException.
            ServiceSourceType type = ServiceSourceType.valueOf(properties.getProperty(SOURCE_TYPE, ServiceSourceType.STRATEGY.name()));
            // The wrapper kind follows the stored type: PLUGIN gives a PluginWrapper, INDICATOR
            // gives a CustIndicatorWrapper, and anything else gives a StrategyWrapper. Only the
            // source file is set on it.
            ServiceWrapper wrapper = type == ServiceSourceType.PLUGIN ? new PluginWrapper()
                    : type == ServiceSourceType.INDICATOR ? new CustIndicatorWrapper() : new StrategyWrapper();
            wrapper.setSourceFile(new File(path));
            open(wrapper, type);
        }
    }

    @Override
    public void dispose() {
        // Editors are closed before the base class disposes the widget.
        removeEditors();
        super.dispose();
    }
}
