/*
 * Shows a webinar announcement as a layered dialog with three parts: a centred title that counts
 * down to the event time, a clickable live link built from an [HREF=...]...[/HREF] tag, and a
 * footer check box that turns webinar notifications off. The dialog id comes from the news id and
 * the content from the story details. The dialog is built hidden, and a sound plays whenever it is
 * shown. A 500 ms timer rewrites the title with the remaining time and fades the dialog out once
 * the event time is reached; clicking the live link opens the URL and closes the dialog.
 */
package com.dalralix.dds2.greed.gui.component.dialog.layer.webinar;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.component.dialog.layer.LayerDialog;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.SoundUtils;
import com.dalralix.dds3.transport.msg.news.NewsStoryDetails;
import com.dalralix.dds3.transport.msg.news.NewsStoryMessage;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.l10n.components.JLocalizableCheckBox;
import com.dalralix.util.ImageFactory;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.Timer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Webinar dialog panel
 */
public class WebinarNotificationDialog extends LayerDialog {

    private static final Logger LOGGER = LoggerFactory.getLogger(WebinarNotificationDialog.class);
    private static final String HTML_PATTERN = "<html><div style=\"text-align: center;\">%s</div></html>";
    private static final String HTML_LINK_PATTERN = "<html>%s</html>";
    private static final String HREF_PROTOCOL = "http:";
    /**
     * Group 1 is the link target and group 2 the visible text; the same expression is compiled in
     * HREF_PATTERN for find and used as a plain string with replaceAll.
     */
    private static final String HREF_REGEX = "\\[HREF=(.+?)\\](.+?)\\[/HREF\\]";
    /**
     * Replaces a whole tag with its visible text underlined and drops the target.
     */
    private static final String HREF_REPLACEMENT = "<span style='text-decoration: underline;'>$2</span>";
    private static final Pattern HREF_PATTERN = Pattern.compile("\\[HREF=(.+?)\\](.+?)\\[/HREF\\]");
    /**
     * Formats a millisecond gap as hours, minutes and seconds; GMT keeps the local offset out, so
     * 90,500 ms shows as 00:01:30. Days are not shown, so a gap of 25 hours displays as 01:00:00.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("HH:mm:ss") {
        private static final long serialVersionUID = 1457707544633259663L;
        {
            setTimeZone(TimeZone.getTimeZone("GMT"));
        }};

    private CommonLabel header;
    /**
     * Event time in platform milliseconds; it is set only when the title is non-empty and the
     * story carries a time, and the countdown timer reads it.
     */
    private Long eventTime;

    public WebinarNotificationDialog(JFrame owner, WebinarNotificationDialogManager dialogManager, NewsStoryMessage webinarMessage) {
        super(owner, dialogManager);
        // Assigns the inherited dialogId from the news id before any building.
        dialogId = webinarMessage.getNewsId();
        NewsStoryDetails newsStoryDetails = webinarMessage.getDetails();
        build(newsStoryDetails);
    }

    private void build(final NewsStoryDetails newsStoryDetails) {
        setOpaque(true);
        setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));

        add(buildHeaderPanel(newsStoryDetails));
        add(Box.createRigidArea(new Dimension(0,10)));
        add(Box.createVerticalGlue());

        add(buildBodyPanel(newsStoryDetails));
        add(Box.createVerticalGlue());
        add(Box.createRigidArea(new Dimension(0,10)));

        add(buildFooterPanel(newsStoryDetails));

        decorateThemeSpecific();
        decorateSizes();

        // The dialog is hidden during construction and the listener below is added afterwards, so
        // the sound plays on a later showing, not now.
        setVisible(false);

        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
            // Plays each time the component is shown, not only the first time.
            SoundUtils.playSound("Webinar_notification.wav");
            }
        });

        addStopNotificationsCheck();
    }

    //header

    private Box buildHeaderPanel(NewsStoryDetails newsStoryDetails) {
        String webinarHeader = newsStoryDetails.getTitle();

        header = new CommonLabel(String.format(HTML_PATTERN, webinarHeader), CommonLabel.CENTER);
        header.setLafPropertyFont("CommonLabel.fontH3B");
        header.setLafPropertyForeground("CommonPanel.tooltipFG");
        header.setAlignmentY(JLabel.TOP_ALIGNMENT);
        header.setAlignmentX(JLabel.CENTER_ALIGNMENT);

        // Must follow the creation of the header label, because the countdown timer rewrites that
        // label's text.
        initEventCounter(webinarHeader, newsStoryDetails);

        JButton closeButton = buildCloseButton();
        closeButton.setAlignmentY(JButton.TOP_ALIGNMENT);

        Box box = Box.createHorizontalBox();
        box.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 0));

        box.add(Box.createHorizontalGlue());
        box.add(header);
        box.add(Box.createRigidArea(new Dimension(10, 0)));
        box.add(Box.createHorizontalGlue());
        box.add(closeButton);

        return box;
    }

    private void initEventCounter(final String webinarHeader, NewsStoryDetails newsStoryDetails) {
        // When the title is empty or the story has no event time, no countdown starts and the
        // title stays static.
        if (!ObjectUtils.isNullOrEmpty(webinarHeader)) {

            eventTime = newsStoryDetails.getEventTime();

            if (eventTime != null) {

                LOGGER.info("New Webinar is scheduled on : " + GreedContext.PLATFORM_DATE_FORMAT.format(eventTime));

                final String prefix = newsStoryDetails.getTimePrefix();
                final String suffix = newsStoryDetails.getTimeSuffix();

                // Builds a MessageFormat pattern: title "T", prefix "P" and suffix "S" give "T P
                // {0} S"; an empty prefix or suffix is skipped together with its space.
                StringBuilder patternBuilder  = new StringBuilder(webinarHeader);

                if (!ObjectUtils.isNullOrEmpty(prefix)) {
                    patternBuilder.append(" ").append(prefix);
                }

                patternBuilder.append(" ").append("{0}");

                if (!ObjectUtils.isNullOrEmpty(suffix)) {
                    patternBuilder.append(" ").append(suffix);
                }

                final String pattern = patternBuilder.toString();

                timer = new Timer(500, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        long platformTime = GreedContext.getPlatformTime();
                        // Example: 90,500 ms before the event the header reads "T P 00:01:30 S";
                        // at zero or below the dialog fades out instead.
                        long preTriggerTime = eventTime - platformTime;
                        if (preTriggerTime > 0) {

                        String preTriggerTimeFormatted = DATE_FORMAT.format(preTriggerTime);

                        String headerText = MessageFormat.format(pattern, preTriggerTimeFormatted);

                        header.setText(String.format(HTML_PATTERN, headerText));

                        } else {
                            fadeOutAndDispose();
                        }
                    }
                });

                // A zero initial delay fills in the countdown at once instead of after the first
                // 500 ms; a Swing timer repeats by default, so it keeps ticking every 500 ms.
                timer.setInitialDelay(0);
                timer.setCoalesce(true);
                timer.start();
            }
        }
    }

    //body

    private JComponent buildBodyPanel(NewsStoryDetails newsStoryDetails) {
        JComponent panel = new TransparentPanel();
        CommonLabel liveLink = null;

        String text = newsStoryDetails.getLinkLive();
        // Only the first tag's target is used for the click, while replaceAll converts every tag
        // in the text for display; with no tag the panel stays empty.
        Matcher matcher = HREF_PATTERN.matcher(text);

        if(matcher.find()){
            String linkHref = matcher.group(1);
            // Example: "Join [HREF=u]here[/HREF]" becomes "Join <span ...>here</span>", with "u"
            // as the target.
            String linkTitle = text.replaceAll(HREF_REGEX, HREF_REPLACEMENT);

            liveLink = new CommonLabel(String.format(HTML_LINK_PATTERN, linkTitle), CommonLabel.CENTER);
            liveLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            liveLink.setLafPropertyFont("CommonLabel.fontH4B");
            liveLink.setLafPropertyForeground("CommonPanel.tooltipFG");
            liveLink.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    GuiUtilsAndConstants.openURL(prepareUrl(linkHref));
                    // After opening the link, the dialog closes through dispose, which also saves
                    // the disabled setting if the box is ticked.
                    dispose();
                }
            });
            liveLink.setBorder(BorderFactory.createEmptyBorder(0, 10, 0, 10));

            panel.add(liveLink);
        }

        return panel;
    }

    //footer

    private Box buildFooterPanel(final NewsStoryDetails newsStoryDetails) {
        stopNotificationsCheck = new JLocalizableCheckBox("webinar.notification.dialog.dont.show");
        stopNotificationsCheck.setLafPropertyForeground("CommonPanel.tooltipFG");
        stopNotificationsCheck.setLafPropertyIconSettings(ImageFactory.ImageType.REPLACE_ALL_COLORS, "CustomIcons.hoverMenu", false);
        // Starts unticked; the item listener is attached later in build, so this call triggers no
        // save.
        stopNotificationsCheck.setSelected(false);

        CommonLabel descriptionLink = null;

        String description = null;

        if (!ObjectUtils.isNullOrEmpty(description)) {
            Matcher matcher = HREF_PATTERN.matcher(description);

            if(matcher.find()){
                final String linkHref = matcher.group(1);
                description = description.replaceAll(HREF_REGEX, HREF_REPLACEMENT);

                descriptionLink = new CommonLabel(String.format(HTML_LINK_PATTERN, description), CommonLabel.TRAILING);
                descriptionLink.setLafPropertyFont("CommonLabel.fontH4B");
                descriptionLink.setLafPropertyForeground("CommonPanel.tooltipFG");
                descriptionLink.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                descriptionLink.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mouseClicked(MouseEvent e) {
                        GuiUtilsAndConstants.openURL(prepareUrl(linkHref));
                    }
                });
            }
        }

        Box box = Box.createHorizontalBox();
        box.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 7));

        box.add(stopNotificationsCheck);
        box.add(Box.createRigidArea(new Dimension(10, 0)));
        box.add(Box.createHorizontalGlue());

        if(descriptionLink != null) {
            box.add(descriptionLink);
        }

        return box;
    }

    @Override
    protected JButton buildCloseButton() {
        super.buildCloseButton();
        closeButton.setToolTipText("webinar.notification.dialog.close");
        return closeButton;
    }

    @Override
    protected void dispose() {
        super.dispose();
        if (isStopNotificationSelected()) {
            // Saves on close as well as on ticking, which covers a close with the box already
            // ticked.
            GreedContext.getWebinarManager().saveWebinarNotificationsEnabledSetting(false);
        }
    }

    protected void addStopNotificationsCheck() {
        stopNotificationsCheck.addItemListener(e -> {
            // Only a change to selected saves anything; unticking does not re-enable
            // notifications.
            if(e.getStateChange() == ItemEvent.SELECTED) {
                GreedContext.getWebinarManager().saveWebinarNotificationsEnabledSetting(false);
            }
        });
    }

    private String prepareUrl(String href) {
        if (ObjectUtils.isEqual("#", href)) {
            href = HREF_PROTOCOL + "//" + href;
        }
        return href;
    }
}
