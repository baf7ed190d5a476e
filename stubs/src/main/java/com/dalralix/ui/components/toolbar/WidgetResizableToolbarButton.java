// Stand-in for the UI library's widget toolbar button: a plain or toggle button that the widget toolbar shows, or offers in its overflow menu.
package com.dalralix.ui.components.toolbar;

import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.ImageFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public class WidgetResizableToolbarButton extends JPanel implements IWidgetToolbarComponent {

    private static final long serialVersionUID = 1L;

    private final String id;
    private final String textKey;
    private final AbstractButton button;
    private boolean applicable = true;
    private int rightOffset;

    /** A button showing the localized text of textKey and the icon of iconName; a toggle button stays pressed. */
    public WidgetResizableToolbarButton(String id, String textKey, String iconName, boolean toggle) {
        super(new BorderLayout());
        setOpaque(false);
        this.id = id;
        this.textKey = textKey;
        this.button = toggle ? new JToggleButton() : new JButton();
        button.setActionCommand(id);
        button.setToolTipText(LocalizationManager.getText(textKey));
        button.setIcon(ImageFactory.getIcon(iconName));
        button.setText(LocalizationManager.getText(textKey));
        button.setFocusable(false);
        add(button, BorderLayout.CENTER);
    }

    public AbstractButton getButton() {
        return button;
    }

    public String getID() {
        return id;
    }

    public String getTextKey() {
        return textKey;
    }

    public Icon getIcon() {
        return button.getIcon();
    }

    public Icon getRolloverIcon() {
        return button.getRolloverIcon();
    }

    public Icon getSelectedIcon() {
        return button.getSelectedIcon();
    }

    public Icon getSelectedRolloverIcon() {
        return button.getRolloverSelectedIcon();
    }

    public void showComponent() {
        setVisible(true);
    }

    public void hideComponent() {
        setVisible(false);
    }

    /** Clicks the button. */
    public void action() {
        button.doClick();
    }

    public Component getComponent() {
        return this;
    }

    public List<JMenuItem> getSubMenuItems() {
        return null;
    }

    public boolean isDynamicSubMenu() {
        return false;
    }

    public void generateSubMenu(Container container) {
    }

    public boolean isApplicable() {
        return applicable;
    }

    public void setApplicable(boolean applicable) {
        this.applicable = applicable;
    }

    public boolean isToggle() {
        return button instanceof JToggleButton;
    }

    public boolean getToggleState() {
        return button.isSelected();
    }

    public boolean isComponentEnabled() {
        return button.isEnabled();
    }

    public boolean shouldAddSeparator() {
        return false;
    }

    public boolean canConvertToPopup() {
        return true;
    }

    public void setRightOffset(int offset) {
        rightOffset = offset;
    }

    public int getRightOffset() {
        return rightOffset;
    }
}
