package com.dalralix.dds2.greed.gui.docking.components;

import com.dalralix.ui.components.button.CommonTransparentButton;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;

/**
 * Header of a panel of the left column (order entry, instruments): a localised title, an optional
 * menu button and an optional hide/show button. Its state is that of the panel: TABBED (1),
 * NORMAL (2), MINIMIZED (4) or ANIMATING (8) while the panel opens or closes.
 */
public class LeftContainerWidgetsHeader extends TransparentPanel {

    private static final long serialVersionUID = 1L;

    public static final int TABBED = 1;
    public static final int NORMAL = 2;
    public static final int MINIMIZED = 4;
    public static final int ANIMATING = 8;

    protected final JLocalizableLabel titleLabel = new JLocalizableLabel();
    protected final CommonTransparentButton menuButton = new CommonTransparentButton();
    protected final CommonTransparentButton hideShowButton = new CommonTransparentButton();
    private final TransparentPanel buttonsPanel = new TransparentPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
    private ActionListener menuButtonListener;
    private ActionListener hideShowButtonListener;
    private int state = NORMAL;

    public LeftContainerWidgetsHeader() {
        super(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 3));
        titleLabel.setBorder(BorderFactory.createEmptyBorder(1, 0, 1, 0));
        menuButton.setResizableIcon("menu.png", true);
        add(titleLabel, BorderLayout.CENTER);
        add(buttonsPanel, BorderLayout.EAST);
    }

    public void init(String titleKey, boolean showMenuButton, boolean showHideShowButton) {
        init(titleKey, null, showMenuButton, showHideShowButton);
    }

    /** Sets the title (a localisation key with its arguments) and which buttons are shown. */
    public void init(String titleKey, Object[] nameParams, boolean showMenuButton, boolean showHideShowButton) {
        titleLabel.setText(titleKey);
        if (nameParams != null) {
            titleLabel.setTextParams(nameParams);
        }
        buttonsPanel.removeAll();
        if (showMenuButton) {
            buttonsPanel.add(menuButton);
        }
        if (showHideShowButton) {
            buttonsPanel.add(hideShowButton);
        }
        updateHideShowButton();
        revalidate();
        repaint();
    }

    /** New arguments for the title, such as a changed count. */
    public void setNameParams(Object[] nameParams) {
        titleLabel.setTextParams(nameParams);
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        updateHideShowButton();
        // no button is pressed while the panel moves
        menuButton.setEnabled(state != ANIMATING);
        hideShowButton.setEnabled(state != ANIMATING);
    }

    public boolean isTabbed() {
        return state == TABBED;
    }

    public boolean isNormalized() {
        return state == NORMAL;
    }

    public boolean isMinimized() {
        return state == MINIMIZED;
    }

    public void setMenuButtonActionListener(ActionListener listener) {
        menuButtonListener = replaceListener(menuButton, menuButtonListener, listener);
    }

    public void setHideShowButtonActionListener(ActionListener listener) {
        hideShowButtonListener = replaceListener(hideShowButton, hideShowButtonListener, listener);
    }

    private static ActionListener replaceListener(CommonTransparentButton button, ActionListener old, ActionListener listener) {
        if (old != null) {
            button.removeActionListener(old);
        }
        if (listener != null) {
            button.addActionListener(listener);
        }
        return listener;
    }

    /** A minimized panel offers to show itself, an open one to hide itself. */
    private void updateHideShowButton() {
        if (state == MINIMIZED) {
            hideShowButton.setResizableIcon("panel_show.png", true);
        } else if (state == NORMAL) {
            hideShowButton.setResizableIcon("panel_hide.png", true);
        }
    }
}
