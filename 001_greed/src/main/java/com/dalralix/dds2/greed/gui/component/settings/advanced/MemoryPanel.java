/*
 * Builds a settings panel for the platform's maximum Java heap. A pair of radio buttons chooses
 * between the system maximum and a custom value, a combo box lists the custom values, and a check
 * box toggles showing the heap size. setValues copies the stored login bean into the controls,
 * setDefaultValues copies the defaults, and the getters read the user's choices back. The nested
 * radio panel and the outer panel hold references to each other: a radio click calls back into
 * setUseSystemMaxHeapSize to enable or disable the combo and its label. Changes made through the
 * controls call setChangedStatus, which flags the enclosing settings frame as modified.
 */
package com.dalralix.dds2.greed.gui.component.settings.advanced;

import com.dalralix.dds2.greed.gui.component.settings.SettingsTabbedFrame;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.login.controller.ILoginDialogController;
import com.dalralix.login.controller.LoginDialogBean;
import com.dalralix.login.controller.heapmemory.PlatformMemoryHeapValue;
import com.dalralix.login.controller.heapmemory.PlatformMemoryHeapValues;
import com.dalralix.login.controller.heapmemory.PlatformMemoryHeapValuesFactory;
import com.dalralix.login.settings.DefaultLoginFormSettins;
import com.dalralix.login.ui.helper.GridBagLayoutHelper;
import com.dalralix.ui.components.combobox.CommonComboBox;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.components.JLocalizableCheckBox;
import com.dalralix.ui.l10n.components.JLocalizableLabel;
import com.dalralix.ui.l10n.components.JLocalizableRadioButton;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MemoryPanel extends TransparentPanel {

    private static final long serialVersionUID = 1L;
    private final static Logger LOGGER = LoggerFactory.getLogger(MemoryPanel.class);

    private ILoginDialogController loginDialogController;
    private AdvancedPanel advancedPanel;

    private JComboBox<PlatformMemoryHeapValue> memoryComboBox;
    private JLocalizableLabel memoryLabel;
    private JLocalizableLabel noteLabel;
    private JLocalizableCheckBox showJavaHeapSizeCheckBox;
    private RadioButtonPanel radioButtonPanel;
    /**
     * The heap choices behind the combo box, one list per panel instance; setValues can append a
     * stored value that the list lacks.
     */
    private final PlatformMemoryHeapValues maxMemoryHeapValues = PlatformMemoryHeapValuesFactory.createMaxMemoryHeapValues();

    /**
     * Holds the two mutually exclusive radio buttons and keeps the outer panel's combo and label
     * enabled state in step with the selection.
     */
    private static class RadioButtonPanel extends TransparentPanel {

        private static final long serialVersionUID = 1L;
        private JLocalizableRadioButton useSystemMaxHeapSize;
        private JLocalizableRadioButton useCustomMaxHeapSize;
        private ILoginDialogController loginDialogController;
        private MemoryPanel memoryPanel;

        public RadioButtonPanel(ILoginDialogController loginDialogController, MemoryPanel memoryPanel) {
            this.loginDialogController = loginDialogController;
            this.memoryPanel = memoryPanel;
            build();
        }

        private void build() {
            useSystemMaxHeapSize = new JLocalizableRadioButton("preferences.memory.use.system.max.heap.size");
            useCustomMaxHeapSize = new JLocalizableRadioButton("preferences.memory.use.custom.max.heap.size");
            useSystemMaxHeapSize.setBorder(BorderFactory.createEmptyBorder());
            useCustomMaxHeapSize.setBorder(BorderFactory.createEmptyBorder());

            // Both listeners pass the system button's state, so a click on the custom button
            // passes false and enables the combo.
            useSystemMaxHeapSize.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    processSelection(useSystemMaxHeapSize.isSelected());
                    memoryPanel.setChangedStatus();
                }
            });

            useCustomMaxHeapSize.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    processSelection(useSystemMaxHeapSize.isSelected());
                    memoryPanel.setChangedStatus();
                }
            });

            ButtonGroup group = new ButtonGroup();

            group.add(useSystemMaxHeapSize);
            group.add(useCustomMaxHeapSize);

            // The initial choice comes from the stored bean. setSelected fires no ActionEvent, so
            // the combo's enabled state is not set here and waits for useSystemMaxHeapSize.
            if (loginDialogController.getLoginDialogBean(false).isUseSystemMaxHeapSize()) {
                useSystemMaxHeapSize.setSelected(true);
            } else {
                useCustomMaxHeapSize.setSelected(true);
            }

            setLayout(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.LINE_START;

            int rowIndex = 0;
            GridBagLayoutHelper.add(0, rowIndex++, 1, 0, 1, 1, 0, 0, 0, 0, gbc, this, useSystemMaxHeapSize);
            GridBagLayoutHelper.add(0, rowIndex++, 1, 0, 1, 1, 0, 5, 0, 0, gbc, this, useCustomMaxHeapSize);
        }

        private void processSelection(boolean useSystemMaxHeapSize) {
            memoryPanel.setUseSystemMaxHeapSize(useSystemMaxHeapSize);
        }

        public boolean isUseSystemMaxHeapSize() {
            return useSystemMaxHeapSize.isSelected();
        }

        /**
         * Selecting a button in code fires no ActionEvent, so processSelection is called
         * explicitly to match the combo and label to the selection.
         */
        public void useSystemMaxHeapSize(boolean useSystemMaxHeapSizeParam) {
            if (useSystemMaxHeapSizeParam) {
                useSystemMaxHeapSize.setSelected(true);
            } else {
                useCustomMaxHeapSize.setSelected(true);
            }
            processSelection(useSystemMaxHeapSize.isSelected());
        }
    }

    public MemoryPanel(ILoginDialogController loginDialogController, AdvancedPanel advancedPanel) {
        this.loginDialogController = loginDialogController;
        this.advancedPanel = advancedPanel;
        build();
    }

    /**
     * Any failure during building is logged and swallowed, leaving the panel with only the rows
     * added so far.
     */
    private void build() {
        try {
            int top = AdvancedUISettings.TOP_OFFSET_IN_ALL_TABS;
            int left = AdvancedUISettings.LEFT_OFFSET_IN_ALL_TABS;
            // The components must exist before the grid rows below place them.
            createComponents();
            setLayout(new GridBagLayout());

            GridBagConstraints gbc = new GridBagConstraints();
            gbc.fill = GridBagConstraints.NONE;
            gbc.anchor = GridBagConstraints.FIRST_LINE_START;
            int rowIndex = 0;

            GridBagLayoutHelper.add(0, rowIndex++, 1, 0, 1, 1, left, top, 0, 0, gbc, this, radioButtonPanel);
            // The label and the combo are indented further than the radio rows so they sit under
            // the custom-size choice. The check box goes back to the shared left offset.
            GridBagLayoutHelper.add(0, rowIndex++, 1, 0, 1, 1, 32, 7, 0, 0, gbc, this, memoryLabel);
            GridBagLayoutHelper.add(0, rowIndex++, 1, 0, 1, 1, 32, 7, 0, 0, gbc, this, memoryComboBox);
            GridBagLayoutHelper.add(0, rowIndex++, 1, 0, 1, 1, left, 10, 0, 0, gbc, this, showJavaHeapSizeCheckBox);

            gbc.anchor = GridBagConstraints.LAST_LINE_START;
            GridBagLayoutHelper.add(0, rowIndex++, 1, 1, 1, 1, left, 0, 0, 10, gbc, this, noteLabel); // like glue
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    private void createComponents() {
        memoryLabel = new JLocalizableLabel("preferences.memory.max.java.heap");
        noteLabel = new JLocalizableLabel("preferences.memory.platform.restart.memory.settings.changed");
        showJavaHeapSizeCheckBox = new JLocalizableCheckBox("preferences.memory.show.java.heap.size");
        showJavaHeapSizeCheckBox.setBorder(BorderFactory.createEmptyBorder());

        memoryComboBox = new CommonComboBox(maxMemoryHeapValues.getValuesAsArray());
        memoryComboBox.setPreferredSize(new Dimension(110, 22));
        memoryComboBox.setMinimumSize(new Dimension(110, 22));

        // Created after the combo and the label, because its radio listeners call
        // setUseSystemMaxHeapSize, which uses both.
        radioButtonPanel = new RadioButtonPanel(loginDialogController, this);

        showJavaHeapSizeCheckBox.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setChangedStatus();
            }
        });

        memoryComboBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                setChangedStatus();
            }
        });
    }

    /**
     * Marks the settings in the enclosing frame as modified; the advanced panel and its frame must
     * both be available.
     */
    public void setChangedStatus() {
        SettingsTabbedFrame settingsTabbedFrame = advancedPanel.getSettingsTabbedFrame();
        settingsTabbedFrame.settingsChanged(true);
    }

    /**
     * Loads the stored bean into the controls. A null heap size and one that trims to empty both
     * leave the combo selection as it was. A trimmed value that is missing from the list is added
     * first, so that it can be selected.
     */
    public void setValues() {
        try {
            LoginDialogBean loginDialogBean = loginDialogController.getLoginDialogBean(false);
            String maxHeapSize = loginDialogBean.getMaxHeapSize();

            if (maxHeapSize != null) {
                maxHeapSize = maxHeapSize.trim();
            }

            if (!ObjectUtils.isNullOrEmpty(maxHeapSize)) {
                if (!maxMemoryHeapValues.isValueExist(maxHeapSize)) {
                    maxMemoryHeapValues.add(maxHeapSize);

                    // The combo is rebuilt from the whole list instead of gaining one item, so its
                    // entries mirror the updated list.
                    memoryComboBox.removeAllItems();

                    for (PlatformMemoryHeapValue v : maxMemoryHeapValues.getValues()) {
                        memoryComboBox.addItem(v);
                    }
                }

                PlatformMemoryHeapValue platformMemoryHeapValue = maxMemoryHeapValues.getValue(maxHeapSize);
                memoryComboBox.setSelectedItem(platformMemoryHeapValue);
            }

            boolean showJavaHeapSize = loginDialogBean.isShowJavaHeapSize();
            showJavaHeapSizeCheckBox.setSelected(showJavaHeapSize);
            // Applying the radio choice also runs processSelection, which sets the enabled state
            // of the combo and its label.
            boolean useSystemMaxHeapSize = loginDialogBean.isUseSystemMaxHeapSize();
            radioButtonPanel.useSystemMaxHeapSize(useSystemMaxHeapSize);
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Returns the string of the selected heap entry, even when the system maximum is chosen and
     * the combo is disabled.
     */
    public String getMaxHeapSize() {
        // getSelectedItem returns Object, so a cast is needed despite the combo's generic type.
        PlatformMemoryHeapValue platformMemoryHeapValue = (PlatformMemoryHeapValue) memoryComboBox.getSelectedItem();
        String maxHeapSize = platformMemoryHeapValue.getValue();
        return maxHeapSize;
    }

    public boolean isShowJavaHeapSize() {
        return showJavaHeapSizeCheckBox.isSelected();
    }

    /**
     * Resets the controls from a new DefaultLoginFormSettins. Unlike setValues, the default heap
     * value is not added to the list first, so it is looked up only among the existing entries.
     */
    public void setDefaultValues() {
        try {
            DefaultLoginFormSettins defaultLoginFormSettins = new DefaultLoginFormSettins();
            String maxHeapSize = defaultLoginFormSettins.getMaxHeapSize();
            boolean showJavaHeapSize = defaultLoginFormSettins.isShowJavaHeapSize();
            showJavaHeapSizeCheckBox.setSelected(showJavaHeapSize);
            PlatformMemoryHeapValue platformMemoryHeapValue = maxMemoryHeapValues.getValue(maxHeapSize);
            memoryComboBox.setSelectedItem(platformMemoryHeapValue);
            radioButtonPanel.useSystemMaxHeapSize(defaultLoginFormSettins.isUseSystemMaxHeapSize());
        } catch (Throwable e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * The radio panel calls this: choosing the system maximum disables the combo and its label,
     * and choosing a custom size enables them.
     */
    public void setUseSystemMaxHeapSize(boolean useSystemMaxHeapSize) {
        memoryComboBox.setEnabled(!useSystemMaxHeapSize);
        memoryLabel.setEnabled(!useSystemMaxHeapSize);
    }

    public boolean isUseSystemMaxHeapSize() {
        return radioButtonPanel.isUseSystemMaxHeapSize();
    }

    /**
     * Delegates to the radio panel, which selects the button and then updates the combo's enabled
     * state.
     */
    public void useSystemMaxHeapSize(boolean useSystemMaxHeapSizeParam) {
        radioButtonPanel.useSystemMaxHeapSize(useSystemMaxHeapSizeParam);
    }
}
