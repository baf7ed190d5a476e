/*
 * Builds and paints the tab header for a widget dockable: an optional icon, the title with an
 * optional suffix, and the widget's own undock and close buttons. init must run first; it copies
 * the widget's id, title, buttons and permissions, and chooses icon visibility by widget type.
 * render then rebuilds the row of child components from those flags plus the selected and
 * showButtons state. Setters that change visible content call render or resetPreferredSize so the
 * header size follows its content. The constructor registers the header with the appearance theme
 * manager, and a zoom change re-renders with struts scaled by the zoom ratio.
 */
package com.dalralix.dds2.greed.gui.docking.components;

import com.dalralix.dds2.greed.gui.component.widget.IWidget;
import com.dalralix.dds2.greed.gui.component.widget.chart.ChartWidget;
import com.dalralix.dds2.greed.gui.component.widget.editor.EditorWidget;
import com.dalralix.dds2.greed.gui.component.widget.instruments.InstrumentsWidget;
import com.dalralix.dds2.greed.gui.component.widget.messages.MessagesWidget;
import com.dalralix.dds2.greed.gui.component.widget.navigator.NavigatorWidget;
import com.dalralix.dds2.greed.gui.component.widget.orders.OrdersWidget;
import com.dalralix.dds2.greed.gui.component.widget.positions.PositionsWidget;
import com.dalralix.dds2.greed.gui.component.widget.summary.SummaryWidget;
import com.dalralix.dds2.greed.gui.component.widget.viewer.ViewerWidget;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.docking.framework.header.DefaultDockableHeader;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.components.label.CommonLabel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.UIManager;

import org.apache.commons.lang3.StringUtils;

public class ClientDockableHeader extends DefaultDockableHeader implements IAppearanceThemeObservable {

    private int panelId;
    private JButton closeTabButton;
    private JButton undockTabButton;
    private String title;
    private String titleSuffix;
    private JLabel iconLabel;
    private boolean showIcon;
    private boolean showTitle;
    private boolean showUndockButton;
    private boolean showCloseButton;
    private boolean selected;
    private boolean showButtons = true;

    public ClientDockableHeader() {
        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);
    }

    /**
     * Call this before render, setTitle or any label setter, because it creates titleLabel and
     * iconLabel and captures the button instances render adds. The widget supplies those buttons,
     * so the header only lays them out.
     */
    public void init(IWidget widget) {
        this.panelId = widget.getPanelId();
        this.showUndockButton = widget.isUndockAllowed();
        this.showCloseButton = widget.isCloseAllowed();
        this.title = widget.getTitle();
        this.closeTabButton = widget.getCloseWidgetButton();
        this.undockTabButton = widget.getUndockWidgetButton();

        setOpaque(false);

        // Title label
        titleLabel = new CommonLabel();
        ((CommonLabel) titleLabel).setLafPropertyForeground("CommonTabbedPane.foreground");

        // Icon label
        iconLabel = new CommonLabel();
        // Chart, editor and viewer widgets show their title icon. The listed table-style widgets
        // and every other type show the title only. All branches set showTitle to true.
        if (widget instanceof ChartWidget) {
            showIcon = true;
            showTitle = true;
            setIconLabelIcon(widget.getTitleImageIcon());
        } else if (widget instanceof MessagesWidget || widget instanceof OrdersWidget || widget instanceof SummaryWidget
                || widget instanceof PositionsWidget || widget instanceof NavigatorWidget || widget instanceof InstrumentsWidget) {
            showIcon = false;
            showTitle = true;
        } else if (widget instanceof EditorWidget) {
            showIcon = true;
            showTitle = true;
            EditorWidget editorWidget = (EditorWidget) widget;
            setIconLabelIcon(editorWidget.getTitleImageIcon());
        } else if (widget instanceof ViewerWidget) {
            showIcon = true;
            showTitle = true;
            ViewerWidget viewerWidget = (ViewerWidget) widget;
            setIconLabelIcon(viewerWidget.getTitleImageIcon());
        } else {
            showIcon = false;
            showTitle = true;
        }
    }

    /**
     * Discards all children and rebuilds the row from left to right: icon, title, undock button,
     * close button, then a trailing 5-pixel strut. The icon and both buttons are added only when
     * their flag is set and either showButtons is true or the header is selected, so an unselected
     * tab can hide them.
     */
    public void render() {
        removeAll();
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
        setOpaque(false);
        if (showIcon && (showButtons || isSelected())) {
            add(Box.createHorizontalStrut(10));
            add(iconLabel);
            iconLabel.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
        }
        if (showTitle) {
            add(Box.createHorizontalStrut(10));
            add(titleLabel);
            titleLabel.setBorder(BorderFactory.createEmptyBorder(4, 3, 3, 3));
            add(Box.createHorizontalStrut(7));
            // defaultString turns a null suffix into an empty string, so a header without a suffix
            // shows only the title.
            titleLabel.setText(this.title + StringUtils.defaultString(titleSuffix));
        }

        // skipping action buttons unless buttons are shown or the dockable is selected
        if (showUndockButton && (showButtons || isSelected())) {
            undockTabButton.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
            add(undockTabButton);
        }
        if (showCloseButton && (showButtons || isSelected())) {
            closeTabButton.setBorder(BorderFactory.createEmptyBorder(1, 0, 0, 0));
            add(closeTabButton);
        }
        add(Box.createHorizontalStrut(5));

        // The vertical strut sets the header height: 27 pixels times the zoom ratio when selected,
        // 25 otherwise, truncated to int. For example, a ratio of 1.5 gives 40 and 37.
        float ratio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
        if (isSelected()) {
            add(Box.createVerticalStrut((int) (27 * ratio)));
        } else {
            add(Box.createVerticalStrut((int) (25 * ratio)));
        }
        // Recomputes sizes from the new children so the tab container sees the changed width.
        resetPreferredSize();
    }

    public int getPanelId() {
        return panelId;
    }

    public void setPanelId(int panelId) {
        this.panelId = panelId;
    }

    public void setTitle(String title) {
        // Returns early when the title is unchanged, which avoids relabeling and resizing.
        // Otherwise the stored suffix stays appended.
        if (ObjectUtils.isEqual(this.title, title)) {
            return;
        }

        this.title = title;
        titleLabel.setText(title + StringUtils.defaultString(titleSuffix));
        resetPreferredSize();
    }

    public String getTitle() {
        return title;
    }

    /**
     * Replaces the previous suffix rather than appending to it. The stored value is reused by
     * render and setTitle.
     */
    public void addTitleSuffix(String suffix) {
        titleSuffix = suffix;
        titleLabel.setText(this.title + suffix);
        resetPreferredSize();
    }

    public void setCloseButtonEnabled(boolean isEnabled) {
        closeTabButton.setEnabled(isEnabled);
    }
    
    /**
     * Clicks the widget's close button only when closing is allowed and the button is enabled.
     * Otherwise it sounds the system beep.
     */
    @Override
    public void doCloseAction() {
        if (showCloseButton && closeTabButton.isEnabled()) {
            closeTabButton.doClick();
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    /**
     * Selection changes the header height and button visibility, so the whole row is rebuilt.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
        render();
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    /**
     * Skips the rebuild when the value does not change.
     */
    public void setShowButtons(boolean showButtons) {
        if (this.showButtons == showButtons) {
            return;
        }
        this.showButtons = showButtons;
        render();
    }

    // title background fill
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        // Selected tabs fill with the tab background key and unselected tabs with the unselected
        // background key.
        if (isSelected()) {
            IWidget widget = (IWidget) getDockable().getContent();
            if (widget.isActive()) {
                g2d.setColor(UIManager.getColor("CommonTabbedPane.background"));
            } else {
                g2d.setColor(UIManager.getColor("CommonTabbedPane.background"));
            }
        } else {
            g2d.setColor(UIManager.getColor("CommonTabbedPane.unselectedBackground"));
        }
        // The fill starts 2 pixels down and ends 1 pixel above the bottom, because the height is
        // reduced by 3.
        g2d.fillRect(0, 2, getWidth() + 5, getHeight() - 3);
    }

    public void applyNewTheme() {
    }

    public void applyZoomMode() {
        render();
    }

    /**
     * Fetches a cached font with the same name and size but the requested style. Does nothing when
     * the boldness already matches.
     */
    public void setTitleLabelFontBold(boolean bold) {
        Font currFont = titleLabel.getFont();
        if (currFont.isBold() == bold) {
            return;
        }

        titleLabel.setFont(UICoreServiceProvider.getAppearanceThemeManager().getCachedFont(currFont.getName(), bold ? Font.BOLD : Font.PLAIN, currFont.getSize()));
        resetPreferredSize();
    }

    /**
     * Compares the resolved color with the current foreground first. If they differ, the label is
     * given the look-and-feel key rather than the color itself.
     */
    public void setTitleLabelForeground(String lafPropertyColor) {
        Color color = UIManager.getColor(lafPropertyColor);
        if (ObjectUtils.isEqual(titleLabel.getForeground(), color)) {
            return;
        }
        ((CommonLabel) titleLabel).setLafPropertyForeground(lafPropertyColor);
    }

    /**
     * Skips an identical icon. Any other icon can change the label width, so the sizes are
     * recomputed.
     */
    public void setIconLabelIcon(Icon icon) {
        if (ObjectUtils.isEqual(iconLabel.getIcon(), icon)) {
            return;
        }
        iconLabel.setIcon(icon);
        resetPreferredSize();
    }

    /**
     * These two setters only store the flag; the change becomes visible after the next render.
     */
    public void setShowUndockButton(boolean showUndockButton) {
        this.showUndockButton = showUndockButton;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    /**
     * Once init has created the title label, the component name is the label's current text,
     * including any suffix. Before that, the inherited name applies.
     */
    @Override
    public String getName() {
        if (titleLabel == null) {
            return super.getName();
        } else {
            return titleLabel.getText();
        }
    }

    /**
     * Takes the preferred and minimum sizes from the current layout. It then invalidates a
     * BoxLayout so its cached size requirements are recomputed on the next layout pass.
     */
    private void resetPreferredSize() {
        // updating preferred size
        setPreferredSize(getLayout().preferredLayoutSize(this));
        setMinimumSize(getLayout().minimumLayoutSize(this));
        if (getLayout() instanceof BoxLayout) {
            ((BoxLayout) getLayout()).invalidateLayout(this);
        }
    }

    public ClientDockable getDockable() {
        return (ClientDockable) super.getDockable();
    }
    
    /**
     * When buttons are hidden and the tab is unselected, the widths of the hidden icon (plus its
     * 10-pixel strut) and of the hidden buttons are added back. For example, preferred width 120
     * with a 16-pixel icon and 18-pixel undock and close buttons gives 120 + 26 + 18 + 18 = 182.
     */
    @Override
    public Dimension getMaximumSize() {
        Dimension d = super.getPreferredSize();
        if (!showButtons && !isSelected()) {
            int iconW = showIcon ? iconLabel.getPreferredSize().width + 10 : 0;
            int undockButtonW = showUndockButton ? undockTabButton.getPreferredSize().width : 0;
            int closeButtonW = showCloseButton ? closeTabButton.getPreferredSize().width : 0;
            d.width += iconW + undockButtonW + closeButtonW;
        }
        return d;
    }
}
