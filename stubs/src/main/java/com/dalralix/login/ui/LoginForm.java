// Stand-in for the login library's sign-in form: any non-empty user name and password are accepted, an empty one is refused with a message.
package com.dalralix.login.ui;

import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.function.BiConsumer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/** Hides itself and hands on the user and password it accepts. */
public class LoginForm extends JFrame {

    private static final long serialVersionUID = 1L;

    private final JTextField userField = new JTextField(16);
    private final JPasswordField passwordField = new JPasswordField(16);
    private final JButton loginButton = new JButton(LocalizationManager.getText("button.login"));
    private final JLabel messageLabel = new JLabel(" ");

    public LoginForm(BiConsumer<String, String> onAccepted) {
        super(LocalizationManager.getText("login.title"));
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        JPanel fields = new JPanel(new GridLayout(2, 2, 4, 4));
        fields.add(new JLabel(LocalizationManager.getText("label.login")));
        fields.add(userField);
        fields.add(new JLabel(LocalizationManager.getText("label.password")));
        fields.add(passwordField);
        loginButton.addActionListener(e -> {
            String user = userField.getText().trim();
            String password = new String(passwordField.getPassword());
            if (user.isEmpty() || password.isEmpty()) {
                setMessage(LocalizationManager.getText("login.error.empty"));
                return;
            }
            setMessage(null);
            passwordField.setText("");
            setVisible(false);
            onAccepted.accept(user, password);
        });
        getRootPane().setDefaultButton(loginButton);
        getContentPane().add(fields, BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        south.add(messageLabel, BorderLayout.CENTER);
        south.add(loginButton, BorderLayout.EAST);
        getContentPane().add(south, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(null);
    }

    /** Shows the message under the fields; null clears it. */
    public void setMessage(String message) {
        messageLabel.setText(message == null ? " " : message);
    }

    /** Adds a line under the messages shown. */
    public void addMessage(String message) {
        String shown = messageLabel.getText().trim();
        String lines = shown.startsWith("<html>") ? shown.substring(6) : shown;
        messageLabel.setText("<html>" + (lines.isEmpty() ? "" : lines + "<br>") + message);
        pack();
    }

    /** While busy the form takes no sign-in. */
    public void setBusy(boolean busy) {
        loginButton.setEnabled(!busy);
    }

    public void focusField(boolean loginField, boolean selectAll) {
        JTextField field = loginField ? userField : passwordField;
        field.requestFocusInWindow();
        if (selectAll) {
            field.selectAll();
        }
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }
}
