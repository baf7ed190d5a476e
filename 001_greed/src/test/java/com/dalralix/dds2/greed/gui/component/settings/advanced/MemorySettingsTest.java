package com.dalralix.dds2.greed.gui.component.settings.advanced;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalralix.dds2.greed.gui.component.settings.SettingsTabbedFrame;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.service.account.storage.api.IAccountService;

import com.dalralix.ui.l10n.LocalizationManager;
import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.Test;

public class MemorySettingsTest {

    private static final class Controller implements ILoginDialogController {
        final LoginDialogBean bean = new LoginDialogBean();
        String savedMaxHeapSize;

        @Override
        public String getlocalLogDirectory() {
            return null;
        }

        @Override
        public String getStandAloneVersion() {
            return null;
        }

        @Override
        public void clearMessages() {
        }

        @Override
        public LoginDialogBean getLoginDialogBean() {
            return bean;
        }

        @Override
        public LoginDialogBean getLoginDialogBean(boolean reload) {
            return bean;
        }

        @Override
        public void setVisible(boolean visible) {
        }

        @Override
        public IAccountService getAccountService() {
            return null;
        }

        @Override
        public LoginDialogBean loadAndGetSettings() {
            return bean;
        }

        @Override
        public void saveSettings(LoginDialogBean loginDialogBean) {
            savedMaxHeapSize = loginDialogBean.getMaxHeapSize();
        }
    }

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
        Controller controller = new Controller();
        controller.bean.setUseSystemMaxHeapSize(false);
        controller.bean.setMaxHeapSize(" 3000m ");
        SettingsTabbedFrame frame = new SettingsTabbedFrame();
        AdvancedPanel panel = new AdvancedPanel(frame, controller);
        AbstractButton apply = find(frame.getContentPane(), AbstractButton.class, "button.apply");
        JRadioButton system = find(panel, JRadioButton.class, "preferences.memory.use.system.max.heap.size");
        JComboBox<?> sizes = find(panel, JComboBox.class, null);

        assertFalse(system.isSelected());
        assertTrue(sizes.isEnabled());
        assertEquals("3000m", sizes.getSelectedItem().toString());

        sizes.setSelectedIndex(1);
        assertTrue(apply.isEnabled());
        panel.applySettings();
        assertFalse(controller.bean.isUseSystemMaxHeapSize());
        assertEquals("512m", controller.bean.getMaxHeapSize());
        assertEquals("512m", controller.savedMaxHeapSize);

        system.doClick();
        assertFalse(sizes.isEnabled());
        panel.applySettings();
        assertTrue(controller.bean.isUseSystemMaxHeapSize());

        panel.resetToDefaults();
        assertEquals("1024m", sizes.getSelectedItem().toString());
        frame.dispose();
    }
}
