/*
 * Modal editor for an array of collection values, shown as a vertical list of rows. Each row holds
 * a checkbox and a StrategiesCollectionSelect editor for one collection. Add appends a row seeded
 * with the default value for collectionType, and Remove deletes every checked row.
 * checkSelectedBoxes runs after each change so that the user can never check every row. showModal
 * blocks until OK or Cancel disposes the window, then reads the row editors back only if
 * hasChanges and isOk are both set.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import com.dalralix.dds2.greed.gui.component.strategy.IParameterChangeNotifier;
import com.dalralix.dds2.greed.gui.component.strategy.tab.customUI.StrategiesCollectionSelect;
import com.dalralix.dds2.greed.util.ParameterUtils;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.checkbox.CommonCheckBox;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;
import com.dalralix.ui.l10n.components.JLocalizableButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;

/**
 * Provides UI for editing an array of collection typed parameters
 */
public class CollectionParameterDialog extends CommonDialog {

    /**
     * Every row panel is fixed to this size. The maximum size matters because a Y_AXIS BoxLayout
     * would otherwise stretch rows to fill the spare height.
     */
    private final int PANEL_ROW_WIDTH = 180;
    private final int PANEL_ROW_HEIGHT = 30;
    private Object[] collections;
    private Class<?> collectionType;
    private Class<?> collectionTypeParameter;
    private IParameterChangeNotifier changeNotifier;
    /**
     * Set by the change notifier and by Add and Remove; together with isOk it decides whether
     * showModal returns anything.
     */
    private boolean hasChanges = false;
    private boolean isOk = false;
    /**
     * Holds only row panels, each with the checkbox at child index 0 and the editor at index 1;
     * showModal, Remove and checkSelectedBoxes cast by those positions.
     */
    JComponent pnlCollections;
    JScrollPane scrCollections;

    public CollectionParameterDialog(Window window,
                                     Object[] collections,
                                     Class<?> collectionType,
                                     Class<?> collectionTypeParameter) {
        // Created non-modal; showModal turns modality on just before showing. The fields must be
        // assigned before initUI, which builds one row per element of collections.
        super(window, false);
        this.collections = collections;
        this.collectionType = collectionType;
        this.collectionTypeParameter = collectionTypeParameter;
        // Handed to every row editor, so any parameterChanged call from an editor marks the dialog
        // as changed.
        changeNotifier = new IParameterChangeNotifier() {
            public void parameterChanged() {
                hasChanges = true;
            }
        };
        initUI();
    }

    /**
     * setVisible blocks here because the dialog is modal, and returns once OK or Cancel calls
     * dispose. Returns null after Cancel, after OK with no edit, add or remove, or when there are
     * no rows; otherwise it returns one Collection per row in display order.
     */
    public Object[] showModal() {
        setResizable(false);
        setModal(true);
        setVisible(true);
        List<Collection> result = new ArrayList<Collection>();
        if (hasChanges && isOk) {
            Collection collection;
            for (Component component : pnlCollections.getComponents()) {
                JComponent pnlRow = (JComponent) component;
                collection = (Collection) ((StrategiesCollectionSelect) pnlRow.getComponent(1)).getSelectedValues();
                result.add(collection);
            }
        }
        return result.size() < 1 ? null : result.toArray();
    }

    private void initUI() {
        setPreferredSize(new Dimension(250, 430));
        pnlCollections = new TransparentPanel();
        pnlCollections.setLayout(new BoxLayout(pnlCollections, BoxLayout.Y_AXIS));
        Collection collection;
        // Each element of collections must be a Collection, otherwise this cast throws
        // ClassCastException.
        for (Object collection1 : collections) {
            collection = (Collection) collection1;
            final JCheckBox chbColl = new CommonCheckBox();
            chbColl.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    checkSelectedBoxes();
                }
            });
            final StrategiesCollectionSelect smlColl = new StrategiesCollectionSelect(collection,
                    this.collectionTypeParameter, changeNotifier);
            JComponent pnlRow = new TransparentPanel();
            pnlRow.add(chbColl);
            pnlRow.add(smlColl);
            pnlRow.setPreferredSize(new Dimension(PANEL_ROW_WIDTH, PANEL_ROW_HEIGHT));
            pnlRow.setMaximumSize(new Dimension(PANEL_ROW_WIDTH, PANEL_ROW_HEIGHT));
            pnlCollections.add(pnlRow);
        }
        // Runs once after all rows exist, so a single-row list starts with its only checkbox
        // disabled.
        checkSelectedBoxes();
        scrCollections = new CommonScrollPane(pnlCollections);
        JLocalizableButton btnAdd = new CommonButton("optimizer.dialog.list.button.add", CommonButton.ButtonType.BLUE);
        btnAdd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new row starts from the default value for collectionType, not from a copy of
                // an existing row; the row-building steps repeat those in the initUI loop.
                Object collection = ParameterUtils.getDefaultValue(collectionType);
                final JCheckBox chbColl = new CommonCheckBox();
                chbColl.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        checkSelectedBoxes();
                    }
                });
                final StrategiesCollectionSelect smlColl = new StrategiesCollectionSelect((Collection) collection,
                        collectionTypeParameter, changeNotifier);
                JComponent pnlRow = new TransparentPanel();
                pnlRow.add(chbColl);
                pnlRow.add(smlColl);
                pnlRow.setPreferredSize(new Dimension(PANEL_ROW_WIDTH, PANEL_ROW_HEIGHT));
                pnlRow.setMaximumSize(new Dimension(PANEL_ROW_WIDTH, PANEL_ROW_HEIGHT));
                pnlCollections.add(pnlRow);
                // The new row is unchecked and raises the row count, which can re-enable
                // checkboxes that were blocked.
                checkSelectedBoxes();
                pnlCollections.updateUI();
                hasChanges = true;
            }
        });
        JLocalizableButton btnRemove = new CommonButton(
                "optimizer.dialog.list.button.remove", CommonButton.ButtonType.BLUE);
        btnRemove.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // checkSelectedBoxes runs after each single removal, so the enabled state follows
                // the shrinking list; any removal marks the dialog changed.
                for (Component component : pnlCollections.getComponents()) {
                    JComponent pnlRow = (JComponent) component;
                    JCheckBox chbColl = ((JCheckBox) pnlRow.getComponent(0));
                    if (chbColl.isSelected()) {
                        pnlCollections.remove(pnlRow);
                        checkSelectedBoxes();
                        hasChanges = true;
                    }
                }
                pnlCollections.updateUI();
            }
        });
        JComponent pnlAddRemove = new TransparentPanel();
        pnlAddRemove.add(btnAdd);
        pnlAddRemove.add(btnRemove);
        JLocalizableButton btnOk = new CommonButton("button.ok", CommonButton.ButtonType.GREEN);
        btnOk.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only OK sets isOk, so after Cancel showModal returns null.
                isOk = true;
                dispose();
            }
        });
        JLocalizableButton btnCancel = new CommonButton("button.cancel", CommonButton.ButtonType.RED);
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JComponent pnlOkCancelButtons = new TransparentPanel();
        pnlOkCancelButtons.add(btnOk);
        pnlOkCancelButtons.add(btnCancel);

        JComponent pnlMain = new TransparentPanel(new GridBagLayout());
        // The scroll pane takes all spare space (weights 1.0), while the Add/Remove row sits left
        // and the OK/Cancel row sits right at their preferred sizes.
        pnlMain.add(scrCollections, new GridBagConstraints(
                0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
        pnlMain.add(pnlAddRemove, new GridBagConstraints(
                0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 10, 0, 10), 0, 0));
        pnlMain.add(pnlOkCancelButtons, new GridBagConstraints(
                0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 10, 10), 0, 0));

        getContentPane().add(pnlMain);
    }

    /**
     * Keeps at least one row unchecked. When the checked count equals rowCount - 1, every
     * unchecked box is disabled; otherwise unchecked boxes are re-enabled. Checked boxes are never
     * disabled, so they can always be unchecked. Example: with 3 rows and 2 checked, the third box
     * is disabled. With 1 row and 0 checked, 0 == 1 - 1 holds, so that box is disabled and the
     * last row cannot be removed. With 0 rows the test is 0 == -1 and nothing changes.
     */
    private void checkSelectedBoxes() {
        int rowCount = pnlCollections.getComponentCount();
        int rowSelectedCount = 0;
        JComponent pnlRow;
        JCheckBox chbColl;
        for (Component component : pnlCollections.getComponents()) {
            pnlRow = (JComponent) component;
            chbColl = ((JCheckBox) pnlRow.getComponent(0));
            if (chbColl.isSelected()) {
                rowSelectedCount++;
            }
        }
        if (rowSelectedCount == rowCount - 1) {
            // block checkboxes
            for (Component component : pnlCollections.getComponents()) {
                pnlRow = (JComponent) component;
                chbColl = ((JCheckBox) pnlRow.getComponent(0));
                if (!chbColl.isSelected()) {
                    chbColl.setEnabled(false);
                }
            }
        } else {
            // activate checkboxes
            for (Component component : pnlCollections.getComponents()) {
                pnlRow = (JComponent) component;
                chbColl = ((JCheckBox) pnlRow.getComponent(0));
                if (!chbColl.isSelected()) {
                    chbColl.setEnabled(true);
                }
            }
        }
    }
}
