/*
 * Renders workspace tree rows by picking an icon and a text colour for each node, around the
 * superclass's own cell setup. The render method first calls setIcons, which branches on the
 * node's class to helpers that choose icons and, for strategies and plugins, set a run-state mode
 * on them. It then lets the superclass build the label, applies the theme font and replaces the
 * foreground for unselected indicator and drawing rows. The icons and the drawing-type map are
 * static and shared by every renderer. The colour icon and the font belong to each instance, and
 * applyZoomMode reloads the font.
 */
package com.dalralix.dds2.greed.gui.component.tree;

import com.dalralix.api.IChart;
import com.dalralix.api.chart.IChartTheme;
import com.dalralix.api.impl.IndicatorWrapper;
import com.dalralix.charts.main.DDSChartsControllerImpl;
import com.dalralix.dds2.greed.agent.strategy.bean.JStoreRemoteStrategyBean;
import com.dalralix.dds2.greed.agent.strategy.bean.VJFStrategyBean;
import com.dalralix.dds2.greed.gui.component.tree.nodes.ChartTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.CustIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.DrawingTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.DukaIndTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.IndicatorTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.PluginTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.SecondaryInstrumentTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.StrategyTreeNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.VJFStrategyNode;
import com.dalralix.dds2.greed.gui.component.tree.nodes.WorkspaceTreeNode;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.tree.CommonTreeCellRenderer;
import com.dalralix.ui.laf.ResizableIcon;
import com.dalralix.util.ColorUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.UIManager;

/**
 * Cell renderer for workspace tree
 */
class WorkspaceTreeCellRenderer extends CommonTreeCellRenderer {

    /**
     * Suffix tested against a remote strategy's version name to choose the source or binary
     * strategy icon.
     */
    private static final String JAVA_EXT = ".java";
    /**
     * Maps each drawing type to its icon; filled once by the static initializer, and a type
     * missing from it gives a null icon.
     */
    private static final Map<IChart.Type, Icon> drawingIcon = new HashMap<>();

    /**
     * Built lazily by the first secondary-instrument row and only recoloured afterwards, so one
     * object serves all such rows.
     */
    private ColorIcon instrumentColorIcon;

    /**
     * Plain icons with no state, unlike the WorkspaceTreeIcon constants below, which carry a
     * mutable mode.
     */
    private static final Icon CHART_NODE_ICON = new ResizableIcon("titlebar_chart.png");
    private static final Icon INDICATOR_BINARY_ICON = new ResizableIcon("tree_indicator_binary.png");
    private static final Icon INDICATOR_SOURCE_ICON = new ResizableIcon("tree_indicator_source_java.png");

    /**
     * Static, so a mode set here is seen by every node that uses the same icon until the next
     * render sets it again.
     */
    private static final WorkspaceTreeIcon STRATEGY_SOURCE_ICON = new WorkspaceTreeIcon("tree_strategy_source_java.png");
    private static final WorkspaceTreeIcon STRATEGY_BINARY_ICON = new WorkspaceTreeIcon("tree_strategy_binary.png");
    private static final WorkspaceTreeIcon PLUGIN_INACTIVE_ICON = new WorkspaceTreeIcon("tree_instrument_inactive.png");
    private static final WorkspaceTreeIcon PLUGIN_ACTIVE_ICON = new WorkspaceTreeIcon("tree_instrument_active.png");
    private static final WorkspaceTreeIcon VF_STRATEGY_ICON = new WorkspaceTreeIcon("tree_vf_strategy.png");
    private static final WorkspaceTreeIcon VF_PRODUCT_ICON = new WorkspaceTreeIcon("titlebar_visual_strategy.png");

    /**
     * Applied to every cell; read from the appearance theme manager in the constructor and again
     * after a zoom change.
     */
    private Font regularFont;

    public WorkspaceTreeCellRenderer() {
        decorateFonts();
    }
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, 
            boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        
        // Icons are chosen before the superclass call so that call sees them.
        setIcons(value, expanded);
        Component component = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        component.setFont(regularFont);
        
        // The background passed on for the drawing-colour visibility check is the component's own
        // if set, otherwise the selection colour for selected rows, otherwise the tree's
        // background.
        if (component.getBackground() != null) {
            component.setForeground(getForeground(component.getBackground(), component.getForeground(), value, selected));
        } else if (selected) {
            component.setForeground(getForeground(getBackgroundSelectionColor(), component.getForeground(), value, selected));
        } else {
            component.setForeground(getForeground(tree.getBackground(), component.getForeground(), value, selected));
        }

        return component;
    }

    /**
     * Selected rows and null values keep the given foreground. An indicator row takes its output
     * colour only when there is exactly one; with two outputs, for example, the default stays. A
     * drawing row takes its colour only when ColorUtils.isVisible accepts it against the
     * background; the indicator colour has no such check.
     */
    private Color getForeground(Color background, Color foreground, Object value, boolean selected) {
        if (value != null) {
            if (value instanceof IndicatorTreeNode && !selected) {
                IndicatorWrapper indicator = ((IndicatorTreeNode) value).getIndicator();
                Color[] colors = indicator.getOutputColors();
                if (colors != null && colors.length == 1) {
                    return colors[0];
                }
            }
            if (value instanceof DrawingTreeNode && !selected) {
                Color drawingColor = ((DrawingTreeNode) value).getDrawing().getColor();
                if (ColorUtils.isVisible(drawingColor, background)) {
                    return drawingColor;
                }
            }
        }
        return foreground;
    }
    
    /**
     * Values that are not WorkspaceTreeNode return at once and leave the icons set by the previous
     * render unchanged.
     */
    private void setIcons(Object value, boolean expanded) {
        
        if (!(value instanceof WorkspaceTreeNode)) return;
        
        WorkspaceTreeNode node = (WorkspaceTreeNode) value;
        
        if (node instanceof ChartTreeNode) {
            setAllIcons(CHART_NODE_ICON);
        } else if (node instanceof PluginTreeNode) {
            setPluginTreeNodeIcons((PluginTreeNode) node);
        } else if (node instanceof StrategyTreeNode) {
            setStrategyTreeNodeIcons((StrategyTreeNode)node);
        } else if (node instanceof IndicatorTreeNode) {
            setAllIcons(INDICATOR_BINARY_ICON);
        } else if (node instanceof DukaIndTreeNode || node instanceof CustIndTreeNode) { 
            setAllIcons(INDICATOR_SOURCE_ICON);
        } else if (node instanceof DrawingTreeNode) {
            // A type missing from the map yields null, which is passed to setAllIcons as is.
            Icon icon = drawingIcon.get(((DrawingTreeNode) node).getDrawing().getType());
            setAllIcons(icon);
        } else if (node instanceof SecondaryInstrumentTreeNode) {
            setSecondaryInstrumentIcons((SecondaryInstrumentTreeNode) node); 
        } else {
            setDefaultIcons();
        }
    }

    /**
     * The Fibonacci-style types share one image file but each gets its own icon object.
     */
    private static void initDrawingIcons() {
        drawingIcon.put(IChart.Type.OHLC_INFORMER, new ResizableIcon("toolbar_ohlc.png"));
        drawingIcon.put(IChart.Type.PERCENT, new ResizableIcon("drawing_line_percent.png"));
        drawingIcon.put(IChart.Type.CHANNEL, new ResizableIcon("drawing_line_parallel.png"));
        drawingIcon.put(IChart.Type.POLY_LINE, new ResizableIcon("drawing_line_poly.png"));
        drawingIcon.put(IChart.Type.SHORT_LINE, new ResizableIcon("drawing_line_short.png"));
        drawingIcon.put(IChart.Type.LONG_LINE, new ResizableIcon("drawing_line_long.png"));
        drawingIcon.put(IChart.Type.RAY_LINE, new ResizableIcon("drawing_line_ray.png"));
        drawingIcon.put(IChart.Type.RECTANGLE, new ResizableIcon("drawing_rectangle.png"));
        drawingIcon.put(IChart.Type.TRIANGLE, new ResizableIcon("drawing_triangle.png"));
        drawingIcon.put(IChart.Type.ELLIPSE, new ResizableIcon("drawing_ellipse.png"));
        drawingIcon.put(IChart.Type.SIGNAL_UP, new ResizableIcon("drawing_arrow_up.png"));
        drawingIcon.put(IChart.Type.SIGNAL_DOWN, new ResizableIcon("drawing_arrow_down.png"));
        drawingIcon.put(IChart.Type.HLINE, new ResizableIcon("drawing_line_horizontal.png"));
        drawingIcon.put(IChart.Type.VLINE, new ResizableIcon("drawing_line_vertical.png"));
        drawingIcon.put(IChart.Type.TEXT, new ResizableIcon("drawing_text.png"));
        drawingIcon.put(IChart.Type.CYCLES, new ResizableIcon("drawing_periods.png"));
        drawingIcon.put(IChart.Type.TIMEMARKER, new ResizableIcon("toolbar_timemarker.png"));
        drawingIcon.put(IChart.Type.PRICEMARKER, new ResizableIcon("toolbar_pricemarker.png"));
        drawingIcon.put(IChart.Type.FIBO, new ResizableIcon("drawing_fibo.png"));
        drawingIcon.put(IChart.Type.EXPANSION, new ResizableIcon("drawing_fibo.png"));
        drawingIcon.put(IChart.Type.FIBOARC, new ResizableIcon("drawing_fibo.png"));
        drawingIcon.put(IChart.Type.FIBOFAN, new ResizableIcon("drawing_fibo.png"));
        drawingIcon.put(IChart.Type.FIBOTIMES, new ResizableIcon("drawing_fibo.png"));
        drawingIcon.put(IChart.Type.GANNGRID, new ResizableIcon("drawing_fibo_periods.png"));
        drawingIcon.put(IChart.Type.GANNFAN, new ResizableIcon("drawing_fibo_angle.png"));
        drawingIcon.put(IChart.Type.PITCHFORK, new ResizableIcon("drawing_fibo_pitchfork.png"));

    }

    static {
        // Runs once at class load, so the map is full before any renderer is created.
        initDrawingIcons();
    }

    /**
     * The parent must be a ChartTreeNode, or the cast throws ClassCastException. Index 1 to 4
     * selects the second to fifth instrument colour; for example, idx 2 gives THIRD_INSTRUMENT.
     * Any other index throws IllegalStateException.
     */
    private void setSecondaryInstrumentIcons(SecondaryInstrumentTreeNode node) {
        int chartId = ((ChartTreeNode) node.getParent()).getChartId();
        IChartTheme theme = DDSChartsControllerImpl.getInstance().getTheme(chartId);
        IChartTheme.ColoredElement el;
        switch (node.getIdx()) {
            case 1:
                el = IChartTheme.ColoredElement.SECOND_INSTRUMENT;
                break;
            case 2:
                el = IChartTheme.ColoredElement.THIRD_INSTRUMENT;
                break;
            case 3:
                el = IChartTheme.ColoredElement.FOURTH_INSTRUMENT;
                break;
            case 4:
                el = IChartTheme.ColoredElement.FIFTH_INSTRUMENT;
                break;
            
            default:
                //this should never happen
                throw new IllegalStateException("Illegal secondary instrument index: " + node.getIdx());
        }
        // With no theme for the chart, the label default foreground from UIManager is used.
        Color color = theme == null ? UIManager.getColor("CommonLabel.defaultForeground") : theme.getColor(el);
        if (instrumentColorIcon == null) {
            // The side is 12 scaled by the zoom ratio and truncated; for example, ratio 1.5 gives
            // 18 pixels. It is set only at creation, and later calls change only the colour.
            float ratio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
            instrumentColorIcon = new ColorIcon(color, (int)(12*ratio));
        } else {
            instrumentColorIcon.setColor(color);
        }
        
        setAllIcons(instrumentColorIcon);
    }

    /**
     * Picks the image from the bean type or the node type, then sets the run-state mode on that
     * shared icon.
     */
    private void setStrategyTreeNodeIcons(StrategyTreeNode strategyTreeNode) {
        WorkspaceTreeIcon icon;

        // The casts through Object let the instanceof test and cast compile whatever type
        // getBean() declares.
        if ((Object) strategyTreeNode.getBean() instanceof JStoreRemoteStrategyBean) {
            JStoreRemoteStrategyBean jstoreRemoteStrategyBean = (JStoreRemoteStrategyBean) (Object) strategyTreeNode.getBean();
            if (jstoreRemoteStrategyBean.getRemoteVersion().getName().endsWith(JAVA_EXT)) {
                icon = STRATEGY_SOURCE_ICON;
            } else {
                icon = STRATEGY_BINARY_ICON;
            }
        } else if (strategyTreeNode instanceof VJFStrategyNode) {
            // User-made visual strategies get one icon; all other VJF beans get the product icon.
            if (((VJFStrategyBean) strategyTreeNode.getBean()).isUserStrategy()) {
                icon = VF_STRATEGY_ICON;
            } else {
                icon = VF_PRODUCT_ICON;
            }
        } else {
            // Plain strategies show the binary icon when not editable and the source icon when
            // editable.
            if (!strategyTreeNode.isEditable()) {
                icon = STRATEGY_BINARY_ICON;
            } else {
                icon = STRATEGY_SOURCE_ICON;
            }
        }
        
        // Initializing outranks running remotely, which outranks running locally. The null branch
        // clears a mode left on the shared icon by an earlier row.
        if (strategyTreeNode.isInitializing()) {
            icon.setMode(WorkspaceTreeIcon.TreeIconMode.INITIALIZING);
        } else  if (strategyTreeNode.isRunningRemotely()) {
            icon.setMode(WorkspaceTreeIcon.TreeIconMode.RUNNING_REMOTELY);
        } else if (strategyTreeNode.isRunning()) {
            icon.setMode(WorkspaceTreeIcon.TreeIconMode.RUNNING_LOCALLY);
        } else {
            icon.setMode(null);
        }

        setAllIcons(icon);
    }

    /**
     * Starts from the inactive icon, which gets an INITIALIZING mode while the plugin initializes
     * and a cleared mode when it is idle. A running plugin switches to the active icon, whose mode
     * is left as it is.
     */
    private void setPluginTreeNodeIcons(PluginTreeNode strategyTreeNode) {

        WorkspaceTreeIcon icon;
        icon = PLUGIN_INACTIVE_ICON;

        if (strategyTreeNode.isInitializing()) {
            icon.setMode(WorkspaceTreeIcon.TreeIconMode.INITIALIZING);
        } else if (strategyTreeNode.isRunning()) {
            icon = PLUGIN_ACTIVE_ICON;
        } else {
            icon.setMode(null);
        }

        setAllIcons(icon);
    }

    private void decorateFonts() {
        // Looked up by key on every call, so a call after a zoom change picks up whatever the
        // theme manager now returns.
        regularFont = UICoreServiceProvider.getAppearanceThemeManager()
                    .getFont("CommonList.font");

    }

    @Override
    public void applyZoomMode() {
        // The superclass's zoom handling runs first, then the font is reloaded.
        super.applyZoomMode();
        decorateFonts();
    }

    /**
     * Square icon of one solid colour, sized in pixels; the colour can be changed so a single
     * instance can be reused.
     */
    private class ColorIcon implements Icon {

        protected Color color;
        protected int size;

        ColorIcon(Color color, int size) {
            this.color = color;
            this.size = size;
        }

        @Override
        public int getIconHeight() {
            return size;
        }

        @Override
        public int getIconWidth() {
            return size;
        }

        @Override
        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Fills the whole size-by-size square at the given origin with the current colour,
            // with no border.
            g.setColor(color);
            g.fillRect(x, y, size, size);
        }
        
        public void setColor(Color color){
            this.color = color;
        }
    }
}
