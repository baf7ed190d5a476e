/*
 * Checks that the memory settings of the advanced panel are read from, and written back to, the
 * login controller's stored settings. The test first saves a custom heap of " 3000m " with the
 * system heap size turned off. It then builds the panel over that controller and finds its
 * controls by their localized labels. After changing the controls and applying, it reads the
 * stored values through a fresh controller, as a later start would.
 */
package com.dalralix.dds2.greed.gui.component.settings.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.gui.component.settings.SettingsTabbedFrame;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.LoginDialogController;

import com.dalralix.ui.l10n.LocalizationManager;
import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.Test;

public class MemorySettingsTest {

    /**
     * Depth-first search that returns the first component of the given type whose text equals the
     * localized text for the key; a null key matches on type alone. When a key is given, the
     * matched component is cast to AbstractButton, so this form is used only for button types.
     */
    private static <T extends Component> T find(Container container, Class<T> type, String text) {
        for (Component c : container.getComponents()) {
            if (type.isInstance(c) && (text == null || LocalizationManager.getText(text).equals(((AbstractButton) c).getText()))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void customHeapChoiceIsShownAndStoredForTheNextStart() {
        // the login controller of the start keeps these settings for the launcher
        LoginDialogController controller = new LoginDialogController(bean -> { });
        LoginDialogBean bean = controller.getLoginDialogBean();
        bean.setUseSystemMaxHeapSize(false);
        // The stored value has spaces around it; the combo later showing "3000m" shows that the
        // spaces are trimmed on the way.
        bean.setMaxHeapSize(" 3000m ");
        bean.setShowJavaHeapSize(false);
        controller.saveSettings(bean);
        SettingsTabbedFrame frame = new SettingsTabbedFrame();
        AdvancedPanel panel = new AdvancedPanel(frame, controller);
        AbstractButton apply = find(frame.getContentPane(), AbstractButton.class, "button.apply");
        JRadioButton system = find(panel, JRadioButton.class, "preferences.memory.use.system.max.heap.size");
        JCheckBox showHeap = find(panel, JCheckBox.class, "preferences.memory.show.java.heap.size");
        // With a null key, this is the first combo box in the panel, which is the heap size list.
        JComboBox<?> sizes = find(panel, JComboBox.class, null);

        assertFalse(system.isSelected());
        assertTrue(sizes.isEnabled());
        assertEquals("3000m", sizes.getSelectedItem().toString());

        // Index 1 is expected to be stored as "512m". Clicking the check box turns the heap size
        // display on, since it was saved as off.
        sizes.setSelectedIndex(1);
        showHeap.doClick();
        assertTrue(apply.isEnabled());
        panel.applySettings();
        // the next start reads them back
        LoginDialogBean next = new LoginDialogController(b -> { }).getLoginDialogBean();
        assertFalse(next.isUseSystemMaxHeapSize());
        assertEquals("512m", next.getMaxHeapSize());
        assertTrue(next.isShowJavaHeapSize());

        // Choosing the system heap size disables the size list, and applying then stores that
        // choice.
        system.doClick();
        assertFalse(sizes.isEnabled());
        panel.applySettings();
        assertTrue(new LoginDialogController(b -> { }).getLoginDialogBean().isUseSystemMaxHeapSize());

        // Resetting puts the list back at "1024m". The frame is disposed so that its window does
        // not outlive the test.
        panel.resetToDefaults();
        assertEquals("1024m", sizes.getSelectedItem().toString());
        frame.dispose();
    }
}
