/*
 * Rewrites each stored widget class id from an old panel name to a newer widget name. patchWidgets
 * walks each frame's widget section. For each widget it looks for the entry whose Key is
 * "<widgetName>.class", the form 01to02 writes, and for the "id" entry. getWidgetName maps that
 * pair to a new id made from a widget class's simple name plus ".ID". A widget whose pair maps to
 * nothing is deleted; otherwise only its class entry's Value is replaced in place. patch returns
 * 0.3 after this, whether or not a BackingStoreException was logged.
 */
package com.dalralix.dds2.greed.gui.settings.patcher;

import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.component.widget.alerter.AlerterWidget;
import com.dalralix.dds2.greed.gui.component.widget.calendar.CalendarWidget;
import com.dalralix.dds2.greed.gui.component.widget.chart.ChartWidget;
import com.dalralix.dds2.greed.gui.component.widget.editor.EditorWidget;
import com.dalralix.dds2.greed.gui.component.widget.messages.MessagesWidget;
import com.dalralix.dds2.greed.gui.component.widget.news.NewsWidget;
import com.dalralix.dds2.greed.gui.component.widget.orders.OrdersWidget;
import com.dalralix.dds2.greed.gui.component.widget.plugin.PluginWidget;
import com.dalralix.dds2.greed.gui.component.widget.positions.PositionsWidget;
import com.dalralix.dds2.greed.gui.component.widget.remotestorage.RemoteStorageWidget;
import com.dalralix.dds2.greed.gui.component.widget.strategies.StrategiesWidget;
import com.dalralix.dds2.greed.gui.component.widget.summary.SummaryWidget;
import com.dalralix.dds2.greed.gui.component.widget.tester.HistoricalTesterWidget;
import com.dalralix.dds2.greed.gui.component.widget.viewer.ViewerWidget;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WorkspaceSettingsPatcherExecutor_02to03 implements IPatcherExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkspaceSettingsPatcherExecutor_02to03.class);

    @Override
    public double patch(PreferencesStorage preferencesStorage) {
        try {
            patchWidgets();
        } catch (BackingStoreException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
        }
        return 0.3d;
    }

    private void patchWidgets() throws BackingStoreException {
        final Preferences frameSettingsPreferences = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS);
        final String[] framesNames = frameSettingsPreferences.childrenNames();
        for (String frameName : framesNames) {
            final Preferences widgetsNode = frameSettingsPreferences.node(frameName).node(SettingsNode.WIDGET_SECTION.getTagTitle());
            final String[] widgetsNames = widgetsNode.childrenNames();
            for (String widgetName : widgetsNames) {
                // The widget node is named by its UUID, so this is the "<uuid>.class" key written
                // by fillWidget in 01to02.
                final String widgetNameClass = widgetName + ".class";
                final Preferences widgetNode = widgetsNode.node(widgetName);
                final String[] entryNames = widgetNode.childrenNames();
                String value = null;
                String valueEntryName = null;
                String idS = null;
                // Scans the entries in whatever order childrenNames gives. It stops early once
                // both the class value and the id have been found.
                for (String entryName : entryNames) {
                    final Preferences entryNode = widgetNode.node(entryName);
                    final String key = entryNode.get("Key", null);
                    if (widgetNameClass.equals(key)) {
                        valueEntryName = entryName;
                        value = entryNode.get("Value", null);
                    } else if ("id".equals(key)) {
                        idS = entryNode.get("Value", null);
                    }
                    if (value != null && idS != null) {
                        break;
                    }
                }
                // If no class entry was found, value stays null and no equals check in
                // getWidgetName matches. The result is null, so the widget is removed and
                // valueEntryName is never used.
                final String newValue = getWidgetName(value, idS);
                if (newValue == null) {
                    // Removes the widget node together with all of its Entry_N children.
                    widgetNode.removeNode();
                } else {
                    final Preferences entryNode = widgetNode.node(valueEntryName);
                    entryNode.put("Value", newValue);
                }
            }
        }
    }

    /**
     * Each PANEL/WIDGET pair maps an old stored value to its replacement. The new values come from
     * getSimpleName, so renaming a widget class changes the value written.
     */
    private static final String EDITOR_PANEL = "ServiceSourceEditorPanel.ID";
    private static final String EDITOR_WIDGET = EditorWidget.class.getSimpleName() + ".ID";

    private static final String VIEWER_PANEL = "ServiceSourceViewerPanel.ID";
    private static final String VIEWER_WIDGET = ViewerWidget.class.getSimpleName() + ".ID";

    private static final String CHART_PANEL = "ChartPanel.ID";
    private static final String CHART_WIDGET = ChartWidget.class.getSimpleName() + ".ID";

    private static final String MAIN_TAB_PANEL = "MainCustomTab.ID";
    private static final String MAIN_TAB_WIDGET = PluginWidget.class.getSimpleName() + ".ID";

    private static final String NEWS_PANEL = "BottomPanelWithoutProfitLossLabelForNews.ID";
    private static final String NEWS_WIDGET = NewsWidget.class.getSimpleName() + ".ID";

    /**
     * This panel name was shared by several widgets. Its numeric id decides whether it becomes
     * Orders, Summary or Positions.
     */
    private static final String FIXED_PANEL = "BottomPanelWithProfitLossLabel.ID";

    private static final String ORDERS_WIDGET = OrdersWidget.class.getSimpleName() + ".ID";
    private static final String SUMMARY_WIDGET = SummaryWidget.class.getSimpleName() + ".ID";
    private static final String POSITIONS_WIDGET = PositionsWidget.class.getSimpleName() + ".ID";

    private static final String MESSAGES_PANEL = "BottomPanelForMessages.ID";
    private static final String MESSAGES_WIDGET = MessagesWidget.class.getSimpleName() + ".ID";

    /**
     * This is the default name 01to02 gave to any id it did not list. Only the ids in the switch
     * below survive.
     */
    private static final String OTHER_PANELS = "BottomPanelWithoutProfitLossLabel.ID";

    private static final String ALERTER_WIDGET = AlerterWidget.class.getSimpleName() + ".ID";
    private static final String CALENDAR_WIDGET = CalendarWidget.class.getSimpleName() + ".ID";
    private static final String REMOTE_STORAGE_WIDGET = RemoteStorageWidget.class.getSimpleName() + ".ID";
    private static final String STRATEGIES_WIDGET = StrategiesWidget.class.getSimpleName() + ".ID";
    private static final String HISTORICAL_TESTER_WIDGET = HistoricalTesterWidget.class.getSimpleName() + ".ID";

    /**
     * Plain panel names map directly. The three shared names also parse the widget id. For
     * example, "BottomPanelWithProfitLossLabel.ID" with id "2" gives OrdersWidget's id, while
     * "BottomPanelWithoutProfitLossLabel.ID" with id "8" matches no case and returns null. For
     * those shared names, a missing or non-numeric id makes Integer.valueOf throw
     * NumberFormatException, which patch does not catch.
     */
    private String getWidgetName(String oldWidgetNameID, String widgetIdS) {
        if (EDITOR_PANEL.equals(oldWidgetNameID)) {
            return EDITOR_WIDGET;
        } else if (VIEWER_PANEL.equals(oldWidgetNameID)) {
            return VIEWER_WIDGET;
        } else if (CHART_PANEL.equals(oldWidgetNameID)) {
            return CHART_WIDGET;
        } else if (MAIN_TAB_PANEL.equals(oldWidgetNameID)) {
            return MAIN_TAB_WIDGET;
        } else if (NEWS_PANEL.equals(oldWidgetNameID)) {
            return NEWS_WIDGET;
        } else if (FIXED_PANEL.equals(oldWidgetNameID)) {
            final int widgetId = Integer.valueOf(widgetIdS);
            if (2 == widgetId) {
                return ORDERS_WIDGET;
            } else if (0 == widgetId) {
                return SUMMARY_WIDGET;
            } else if (1 == widgetId) {
                return POSITIONS_WIDGET;
            }
        } else if (MESSAGES_PANEL.equals(oldWidgetNameID)) {
            // Only id 3 maps to the messages widget. Any other id falls through to null.
            final int widgetId = Integer.valueOf(widgetIdS);
            if (3 == widgetId) {
                return MESSAGES_WIDGET;
            }
        } else if (OTHER_PANELS.equals(oldWidgetNameID)) {
            final int widgetId = Integer.valueOf(widgetIdS);
            // Ids 9, 7, 10001, 5 and 4 are the only ones kept; anything else drops to null.
            switch (widgetId) {
                case 9:
                    return ALERTER_WIDGET;
                case 7:
                    return CALENDAR_WIDGET;
                case 10001:
                    return REMOTE_STORAGE_WIDGET;
                case 5:
                    return STRATEGIES_WIDGET;
                case 4:
                    return HISTORICAL_TESTER_WIDGET;
            }
        }
        // null tells patchWidgets to delete the widget.
        return null;
    }

}
