/*
 * Builds the indicators subtree once, when the node is constructed. It adds three fixed groups
 * (common, custom and recent) and fills them from IndicatorsProvider: built-in indicators go under
 * common, split into named subgroups, and custom indicators go under custom. Any indicator with
 * last-used settings is also copied into recent. Finally it applies the empty filter, which this
 * class turns into the no-break-space pattern, so filtered index lists exist from the start.
 */
package com.dalralix.dds2.greed.gui.component.tree.nodes;

import com.dalralix.api.impl.CustIndicatorWrapper;
import com.dalralix.api.indicators.IIndicator;
import com.dalralix.api.indicators.IndicatorInfo;
import com.dalralix.charts.math.indicators.IndicatorsProvider;
import com.dalralix.charts.persistence.IdManager;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.settings.ClientSettingsStorage;
import com.dalralix.ui.l10n.LocalizationManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IndicatorsNode extends IndicatorsGroupNode {

    private static final Logger LOGGER = LoggerFactory.getLogger(IndicatorsNode.class);

    private final IndicatorsGroupNode commonNode, customNode, recentNode;

    IndicatorsNode(WorkspaceRootNode parent) {
        super(parent, "tree.node.indicators");

        // Each group is created with this node as its parent before being added, so tree parent
        // and child list agree.
        commonNode = new CommonIndicatorsNode(this);
        customNode = new CustomIndicatorsNode(this);
        recentNode = new RecentIndicatorsNode(this);

        // Appended in this order because findNewIndex below always returns the end position.
        addTreeNode(commonNode);
        addTreeNode(customNode);
        addTreeNode(recentNode);

        // At this point no filter is set, so the many addTreeNode calls in build only sort
        // children and never trigger parent refreshes.
        build();
        // IndicatorsGroupNode.update filters child groups before this node, so the recent group's
        // child count is final when matches checks it.
        update("");
    }

    private void build() {
        try {

            IndicatorsProvider provider = IndicatorsProvider.getInstance();
            Collection<String> allIndicatorNames = provider.getAllNames();
            Map<String, IndicatorsGroupNode> indicatorGroups = new HashMap<String, IndicatorsGroupNode>();
            ClientSettingsStorage clientSettingsStorage = (ClientSettingsStorage) GreedContext.get("settingsStorage");

            for (String name : allIndicatorNames) {

                //if indicator is deprecated snip it
                if (IndicatorsProvider.isIndicatorDeprecated(name)) {
                    continue;
                }

                IndicatorInfo indicatorInfo = provider.getRegisteredIndicatorInfo(name);

                // Without registered info, the indicator is instantiated just to read its info;
                // names that yield no indicator are dropped.
                if (indicatorInfo == null) {
                    IIndicator indicator = provider.getIndicator(name);

                    if (indicator == null) {
                        continue;
                    }

                    indicatorInfo = indicator.getIndicatorInfo();
                }

                //Get group name for grouping
                String groupName = indicatorInfo.getGroupName();
                // The upper-cased name is the key for every later provider and settings lookup and
                // the start of the node label.
                String indicatorName = indicatorInfo.getName().toUpperCase();
                String indicatorTitle = indicatorInfo.getTitle();

                if (!provider.isEnabledOnCharts(indicatorName)) {
                    continue;
                }

                if (!provider.getCustomIndicatorNames().contains(indicatorName)) {

                    IndicatorsGroupNode groupNode;

                    //Manipulate with CommonNode group
                    if (!groupName.isEmpty()) {
                        // The map lives only for this build, so each group name gets exactly one
                        // subgroup; findNewIndex puts subgroups before indicators, ordered by
                        // name.
                        groupNode = indicatorGroups.get(groupName);

                        if (groupNode == null) {
                            groupNode = new IndicatorsGroupNode(commonNode, groupName);
                            commonNode.addTreeNode(groupNode);
                            indicatorGroups.put(groupName, groupNode);
                        }

                    } else {
                        // An indicator with an empty group name sits directly in the common group,
                        // after all subgroups.
                        groupNode = commonNode;
                    }

                    Class<? extends IIndicator> indicatorClass = provider.getBuiltInIndicatorClass(indicatorName);

                    // The label is "NAME - Title"; an empty class name is stored when the provider
                    // has no built-in class.
                    DukaIndTreeNode dukaIndNode = new DukaIndTreeNode(indicatorName + " - " + indicatorTitle,
                        indicatorName, indicatorClass != null ? indicatorClass.getCanonicalName() : "", groupNode);
                    groupNode.addTreeNode(dukaIndNode);

                    if (clientSettingsStorage.getLastUsedIndicatorByName(indicatorName) != null) {
                        // A separate node is created for recent, because a tree node has only one
                        // parent.
                        dukaIndNode = new DukaIndTreeNode(indicatorName + " - " + indicatorTitle, indicatorName,
                            indicatorClass != null ? indicatorClass.getCanonicalName() : "", recentNode);
                        recentNode.addTreeNode(dukaIndNode);
                    }

                } else {

                    //Add custom indicators to CustomNode
                    CustIndicatorWrapper custIndWrapper = provider.getCustomIndicatorWrapperByName(indicatorName);

                    // Each custom node, including its recent copy, gets a fresh service id from
                    // IdManager.
                    CustIndTreeNode custIndNode = new CustIndTreeNode(custIndWrapper, customNode, IdManager.getInstance()
                        .getNextServiceId());
                    customNode.addTreeNode(custIndNode);

                    if (clientSettingsStorage.getLastUsedIndicatorByName(indicatorName) != null) {
                        custIndNode = new CustIndTreeNode(custIndWrapper, recentNode, IdManager.getInstance()
                            .getNextServiceId());
                        recentNode.addTreeNode(custIndNode);
                    }
                }

            }

        } catch (Exception e) {
            // Any failure ends the build early and is only logged; nodes added so far stay, and
            // the constructor still applies the filter.
            LOGGER.error(e.getMessage(), e);
        }
    }

    @Override
    public void update(String pattern) {
        // An empty pattern becomes the no-break-space pattern, which IndicatorsGroupNode.matches
        // treats as match-all, so filtering stays switched on.
        super.update(pattern.isEmpty() ? "\u00A0" : pattern);
    }

    @Override
    protected boolean matches(WorkspaceTreeNode child) {
        // The recent group is shown only while it has children; other children follow the group
        // rule.
        return (child instanceof RecentIndicatorsNode) ? child.getChildCount() > 0 : super.matches(child);
    }

    @Override
    protected int findNewIndex(WorkspaceTreeNode child) {
        // Keeps the fixed common, custom, recent order instead of the inherited name sort.
        return childNodes.size();
    }

    @Override
    public String getName() {
        // The stored name is a localization key, translated on every call.
        return LocalizationManager.getText(super.getName());
    }

    public CustomIndicatorsNode getCustomNode() {
        return (CustomIndicatorsNode) customNode;
    }

    public RecentIndicatorsNode getRecentNode() {
        return (RecentIndicatorsNode) recentNode;
    }

    /** Puts the platform indicator of that name into the recent indicators unless it is there already. */
    public void addRecentIndicator(String indicatorName) {
        // Only the common subtree is searched, by case-insensitive name, so custom indicators are
        // never added here.
        DukaIndTreeNode node = commonNode.getIndicatorByName(indicatorName);
        // The duplicate check keeps at most one recent node per name.
        if (node != null && recentNode.getIndicatorByName(indicatorName) == null) {
            recentNode.addTreeNode(new DukaIndTreeNode(node.getName(), node.getIndicatorName(), node.getClassName(), recentNode));
        }
    }
}
