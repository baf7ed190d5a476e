// Stand-in for the UI library's localised tabbed pane: tab titles are text keys, shown again in the chosen language when it changes.
package com.dalralix.ui.l10n.components;

import com.dalralix.ui.components.tabbedpane.CommonTabbedPane;
import com.dalralix.ui.l10n.ILocalizable;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

public class JLocalizableTabbedPane extends CommonTabbedPane implements ILocalizable {

    private static final long serialVersionUID = 1L;

    private final List<String> titleKeys = new ArrayList<>();

    public JLocalizableTabbedPane() {
        super();
        LocalizationManager.addLocalizable(this);
        translate();
    }

    @Override
    public void insertTab(String titleKey, Icon icon, Component component, String tip, int index) {
        int at = index < 0 ? getTabCount() : Math.min(index, getTabCount());
        titleKeys.add(at, titleKey);
        super.insertTab(titleKey == null ? null : LocalizationManager.getText(titleKey), icon, component, tip, index);
    }

    @Override
    public void removeTabAt(int index) {
        super.removeTabAt(index);
        titleKeys.remove(index);
    }

    /** Shows every tab title again from its key. */
    public void translate() {
        for (int i = 0; i < titleKeys.size() && i < getTabCount(); i++) {
            String key = titleKeys.get(i);
            setTitleAt(i, key == null ? null : LocalizationManager.getText(key));
        }
    }

    @Override
    public void localize() {
        translate();
    }
}
