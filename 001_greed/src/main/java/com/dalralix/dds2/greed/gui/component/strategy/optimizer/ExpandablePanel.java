/*
 * Wraps a caller-supplied component in an inner panel with a rounded, switchable header border,
 * and lets the content be shown or hidden. After construction, build() must be called to create
 * the layout, attach the border and content, and install a MouseController on this panel.
 * switchVisibility() flips the content's visibility and keeps the border's switch state in step
 * with it. isExpanded() reads the same visibility flag, so both methods share the content's
 * visible state as the single source of truth.
 */
package com.dalralix.dds2.greed.gui.component.strategy.optimizer;

import com.dalralix.dds2.greed.gui.component.MouseController;
import com.dalralix.dds2.greed.gui.l10n.components.Hidable;
import com.dalralix.ui.components.border.JRoundedBorderSwitch;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;

/**
 * Expandable panel common implementation.
 *
 */
public class ExpandablePanel extends TransparentPanel implements Hidable {

    private static final int PREF_HEIGHT = 999;
    private static final int MIN_HEIGHT = 48;
    private static final int MAX_HEIGHT = 999;

    /**
     * Stays null until getSettingsBorder() first runs, and that method creates it exactly once.
     */
    private JLocalizableRoundedBorderWithSimpleHeader settingsBorder;
    private JComponent inner;
    private final JComponent content;

    /**
     * Constructor based on inner panel content.
     *
     * @param content inner panel content
     */
    public ExpandablePanel(JComponent content) {
        // The content is only stored here; build() adds it to the inner panel.
        this.content = content;
    }

    /**
     * Inits GUI.
     */
    public void build() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        inner = new TransparentPanel();
        inner.setLayout(new BoxLayout(inner, BoxLayout.Y_AXIS));
        // A 700 by 1 rigid strut keeps the inner panel's preferred width at 700 pixels or more,
        // while adding only 1 pixel of height.
        inner.add(Box.createRigidArea(new Dimension(700, 1)));
        add(inner);

        // The border is created lazily on this call, so its insets and header text are in place
        // before the content is laid out inside it.
        inner.setBorder(getSettingsBorder());
        inner.add(content);
        MouseController mController = new MouseController(this);
        mController.startY = 5;
        mController.activeY = 20;
        addMouseListener(mController);
        addMouseMotionListener(mController);        
    }

    /**
     * Creates and configures the border on the first call and returns that same instance
     * afterwards, so the insets are set only once.
     */
    private JLocalizableRoundedBorderWithSimpleHeader getSettingsBorder() {
        if (settingsBorder == null) {
            settingsBorder = new JLocalizableRoundedBorderWithSimpleHeader();
            settingsBorder.setTopInset(22);
            settingsBorder.setRightInset(9);
            settingsBorder.setLeftInset(11);
            settingsBorder.setBottomInset(3);
            settingsBorder.setBottomBorder(1);
            settingsBorder.setTopBorder(9);
            // This call is safe at this point because settingsBorder is already assigned, so
            // getSettingsBorder() returns it instead of building it again.
            updateSettingsBorder();
        }
        return settingsBorder;
    }

    public void updateSettingsBorder() {
        // The header is a fixed literal rather than a localized lookup.
        getSettingsBorder().setHeaderText("Feed Descriptor");
        repaint();
    }
    
    private class JLocalizableRoundedBorderWithSimpleHeader extends JRoundedBorderSwitch { 
        public JLocalizableRoundedBorderWithSimpleHeader() {
            super(null, true);
        }
    }

    public boolean isExpanded() {
        return content.isVisible();
    }

    public void switchVisibility() {
        // The switch is updated after the toggle so that it shows the new state. revalidate()
        // makes the BoxLayout recompute sizes, so a hidden content component gives up its space.
        content.setVisible(!content.isVisible());
        getSettingsBorder().setSwitch(content.isVisible());
        revalidate();
		repaint();
    }

}
