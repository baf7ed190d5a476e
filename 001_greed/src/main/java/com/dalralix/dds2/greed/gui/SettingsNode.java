package com.dalralix.dds2.greed.gui;

/**
 * The model of the stored workspace: every node and key under CROSS_PLATFORM_SECTION. A model
 * child matches a stored name by its title, or by its title as a pattern when it is a regExp node.
 * A rewritable node keeps its whole subtree; a recursive node may contain itself. Anything that
 * the model does not list is pruned by the workspace check.
 */
public enum SettingsNode {
    CROSS_PLATFORM_SECTION(null, "workspace"),
    WORKSPACE_FILE_VERSION(CROSS_PLATFORM_SECTION, "workspaceFileVersion"),
    BACKUP_NODE(CROSS_PLATFORM_SECTION, "backup", true, false, false),
    CHARTS(CROSS_PLATFORM_SECTION, "charts", true, false, false),
    THEMES(CROSS_PLATFORM_SECTION, "themes", true, false, false),

    CLIENT(CROSS_PLATFORM_SECTION, "client"),
    SELECTED_INSTRUMENTS(CLIENT, "selected_instruments", true, false, false),
    INSTRUMENTS_PANEL(CLIENT, "instrumentsPanel", true, false, false),
    ORDER_ENTRY_PANEL(CLIENT, "orderEntryPanel"),
    ORDER_ENTRY_PANEL_STATE(ORDER_ENTRY_PANEL, "state"),
    ORDER_ENTRY_PANEL_TYPE(ORDER_ENTRY_PANEL, "mainPanel|additionalPanel", false, false, true),
    CONDITIONAL_ORDER_EXPANDED(ORDER_ENTRY_PANEL_TYPE, "conditionalOrderExpanded"),
    MARKET_DEPTH_EXPANDED(ORDER_ENTRY_PANEL_TYPE, "marketDepthExpanded"),
    PLACE_BID_OFFER_EXPANDED(ORDER_ENTRY_PANEL_TYPE, "placeBidOfferExpanded"),
    MD_ROWS_COUNT(ORDER_ENTRY_PANEL_TYPE, "marketDepthRowsCount"),

    COMMON(CROSS_PLATFORM_SECTION, "common"),
    SYSTEM_PROPERTIES(COMMON, "systemProperties", true, false, false),
    PERIOD_SETTINGS(COMMON, "periodSettings", true, false, false),
    WORKSPACE_SETTINGS(COMMON, "workspaceSettings", true, false, false),
    WORKSPACE_TICK_BUTTONS_COLOR_MODE(WORKSPACE_SETTINGS, "tickButtonsColorMode"),
    WORKSPACE_RETURN_UNDOCKED_FRAMES(WORKSPACE_SETTINGS, "returnUndockedFrames"),

    FRAME_SETTINGS(CROSS_PLATFORM_SECTION, "frameSettings"),
    /** One node per frame: "ClientForm" or the number of an undocked frame. */
    FRAME(FRAME_SETTINGS, "[^/]+", false, false, true),
    FRAME_WIDTH(FRAME, "width"),
    FRAME_HEIGHT(FRAME, "height"),
    FRAME_X(FRAME, "x"),
    FRAME_Y(FRAME, "y"),
    FRAME_EXTENDED_STATE(FRAME, "extendedState"),
    FRAME_FULLSCREEN_ON(FRAME, "fullscreenOn"),
    FRAME_CONTAINER_TYPE_KEY(FRAME, "containerType"),
    /** One node per docking area of the frame, named by ContainerType.getTitle(). */
    FRAME_CONTAINER(FRAME, "LeftContainer|TopContainer|BottomContainer", false, false, true),
    DOCKING_SECTION(FRAME_CONTAINER, "dockingSection", true, false, false),
    DOCKING_SECTION_CONTAINER_TREE(DOCKING_SECTION, "tree"),
    WIDGET_SECTION(FRAME_CONTAINER, "widgetSection", true, false, false),

    JFOREX(CROSS_PLATFORM_SECTION, "jforex"),
    JFOREX_ALERTS(JFOREX, "alerts", true, false, false),
    BOTTOM_FRAMES(JFOREX, "bottomFrames", true, false, false),
    BOTTOM_FRAMES_PREF(JFOREX, "bottomFramesPref", true, false, false),
    CUSTOM_ENABLED_INDICATORS(JFOREX, "custEnabledIndicators", true, false, false),
    CUSTOM_INDICATORS(JFOREX, "custIndicators", true, false, false),
    DJ_LIVE_CALENDAR(JFOREX, "djLiveCalendar", true, false, false),
    DJ_NEWS_WIRES(JFOREX, "djNewsWires", true, false, false),
    EXPANDED_STATE(JFOREX, "expandedState", true, false, false),
    HISTORICAL_DATA_MANAGER(JFOREX, "historicalDataManager", true, false, false),
    LAST_USED_INDICATORS(JFOREX, "lastUsedIndicators", true, false, false),
    STRATEGIES(JFOREX, "strategies", true, false, false),
    STRATEGY_TEST(JFOREX, "strategyTest", true, false, false);

    private final SettingsNode parent;
    private final String tagTitle;
    private final boolean rewritable;
    private final boolean recursive;
    private final boolean regExp;

    SettingsNode(SettingsNode parent, String tagTitle) {
        this(parent, tagTitle, false, false, false);
    }

    SettingsNode(SettingsNode parent, String tagTitle, boolean rewritable, boolean recursive, boolean regExp) {
        this.parent = parent;
        this.tagTitle = tagTitle;
        this.rewritable = rewritable;
        this.recursive = recursive;
        this.regExp = regExp;
    }

    public SettingsNode getParent() {
        return parent;
    }

    public String getTagTitle() {
        return tagTitle;
    }

    /** The alternatives of a pattern title such as "a|b", in order. */
    public String[] getTagTitlesArray() {
        return tagTitle.split("\\|");
    }

    public boolean isRewritable() {
        return rewritable;
    }

    public boolean isRecursive() {
        return recursive;
    }

    public boolean isRegExp() {
        return regExp;
    }
}
