// Stand-in for the UI library's themed message boxes: plain JOptionPane dialogs; the 4-argument forms take a title and an icon (null for the default).
package com.dalralix.ui.components.optionpane;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public final class CommonOptionPane {

    private CommonOptionPane() {
    }

    public static void showErrorMessage(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, null, JOptionPane.ERROR_MESSAGE);
    }

    public static void showErrorMessage(Component parent, String title, String message, Icon icon) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE, icon);
    }

    public static void showInformationMessage(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, message, null, JOptionPane.INFORMATION_MESSAGE);
    }

    public static void showInformationMessage(Component parent, String title, String message, Icon icon) {
        JOptionPane.showMessageDialog(parent, message, title, JOptionPane.INFORMATION_MESSAGE, icon);
    }

    /** JOptionPane.YES_OPTION, NO_OPTION or CLOSED_OPTION. */
    public static int showConfirmationMessage(Component parent, String message) {
        return JOptionPane.showConfirmDialog(parent, message, null, JOptionPane.YES_NO_OPTION);
    }
}
