// Stand-in for the UI library's tab header: a transparent panel holding a localised label, with an optional fixed width.
package com.dalralix.ui.components.tabbedpane;

import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class CommonTab extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JLocalizableLabel label;
    private Integer strongPreferredWidth;

    public CommonTab(String titleKey) {
        super(new BorderLayout());
        setOpaque(false);
        label = new JLocalizableLabel(titleKey);
        label.setHorizontalAlignment(SwingConstants.CENTER);
    }

    /** Puts the label into the tab header. */
    public void render() {
        removeAll();
        add(label, BorderLayout.CENTER);
        revalidate();
    }

    public JLabel getLabel() {
        return label;
    }

    /** The header keeps this width whatever its text. */
    public void setStrongPreferredSize(int width) {
        strongPreferredWidth = width;
        revalidate();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension size = super.getPreferredSize();
        if (strongPreferredWidth != null) {
            size.width = strongPreferredWidth;
        }
        return size;
    }
}
