/*
 * Shows one order notification as a layered dialog. The header holds a rejected or accepted icon,
 * the notification timestamp and a close button; the body holds the message text, shortened to
 * fit; the footer holds a check box that turns order notifications off. The constructor builds
 * everything hidden. When the dialog is made visible, an 8-second one-shot timer fades it out, but
 * only while the owner frame has focus, and OrderNotificationDialogManager restarts the timers
 * when focus returns. Ticking the check box, or closing the dialog with it ticked, saves the order
 * notifications setting as disabled.
 */
package com.dalralix.dds2.greed.gui.component.dialog.layer.order;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.component.dialog.layer.LayerDialog;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds3.transport.msg.types.NotificationMessageCode;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.components.JLocalizableCheckBox;
import com.dalralix.util.ImageFactory;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderNotificationDialog extends LayerDialog {
    private static final long serialVersionUID = 3422457050448386600L;
    private static final Logger LOGGER = LoggerFactory.getLogger(OrderNotificationDialog.class);
    private static final String BODY_PATTERN = "<html>%s</html>";
    /**
     * Captures the text between "Positions: " and the first " MERGED" after it, which is then read
     * as a ";"-separated list of position ids.
     */
    private static final Pattern MERGED_IDS_PATTERN = Pattern.compile("Positions: (.*?) MERGED");
    /**
     * Cap on the whole body length, counting the three-character "..." added when the text is cut.
     */
    private static final int MAX_BODY_LENGTH = 170;
    /**
     * Number of merged position ids kept before the list is cut and marked with "...".
     */
    private static final int MAX_MEREGED_POSITIONS = 11;
    private static final String POSITIONS_DELIMETER = ";";
    private CommonLabel bodyLabel;

    public OrderNotificationDialog(JFrame owner, OrderNotificationDialogManager dialogManager, NotificationMessageCode code, Notification notification) {
        super(owner, dialogManager);
        build(code, notification);
    }

    @Override
    public void setVisible(boolean visible) {
        // Every call with true goes through initTimer, which creates the timer once and starts it
        // only if it is idle and the owner has focus.
        super.setVisible(visible);
        if (visible) {
            initTimer();
        }
    }

    public void initTimer() {
        if (timer == null) {
            // Created lazily and kept in the inherited timer field, so repeated calls reuse one
            // timer; it fires once, 8000 ms after starting, and then fades the dialog out.
            timer = new Timer(8000 /*8 seconds*/, new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    fadeOutAndDispose();
                }
            });

            timer.setCoalesce(true);
            timer.setRepeats(false);
        }

        // While the owner frame is unfocused the countdown does not start; the manager's window
        // focus listener calls this method again for every open dialog when the frame regains
        // focus.
        if (!timer.isRunning() && owner.isFocused()) {
            timer.start();
        }
    }

    @Override
    protected JButton buildCloseButton() {
        super.buildCloseButton();
        closeButton.setToolTipText("order.notification.dialog.close");
        return closeButton;
    }

    @Override
    protected void dispose() {
        super.dispose();
        // The setting is also saved on close, so closing with the box ticked disables order
        // notifications even if the item listener already saved it when the box was ticked.
        if (isStopNotificationSelected()) {
            GreedContext.getOrderNotificationManager().saveOrderNotificationsEnabledSetting(false);
        }
    }

    @Override
    protected void fadeOutAndDispose() {
        // Same check as dispose, because the timed fade-out path also has to honour a ticked stop
        // check box.
        super.fadeOutAndDispose();
        if (isStopNotificationSelected()) {
            GreedContext.getOrderNotificationManager().saveOrderNotificationsEnabledSetting(false);
        }
    }

    @Override
    protected void decorateSizes() {
        super.decorateSizes();

        // Replaces the fixed body size set in buildBodyPanel with one scaled by the zoom ratio; at
        // a ratio of 1.5 the 50-pixel height becomes 75, and the int casts drop any fraction.
        float ratio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
        Dimension bodySize = new Dimension((int) ((DIALOG_SIZE.width - 50) * ratio), (int) (50 * ratio));
        bodyLabel.setPreferredSize(bodySize);
        bodyLabel.setMaximumSize(bodySize);
    }

    protected void addStopNotificationsCheck() {
        // Saves the disabled setting as soon as the box is ticked, not only when the dialog
        // closes; unticking saves nothing.
        stopNotificationsCheck.addItemListener(e -> {
            if(e.getStateChange() == ItemEvent.SELECTED) {
                GreedContext.getOrderNotificationManager().saveOrderNotificationsEnabledSetting(false);
            }
        });
    }

    private void build(NotificationMessageCode code, final Notification notification) {
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(15, 30, 15, 20));

        // Components are stacked header, body, footer, with vertical glue between them taking up
        // spare height.
        add(buildHeaderPanel(code, notification.getTimestamp()));
        add(Box.createVerticalGlue());
        add(buildBodyPanel(code, notification.getContent()));
        add(Box.createVerticalGlue());
        add(buildFooterPanel());

        // decorateSizes must run after buildBodyPanel, because it reads bodyLabel, which that
        // method assigns.
        decorateThemeSpecific();
        decorateSizes();
        addStopNotificationsCheck();

        // Built hidden, so no timer starts here; it starts only when setVisible(true) is called
        // later.
        setVisible(false);
    }

    //header

    private Box buildHeaderPanel(NotificationMessageCode code, Date timestamp) {
        Icon icon = getIcon(code);

        // A null timestamp leaves the header label with the icon only and empty text.
        String formattedTimestamp = "";

        if (timestamp != null) {
            formattedTimestamp = GreedContext.PLATFORM_DATE_FORMAT.format(timestamp);
        }

        CommonLabel header = new CommonLabel(formattedTimestamp, icon, SwingConstants.CENTER);
        header.setLafPropertyForeground("CommonPanel.tooltipFG");
        header.setAlignmentY(JLabel.TOP_ALIGNMENT);
        header.setAlignmentX(JLabel.LEFT_ALIGNMENT);

        JButton closeButton = buildCloseButton();
        closeButton.setAlignmentY(JButton.TOP_ALIGNMENT);
        closeButton.setAlignmentX(JButton.RIGHT_ALIGNMENT);

        Box box = Box.createHorizontalBox();

        box.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 0));

        box.add(header);
        // The glue pushes the close button to the right edge while the label stays at the left.
        box.add(Box.createHorizontalGlue());
        box.add(closeButton);

        box.setAlignmentY(Box.TOP_ALIGNMENT);
        box.setAlignmentX(Box.LEFT_ALIGNMENT);

        return box;
    }

    //body

    private JComponent buildBodyPanel(NotificationMessageCode code, String body) {
        // Only merged-position notifications get their id list shortened; every code then goes
        // through the length cap below.
        if (ObjectUtils.isEqual(code, NotificationMessageCode.POSITION_MERGED_CLOSED) ||
            ObjectUtils.isEqual(code, NotificationMessageCode.POSITION_MERGED_TO)) {

            Matcher matcher = MERGED_IDS_PATTERN.matcher(body);
            if (matcher.find()) {
                String positionIdsString = matcher.group(1);
                String[] positionIds = positionIdsString.split(POSITIONS_DELIMETER);
                if (positionIds.length > MAX_MEREGED_POSITIONS) {
                    positionIds = Arrays.copyOfRange(positionIds, 0, MAX_MEREGED_POSITIONS);
                    String newPositionIdsString = new StringBuilder()
                        .append(StringUtils.join(positionIds, POSITIONS_DELIMETER))
                        .append("...")
                        .append(" ").toString();
                    // Example: 13 ids "1;2;...;13" become "1;2;...;11... ", and replace swaps
                    // every occurrence of the original id string in the body.
                    body = body.replace(positionIdsString, newPositionIdsString);
                }
            }
        }

        //trim the whole body if it is still too long
        if (body.length() > MAX_BODY_LENGTH) {
            // Keeps the first 167 characters and appends "...", so a 200-character body becomes
            // exactly 170 characters; a body of 170 characters or fewer is untouched.
            body = body.substring(0, MAX_BODY_LENGTH - "...".length()) + "...";
        }

        TransparentPanel panel = new TransparentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));

        // Wrapping the text in html lets the label break it over lines within its fixed width.
        bodyLabel = new CommonLabel(String.format(BODY_PATTERN, body), CommonLabel.LEADING);
        bodyLabel.setLafPropertyFont("CommonLabel.cjkvFont");
        bodyLabel.setLafPropertyForeground("CommonPanel.tooltipFG");

        // This size is unscaled; decorateSizes, called afterwards from build, overwrites it with
        // the zoom-scaled one.
        Dimension bodySize = new Dimension(DIALOG_SIZE.width - 50, 50);
        bodyLabel.setPreferredSize(bodySize);
        bodyLabel.setMaximumSize(bodySize);
        panel.add(bodyLabel);

        panel.add(Box.createVerticalGlue());
        panel.setAlignmentX(JPanel.LEFT_ALIGNMENT);
        return panel;
    }

    //footer

    private Box buildFooterPanel() {
        stopNotificationsCheck = new JLocalizableCheckBox("order.notification.dialog.dont.show");
        stopNotificationsCheck.setLafPropertyForeground("CommonPanel.tooltipFG");
        stopNotificationsCheck.setLafPropertyIconSettings(ImageFactory.ImageType.REPLACE_ALL_COLORS, "CustomIcons.hoverMenu", false);
        // Starts unticked on every new dialog; the item listener is attached later in build, so
        // this call triggers no save.
        stopNotificationsCheck.setSelected(false);

        Box box = Box.createHorizontalBox();
        box.setBorder(BorderFactory.createEmptyBorder());

        box.add(stopNotificationsCheck);
        box.setAlignmentX(Box.LEFT_ALIGNMENT);

        return box;
    }

    private Icon getIcon(NotificationMessageCode code) {
        Icon icon = null;
        // The listed rejection and failure codes get the rejected icon; every other code,
        // including the merge codes handled in the body, gets the accepted icon.
        switch (code) {
            case REJECTED_COUNTERPARTY:
            case REJECT_AND_RESUBMIT:
            case REJECT_INVALID_ORDER:
            case REJECT_NO_MARGIN:
            case REJECTED_MIN_OPEN_AMOUNT:
            case POSITION_MERGE_FAILED:
            case UNSUFFICIENT_MARGIN:
            case POSITION_LIMIT:
            case MAX_INSTR_EXPOSURE:
                icon = ImageFactory.getResizedIcon("rejected.png", ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, null);
                break;
            default:
                icon = ImageFactory.getResizedIcon("accepted.png", ImageFactory.ImageType.PLATFORM_THEME_APPLICABLE, null);
                break;
        }
        return icon;
    }
}
