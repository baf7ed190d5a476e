/*
 * Holds the preferences window as one shared, lazily created instance whose tabs are built from
 * the PreferencesTab constants the first time the window is shown or a tab is selected. Each panel
 * reports its edits through settingsChanged, which only enables or disables the Apply button. OK
 * and Apply first ask every panel to verify its settings and only then apply all of them, so
 * settings are never partly applied. Cancel makes each panel show the stored values again. Closing
 * the window only hides it, so the instance and its panels, with any unapplied edits, are kept for
 * the next showing.
 */
package com.dalralix.dds2.greed.gui.component.settings;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.settings.advanced.AdvancedPanel;
import com.dalralix.dds2.greed.gui.component.settings.general.GeneralPanel;
import com.dalralix.dds2.greed.gui.component.settings.period.PeriodSettingsPanel;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * The preferences window: one tab per PreferencesTab. Its settings panels report changes here;
 * Apply is enabled while there are changes that are not applied, OK applies and closes, Cancel
 * shows the stored settings again and closes.
 */
public class SettingsTabbedFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    /**
     * Lists the tabs in display order; the EnumMap keeps this order for the panels, so verifying
     * and applying also go tab by tab.
     */
    public enum PreferencesTab {
        GENERAL("preferences.tab.general", GeneralPanel::new),
        /**
         * The controller is fetched from GreedContext inside the lambda, so it is looked up when
         * the tabs are built, not when the enum is loaded.
         */
        ADVANCED("preferences.tab.advanced", frame -> new AdvancedPanel(frame, GreedContext.getLoginDialogController())),
        PERIOD_PANEL("preferences.tab.period", PeriodSettingsPanel::new);

        private final String titleKey;
        private final Function<SettingsTabbedFrame, AbstractSettingsPanel> panelFactory;

        PreferencesTab(String titleKey, Function<SettingsTabbedFrame, AbstractSettingsPanel> panelFactory) {
            this.titleKey = titleKey;
            this.panelFactory = panelFactory;
        }

        public String getTitleKey() {
            return titleKey;
        }
    }

    private static SettingsTabbedFrame instance;

    private final Map<PreferencesTab, AbstractSettingsPanel> panels = new EnumMap<>(PreferencesTab.class);
    private final JTabbedPane tabbedPane = new JTabbedPane();
    private final CommonButton applyButton = new CommonButton("button.apply", CommonButton.ButtonType.GREEN);

    public SettingsTabbedFrame() {
        super(LocalizationManager.getText("menu.item.preferences"));
        // Hiding rather than disposing keeps the panels. A window closed this way does not reset
        // their fields as Cancel does.
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
        CommonButton okButton = new CommonButton("button.ok", CommonButton.ButtonType.GREEN);
        CommonButton cancelButton = new CommonButton("button.cancel", CommonButton.ButtonType.GREEN);
        okButton.addActionListener(e -> {
            if (apply()) {
                setVisible(false);
            }
        });
        cancelButton.addActionListener(e -> {
            // Discards the unapplied edits in every panel and disables Apply, so the next showing
            // starts from the stored settings.
            panels.values().forEach(AbstractSettingsPanel::resetFields);
            settingsChanged(false);
            setVisible(false);
        });
        applyButton.addActionListener(e -> apply());
        applyButton.setEnabled(false);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(okButton);
        buttons.add(cancelButton);
        buttons.add(applyButton);
        getContentPane().add(tabbedPane, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    /** The tabs are made when the window is first shown, with the services of the running platform. */
    private void buildTabs() {
        // Tabs are built only once; later calls return at once, so every entry point may call this
        // freely.
        if (!panels.isEmpty()) {
            return;
        }
        for (PreferencesTab tab : PreferencesTab.values()) {
            AbstractSettingsPanel panel = tab.panelFactory.apply(this);
            panels.put(tab, panel);
            tabbedPane.addTab(LocalizationManager.getText(tab.getTitleKey()), panel);
        }
        // Packing after all tabs are added sizes the window to the largest panel before it is
        // centred over the client window.
        pack();
        setLocationRelativeTo((Component) GreedContext.get(GreedContext.CLIENT_GUI));
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Building before super.setVisible makes sure the tabs exist before the window first
            // appears.
            buildTabs();
        }
        super.setVisible(visible);
    }

    public static synchronized SettingsTabbedFrame getInstance() {
        if (instance == null) {
            instance = new SettingsTabbedFrame();
        }
        return instance;
    }

    /** Shows the window over the given component. */
    public void setVisible(Component parent, boolean visible) {
        // Building first packs the window, so the position relative to parent is computed with its
        // final size. It also replaces the position that buildTabs set over the client window.
        buildTabs();
        setLocationRelativeTo(parent);
        setVisible(visible);
    }

    public void setSelected(PreferencesTab tab) {
        buildTabs();
        // Building first ensures that panels.get returns a panel for every constant.
        tabbedPane.setSelectedComponent(panels.get(tab));
    }

    /** Shows the sub-tab of the period tab that has that title key. */
    public void setSelectedPeriodSettingsSubTab(String titleKey) {
        ((PeriodSettingsPanel) panels.get(PreferencesTab.PERIOD_PANEL)).setSelectedSubTab(titleKey);
    }

    /**
     * Apply is governed by a single shared flag, so whichever panel calls last decides whether
     * Apply is enabled.
     */
    public void settingsChanged(boolean changed) {
        applyButton.setEnabled(changed);
    }

    /** Applies every panel when all of them hold valid settings; false leaves them as they are. */
    private boolean apply() {
        // Every panel is verified before any panel applies. The first failing panel in tab order
        // is brought to the front, and nothing is applied.
        for (AbstractSettingsPanel panel : panels.values()) {
            if (!panel.verifySettings()) {
                tabbedPane.setSelectedComponent(panel);
                return false;
            }
        }
        panels.values().forEach(AbstractSettingsPanel::applySettings);
        settingsChanged(false);
        return true;
    }
}
