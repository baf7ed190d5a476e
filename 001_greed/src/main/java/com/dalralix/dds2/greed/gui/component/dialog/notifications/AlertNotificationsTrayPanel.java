/*
 * Builds a tray notification for a completed price alert. It stacks a header with the completion
 * time above a body label holding the localized alert text and any comment. init must be called
 * after construction: it stores the alert sound and builds the components. decorateSizes needs the
 * bodyLabel created there. Disposing the panel also stops the stored sound.
 */
package com.dalralix.dds2.greed.gui.component.dialog.notifications;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.alerts.Alert;
import com.dalralix.dds2.greed.util.FormattedPriceUtil;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.SoundManager;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.label.IconLabel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.util.GuiUtils;

import java.awt.Container;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.Timer;

public class AlertNotificationsTrayPanel extends NotificationsTrayPanel {

    private static final String BODY_PATTERN = "<html>%s</html>";

    //--------------------------------------------------------------------------
    // FIELDS

    private URL alertSound;

    /**
     * Created in buildBodyPanel and used by decorateSizes, so it is null until init has run.
     */
    private CommonLabel bodyLabel;

    //--------------------------------------------------------------------------
    // CONSTRUCTORS

    public AlertNotificationsTrayPanel(NotificationTrayType notificationType,
            INotificationTrayPanelCallback notificationTrayPanelCallback) {
        super(notificationType, notificationTrayPanelCallback);
    }

    /**
     * Must run before the panel is sized or shown, since decorateSizes dereferences bodyLabel.
     */
    public void init(Alert alert, URL sound) {
        alertSound = sound;

        build(alert);
    }

    //--------------------------------------------------------------------------
    // BUILD

    private void build(Alert alert) {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        // Padding of 15 pixels on the top, left and right, and 5 on the bottom.
        setBorder(BorderFactory.createEmptyBorder(15, 15, 5, 15));

        add(buildHeaderPanel(alert.getCompletedTime()));
        add(Box.createVerticalStrut(4));
        add(buildBodyPanel(alert));

        decorateSizes();
        doLayout();
    }

    private Container buildHeaderPanel(Date timestamp) {
        String formattedTimestamp = "";
        if (timestamp != null) {
            // The formatter is a shared static and is locked while formatting. A null completion
            // time leaves the header text empty.
            synchronized (GreedContext.PLATFORM_DATE_FORMAT) {
                formattedTimestamp = GreedContext.PLATFORM_DATE_FORMAT.format(timestamp);
            }
        }
        CommonLabel header = new CommonLabel(formattedTimestamp);
        header.setLafPropertyForeground("CommonLabel.lightForeground");
        header.setLafPropertyFont("CommonLabel.cjkvFont");
        header.putClientProperty(RenderingHints.KEY_TEXT_ANTIALIASING, null);

        TransparentPanel panel = new TransparentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));
        panel.add(header);
        // The glue pushes the timestamp to the left edge of the row.
        panel.add(Box.createHorizontalGlue());

        return panel;
    }

    private JComponent buildBodyPanel(Alert alert) {
        TransparentPanel panel = new TransparentPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.LINE_AXIS));

        // The HTML wrapper lets the label render the <br> that buildText inserts before a comment.
        bodyLabel = new IconLabel(String.format(BODY_PATTERN, buildText(alert)), getIconName());
        bodyLabel.setLafPropertyForeground("CommonPanel.tooltipFG");
        bodyLabel.setLafPropertyFont("CommonLabel.cjkvFont");
        bodyLabel.putClientProperty(RenderingHints.KEY_TEXT_ANTIALIASING, null);
        panel.add(bodyLabel);

        panel.add(Box.createHorizontalGlue());

        return panel;
    }

    //--------------------------------------------------------------------------
    // INITIALIZERS

    private void initTimer() {
        timer = new Timer(0, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fireNotificationTimedOut();
            }
        });
        // Fires once, 8000 ms after start, and then reports the notification as timed out; the
        // timer field comes from the superclass.
        timer.setInitialDelay(8 * 1000);
        timer.setCoalesce(true);
        timer.setRepeats(false);
    }

    //--------------------------------------------------------------------------
    // UTILITY METHODS

    private String buildText(Alert alert) {
        // The localized pattern receives two arguments: the alert's string form and its formatted
        // completed price.
        String text = LocalizationManager.getTextWithArgumentKeys("price.alert.notification", new Object[] { alert.toString(), FormattedPriceUtil.getFormattedPrice(alert.getCompletedPrice()) });

        // A non-empty comment goes on a new line, after the localized comment column title and a
        // colon.
        if (!ObjectUtils.isNullOrEmpty(alert.getComment())) {
            StringBuilder sb = new StringBuilder();
            sb.append(text);
            sb.append("<br>");
            sb.append(LocalizationManager.getText("column.comment"));
            sb.append(": ");
            sb.append(alert.getComment());
            text = sb.toString();
        }

        return text;
    }

    @Override
    protected void decorateSizes() {
        // scales the body label width with the current zoom mode
        float ratio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
        // The width limit is 375 times the zoom ratio, truncated. For example, a ratio of 1.5
        // gives 562 pixels.
        bodyLabel.setSize(GuiUtils.getPreferredHtmlSize(bodyLabel, bodyLabel.getText(), true, (int) (375 * ratio)));

        // The body label is sized before the superclass sizing runs.
        super.decorateSizes();
    }

    @Override
    public void dispose() {
        super.dispose();

        // Stops the sound given to init after the superclass has disposed the panel.
        SoundManager.getInstance().stopSound(alertSound);
    }
}
