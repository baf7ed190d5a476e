/*
 * Migrates stored workspace preferences in two steps. First it adds a Kagi period entry with
 * turnaround amount 1 to the common period settings, unless one already exists. Then it deletes
 * the "color" key from OHLC informer drawings of version 1 or more on each chart. patch runs both
 * steps in one try block, so a BackingStoreException from the Kagi step skips the color step. The
 * exception is only logged, and 0.6 is returned either way. The other two private methods work on
 * the same preference tree: one moves frame settings under a "JForex" child, and the other drops
 * indicator color nodes.
 */
package com.dalralix.dds2.greed.gui.settings.patcher;

import com.dalralix.api.DataType;
import com.dalralix.api.IChart;
import com.dalralix.api.Unit;
import com.dalralix.dds2.greed.gui.SettingsNode;
import com.dalralix.dds2.greed.gui.settings.MainPreferenceNodes;
import com.dalralix.dds2.greed.gui.settings.PreferenceUtils;
import com.dalralix.dds2.greed.gui.settings.PreferencesStorage;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 00.04 -- 00.06 migration - adds a Kagi period setting with turnaround amount 1 and removes OHLC informer colors
 */
public class WorkspaceSettingsPatcherExecutor_04to06 implements IPatcherExecutor {

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkspaceSettingsPatcherExecutor_04to06.class);

    @Override
    public double patch(PreferencesStorage preferencesStorage) {
        try {
            addKagi1Pip();
            removeOhlcColor();
        } catch (BackingStoreException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
        }
        return 0.6;
    }
    
    /**
     * Pushes frame settings one level down. Each child except "JForex" is deep-copied into a
     * same-named child of the "JForex" node, then cleared and removed. Finally each key of the
     * frame-settings node is copied onto "JForex" but is not removed from the parent.
     * node("JForex") creates the target if it is absent.
     */
    private void frameSettingsLevelDown() throws BackingStoreException {
        Preferences frameSettingsNode = PreferenceUtils.getNode(SettingsNode.FRAME_SETTINGS);
        Preferences targetNode = frameSettingsNode.node("JForex");
        for (String childName : frameSettingsNode.childrenNames()) {
            if(!childName.equals("JForex")){
                Preferences childNode = frameSettingsNode.node(childName);
                Preferences targetChildNode = targetNode.node(childName);
                PreferencesStorage.deepCopy(childNode, targetChildNode);

                PreferenceUtils.clearNode(childNode);
                childNode.removeNode();
            }
        }
        for (String key : frameSettingsNode.keys()) {
            String value = frameSettingsNode.get(key, null);
            targetNode.put(key, value);
        }
    }
    
    /**
     * Only drawings whose stored version is 1 or more are examined; a missing version reads as 0,
     * and that drawing is left as is. The type string is turned into IChart.Type by valueOf, so it
     * has to match a constant name exactly.
     */
    private void removeOhlcColor() throws BackingStoreException {
        Preferences chartsNode = PreferenceUtils.getNode(SettingsNode.CHARTS);
        String[] chartIds = chartsNode.childrenNames();
        for (String chartId : chartIds) {
            Preferences chartNode = chartsNode.node(chartId);
            Preferences drawingsNode = chartNode.node("drawings");
            String[] drawingIds = drawingsNode.childrenNames();
            for (String drawingId : drawingIds) {
                Preferences drawingNode = drawingsNode.node(drawingId);
                int version = drawingNode.getInt("version", 0);
                if(version >= 1){
                    IChart.Type type = IChart.Type.valueOf(drawingNode.get("type", null));
                    if (type == IChart.Type.OHLC_INFORMER) {
                        drawingNode.remove("color");
                    }
                }
            }
        }
    }
    
    /**
     * For each chart, deletes the "indicatorColors" and "indicatorColors2" children of each
     * indicator node. Since node() creates a missing child, removeNode runs whether or not the
     * node existed before.
     */
    private void removeIndicatorColors() throws BackingStoreException {
        Preferences chartsNode = PreferenceUtils.getNode(SettingsNode.CHARTS);
        String[] chartIds = chartsNode.childrenNames();
        for (String chartId : chartIds) {
            Preferences chartNode = chartsNode.node(chartId);
            Preferences indicatorsNode = MainPreferenceNodes.getIndicatorsNode(chartNode);
            String[] ids = PreferenceUtils.getChildrenNames(indicatorsNode);
            for (String id : ids) {
                Preferences indicatorNode = indicatorsNode.node(id);
                Preferences colorsNode = indicatorNode.node("indicatorColors");
                colorsNode.removeNode();
                colorsNode = indicatorNode.node("indicatorColors2");
                colorsNode.removeNode();
            }
        }
    }
    
    private void addKagi1Pip() throws BackingStoreException {
        Preferences commonPreferences = PreferenceUtils.getNode(SettingsNode.COMMON);
        // nodeExists is checked first because node() would otherwise create an empty
        // period-settings node.
        if (!commonPreferences.nodeExists(SettingsNode.PERIOD_SETTINGS.getTagTitle())) {
            return;
        }
        Preferences periodSettingsNode = commonPreferences.node(SettingsNode.PERIOD_SETTINGS.getTagTitle());
        String nodeSize = periodSettingsNode.get("size", null);
        // Nothing is added when the period list has no "size" key or no child entries.
        if(nodeSize == null){
            return;
        }
        String[] childrenNames = periodSettingsNode.childrenNames();
        if (childrenNames == null || childrenNames.length == 0){
            return;
        }
        boolean alreadyExists = false;
        for (String childName: childrenNames) {
            Preferences child = periodSettingsNode.node(childName);
            String dataType = child.get("dataType", null);
            if(dataType != null && dataType.equals(DataType.KAGI.toString())){
                // A missing amount reads as -1, so only a KAGI entry that explicitly stores amount
                // 1 counts as already existing.
                int kagiTurnaroundAmount = child.getInt("kagiTurnaroundAmount", -1);
                if(kagiTurnaroundAmount == 1){
                    alreadyExists = true;
                }
            }
        }
        if(!alreadyExists){
            // The new entry is named after the current child count, and size grows by one:
            // children "0", "1", "2" give a new child "3" and size "4". The entry stores a period
            // of 7 Day units.
            Preferences kagiNode = periodSettingsNode.node(String.valueOf(childrenNames.length));
            kagiNode.put("dataType", DataType.KAGI.toString());
            kagiNode.putInt("kagiTurnaroundAmount", 1);
            kagiNode.put("periodUnit", Unit.Day.toString());
            kagiNode.put("periodUnitsCount", String.valueOf(7));
            periodSettingsNode.put("size", String.valueOf(childrenNames.length + 1));
        }
    }
}
