/*
 * Switches the news panel's center between the bare table panel and a vertical split pane that has
 * the table above a content panel. Whether content is hidden is read from which component holds
 * the BorderLayout center, so no separate flag needs to be kept in step. While the split pane is
 * detached, theme and zoom changes are pushed into it here.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.service.IAppearanceThemeManager;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.components.split.CommonSplitPane;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class FxNewsPanelComponentsManager implements IAppearanceThemeObservable {

    private final DowJonesNewsPanel newsPanel;
    private final CommonSplitPane newsDataSplitPane;
    private final NewsContentPanel newsContentPanel;
    private final BorderLayout parentLayout;

    public FxNewsPanelComponentsManager(DowJonesNewsPanel newsPanel) {
        this.newsPanel = newsPanel;
        this.newsContentPanel = new NewsContentPanel();
        this.newsDataSplitPane = new CommonSplitPane(JSplitPane.VERTICAL_SPLIT);
        newsDataSplitPane.setBottomComponent(newsContentPanel);
        // Weight 1 gives all extra height on resize to the top component, the table, so the
        // content panel keeps its size.
        newsDataSplitPane.setResizeWeight(1d);
        // The cast requires the news panel to already use a BorderLayout at construction time.
        parentLayout = (BorderLayout) newsPanel.getLayout();

        UICoreServiceProvider.getAppearanceThemeManager().addAppearanceThemeChangeListener(this);
    }

    public NewsContentPanel getNewsContentPanel() {
        return newsContentPanel;
    }

    public boolean isNewsContentHidden() {
        Component centerComponent = parentLayout.getLayoutComponent(BorderLayout.CENTER);
        return centerComponent == newsPanel.getTablePanel();
    }

    public void showNewsContent() {
        Component centerComponent = parentLayout.getLayoutComponent(BorderLayout.CENTER);
        if (centerComponent == newsPanel.getTablePanel()) {
            // A component has only one parent, so the table panel is taken out of the news panel
            // before it goes into the split pane, which then takes the center.
            newsPanel.remove(centerComponent);
            newsDataSplitPane.setTopComponent(centerComponent);
            newsPanel.add(newsDataSplitPane, BorderLayout.CENTER);
            newsPanel.revalidate();
            newsPanel.repaint();
        }
    }


    public void hideNewsContent() {
        Component centerComponent = parentLayout.getLayoutComponent(BorderLayout.CENTER);
        // Has no effect unless the split pane is in the center, so repeated calls change nothing.
        if (centerComponent == newsDataSplitPane) {
            JComponent tablePanel = newsPanel.getTablePanel();
            newsDataSplitPane.remove(tablePanel);
            newsPanel.remove(centerComponent);
            newsPanel.add(tablePanel, BorderLayout.CENTER);
            newsPanel.revalidate();
            newsPanel.repaint();
        }

    }

    public void applyNewTheme() {
        updateHiddenComponents(true);
    }

    public void applyZoomMode() {
        updateHiddenComponents(false);
    }

    /**
     * Acts only while content is hidden, when the split pane is not inside the news panel. When
     * updateTheme is true it runs a theme pass, otherwise a zoom pass, both over the container and
     * on the split pane itself.
     */
    private void updateHiddenComponents(boolean updateTheme) {
        if (isNewsContentHidden()) {
            IAppearanceThemeManager themeManager = UICoreServiceProvider.getAppearanceThemeManager();
            themeManager.processContainerRecursively(newsDataSplitPane, updateTheme, !updateTheme);
            if (updateTheme) {
                newsDataSplitPane.applyNewTheme();
            } else {
                newsDataSplitPane.applyZoomMode();
            }
        }
    }

}
