package com.dalralix.dds2.greed.gui;

import com.dalralix.dds2.greed.gui.component.connect.ConnectStatus;
import com.dalralix.ui.components.checkbox.CommonCheckBox;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JPanel;

/**
 * The strip at the foot of the main window: the connection state, the count of open platform
 * windows and the account statement with its one-click trading switch.
 */
public class StatusBar extends JPanel {

    private static final long serialVersionUID = 1L;

    private final CommonLabel connectLabel = new CommonLabel();
    private final CommonLabel frameCountLabel = new CommonLabel();
    private final AccountStatementPanel accountStatement = new AccountStatementPanel();

    public StatusBar() {
        super(new FlowLayout(FlowLayout.LEFT, 8, 2));
        add(connectLabel);
        add(frameCountLabel);
        add(accountStatement);
        setConnectStatus(ConnectStatus.OFFLINE);
        updateFrameCount();
    }

    public void setConnectStatus(ConnectStatus connectStatus) {
        connectLabel.setText(LocalizationManager.getText(connectStatus.getTextKey()));
    }

    /** Shows how many platform windows are open on the screen. */
    public void updateFrameCount() {
        int count = 0;
        for (Frame frame : Frame.getFrames()) {
            if (frame.isShowing()) {
                count++;
            }
        }
        frameCountLabel.setText(LocalizationManager.getText("label.frame.count") + " " + count);
    }

    public AccountStatementPanel getAccountStatement() {
        return accountStatement;
    }

    /** The account part of the status bar; with one-click on, orders are sent without asking. */
    public static class AccountStatementPanel extends JPanel {

        private static final long serialVersionUID = 1L;

        private final CommonCheckBox oneClickCheckbox = new CommonCheckBox(LocalizationManager.getText("check.box.one.click"));

        AccountStatementPanel() {
            super(new FlowLayout(FlowLayout.LEFT, 0, 0));
            setOpaque(false);
            add(oneClickCheckbox);
        }

        public CommonCheckBox getOneClickCheckbox() {
            return oneClickCheckbox;
        }
    }
}
