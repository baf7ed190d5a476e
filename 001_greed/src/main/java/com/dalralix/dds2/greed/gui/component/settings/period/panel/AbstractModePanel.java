package com.dalralix.dds2.greed.gui.component.settings.period.panel;

import com.dalralix.charts.data.datacache.JForexPeriod;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableButton;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A way of choosing periods: the subclass's panel on the left picks a period, Add puts it in the
 * list of periods on the right, which starts with the given ones.
 */
public abstract class AbstractModePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final DefaultListModel<JForexPeriod> periods = new DefaultListModel<>();
    private JButton btnAdd;

    public AbstractModePanel(String title, List<JForexPeriod> defaultPeriods) {
        super(new BorderLayout(4, 0));
        setBorder(BorderFactory.createTitledBorder(LocalizationManager.getText(title)));
        for (JForexPeriod period : defaultPeriods) {
            periods.addElement(period);
        }
        JPanel addPanel = new JPanel(new BorderLayout());
        addPanel.add(getBtnAdd(), BorderLayout.NORTH);
        add(getLeftPanel(), BorderLayout.WEST);
        add(addPanel, BorderLayout.CENTER);
        add(new JScrollPane(new JList<>(periods)), BorderLayout.EAST);
    }

    /** The panel that picks the period. */
    protected abstract JPanel getLeftPanel();

    /** The period picked on the left panel; null when none is. */
    public abstract JForexPeriod getSelectedPeriod();

    /** Puts the picked period at the end of the list, when it is not there yet. */
    protected JButton getBtnAdd() {
        if (btnAdd == null) {
            btnAdd = new JLocalizableButton("button.add");
            btnAdd.addActionListener(e -> {
                JForexPeriod period = getSelectedPeriod();
                if (period != null && !periods.contains(period)) {
                    periods.addElement(period);
                }
            });
        }
        return btnAdd;
    }
}
