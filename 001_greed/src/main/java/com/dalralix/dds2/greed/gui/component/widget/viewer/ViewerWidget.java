/*
 * Shows a strategy's Java source in a read-only editor, with a source toolbar and a title taken
 * from the strategy bean. There are two ways to set it up. A widget built with a bean opens its
 * editor and lays out its panel at once. A widget restored from saved settings is built empty,
 * gets its bean and toolbar from load, and only opens the editor and fills the panel when
 * updateBean is called. The title icon and icon name depend on the bean's component type.
 */
package com.dalralix.dds2.greed.gui.component.widget.viewer;

import com.dalralix.api.IDownloadableStrategy;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.dds2.greed.agent.strategy.bean.VJFStrategyBean;
import com.dalralix.dds2.greed.agent.strategy.ide.EditorFactory;
import com.dalralix.dds2.greed.agent.strategy.ide.api.Editor;
import com.dalralix.dds2.greed.agent.strategy.ide.api.ServiceSourceType;
import com.dalralix.dds2.greed.gui.component.chart.toolbar.ServiceSourceViewerToolbar;
import com.dalralix.dds2.greed.gui.component.widget.AbstractWidget;
import com.dalralix.dds2.greed.gui.docking.ContainerType;
import com.dalralix.dds2.greed.gui.docking.components.ClientDockableHeader;
import com.dalralix.util.ImageFactory;

import java.util.Properties;

import javax.swing.ImageIcon;

import org.apache.commons.lang3.StringUtils;

public class ViewerWidget extends AbstractWidget {
    /**
     * These keys are shared by save and loadStrategyBean, so changing one name breaks restoring
     * widgets from earlier saved settings.
     */
    private static final String VJF_ID = "vjf_id";
    private static final String VJF_NAME = "vjf_name";
    private static final String VJF_REQ_FULL_ACCESS = "vjf_req_full_access";
    private static final String VJF_COMPONENT_TYPE = "vjf_component_type";
    private static final String VJF_HAS_VFS = "vjf_has_vfs";

    private ImageIcon titleVisualStrategyIcon = (ImageIcon) ImageFactory.getResizedIcon("titlebar_visual_strategy.png",
            ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, null);
    private ImageIcon titleIndicatorIcon = (ImageIcon) ImageFactory.getResizedIcon("titlebar_indicator.png",
            ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, null);
    private ClientDockableHeader dockableHeader;
    private Editor editor;
    
    private VJFStrategyBean bean;
    
    private ServiceSourceViewerToolbar viewerToolbar;

    /**
     * Leaves the bean, editor and toolbar null, so load must supply the bean and updateBean must
     * run before the widget shows any content.
     */
    public ViewerWidget(Integer panelId) {
        super(panelId, "tab.viewer");
        containerType = ContainerType.TOP;
    }

    public ViewerWidget(Integer panelId, StrategyNewBean strategyBean) {
        super(panelId, "tab.viewer");

        // The bean must really be a VJFStrategyBean, or this cast throws ClassCastException.
        bean = (VJFStrategyBean) strategyBean;
        viewerToolbar = new ServiceSourceViewerToolbar(strategyBean);

        // In-memory source bytes take precedence, and the source file is opened only when the
        // bytes are null.
        if (strategyBean.getSourceAsBytes() != null) {
            editor = EditorFactory.getRegistry().openEditor(panelId, strategyBean.getSourceAsBytes(), null, null, ServiceSourceType.STRATEGY, "text/java"); 
        }else{
            editor = EditorFactory.getRegistry().openEditor(panelId, strategyBean.getSourceFile(), null, null, ServiceSourceType.STRATEGY, "text/java");
        }
        // The editor is made read-only because this widget only views the source.
        editor.setEditable(false);
        build();

        containerType = ContainerType.TOP;
    }

    /**
     * Rebuilds only the bean and the toolbar; the editor and content panel stay as they were until
     * updateBean runs.
     */
    public void load(Properties properties) {
        super.load(properties);
        bean = loadStrategyBean(properties);
        viewerToolbar = new ServiceSourceViewerToolbar(bean);
    }

    private void build() {
        // The editor must already be open here, and the bean's name becomes the tab title.
        setContentPanel(editor.getGUIComponent());
        setButtonsPanel(viewerToolbar);
        setTitle(this.bean.getName());
    }

    private void initEditor() {

        if (bean.getSourceAsBytes() != null) {
            editor = EditorFactory.getRegistry().openEditor(getPanelId(), bean.getSourceAsBytes(), null, null, ServiceSourceType.STRATEGY, "text/java"); 
        }else{
            editor = EditorFactory.getRegistry().openEditor(getPanelId(), bean.getSourceFile(), null, null, ServiceSourceType.STRATEGY, "text/java");
        }
        editor.setEditable(false);
    }

    /**
     * The stored id and component type are required. For example, "42" becomes 42L, but a missing
     * id makes Long.valueOf throw NumberFormatException, and a missing component type makes the
     * enum's valueOf throw. A missing full-access flag becomes false, the download time is set to
     * the moment of loading, and the bean id is set to the panel id.
     */
    private VJFStrategyBean loadStrategyBean(Properties properties) {
        VJFStrategyBean bean = new VJFStrategyBean();

        bean.setVjfId(Long.valueOf((String) properties.get(VJF_ID)));
        bean.setName((String) properties.get(VJF_NAME));
        bean.setDownloadDate(System.currentTimeMillis());
        bean.setId(getPanelId());
        bean.setReqFullAccess(Boolean.valueOf((String) properties.get(VJF_REQ_FULL_ACCESS)));
        bean.setComponentType(IDownloadableStrategy.ComponentType.valueOf((String) properties.get(VJF_COMPONENT_TYPE)));
        // A missing has-VFS entry falls back to "false" before it is parsed.
        bean.setHasVfs(Boolean.valueOf(StringUtils.defaultString(((String) properties.get(VJF_HAS_VFS)), "false")));

        return bean;
    }

    @Override
    public void localizeTitle() {
        
    }

    /**
     * Writes the same five keys that loadStrategyBean reads, so the bean and its component type
     * must not be null.
     */
    public void save(Properties properties) {
        super.save(properties);
        properties.put(VJF_ID, bean.getVjfId());
        properties.put(VJF_NAME, bean.getName());
        properties.put(VJF_REQ_FULL_ACCESS, bean.isReqFullAccess());
        properties.put(VJF_COMPONENT_TYPE, bean.getComponentType().toString());
        properties.put(VJF_HAS_VFS, bean.hasVfs());
    }

    public ServiceSourceViewerToolbar getViewerToolBar() {
        return viewerToolbar;
    }

    public VJFStrategyBean getBean() {
        return bean;
    }

    /**
     * Reopens the editor from the current bean and then rebuilds the panel, which is the step that
     * completes a widget restored through load.
     */
    public void updateBean() {
        initEditor();
        build();
    }

    @Override
    public void applyZoomMode() {
        super.applyZoomMode();
        titleVisualStrategyIcon = (ImageIcon) ImageFactory.getResizedIcon("titlebar_visual_strategy.png", ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, null);
        titleIndicatorIcon = (ImageIcon) ImageFactory.getResizedIcon("titlebar_indicator.png", ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, null);
        dockableHeader.setIconLabelIcon(getTitleImageIcon());
    }

    public void setDockableHeader(ClientDockableHeader dockableHeader) {
        this.dockableHeader = dockableHeader;
    }

    @Override
    public ImageIcon getTitleImageIcon() {
        if (bean != null) {
            if (bean.getComponentType() == IDownloadableStrategy.ComponentType.BLOCK_STRATEGY
                    || bean.getComponentType() == IDownloadableStrategy.ComponentType.BLOCK_OWN_STRATEGY) {
                return titleVisualStrategyIcon;
            } else if (bean.getComponentType() == IDownloadableStrategy.ComponentType.BLOCK_INDICATOR) {
                return titleIndicatorIcon;
            }
        }
        return super.getTitleImageIcon();
    }

    @Override
    public String getTitleImageName() {
        if (bean != null) {
            if (bean.getComponentType() == IDownloadableStrategy.ComponentType.BLOCK_STRATEGY
                    || bean.getComponentType() == IDownloadableStrategy.ComponentType.BLOCK_OWN_STRATEGY) {
                return "titlebar_visual_strategy.png";
            } else if (bean.getComponentType() == IDownloadableStrategy.ComponentType.BLOCK_INDICATOR) {
                return "titlebar_indicator.png";
            }
        }
        return super.getTitleImageName();
    }
}
