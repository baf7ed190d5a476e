/*
 * Disclaimer dialog that asks whether the user is a primary insider and stores the answer on the
 * PlatformDisclaimer. For revision 1.0, {0} is filled with HTML holding two embedded buttons, and
 * the ComponentEditorKit listener turns their clicks into answers. A no is stored at once, while a
 * yes must first be confirmed in the nested PrimaryInsiderConfirmationDisclaimerDialog, which
 * shows text from the disclaimer's JSON details. Either answer then runs doAgree,
 * finishConfirmation and sendDisclaimerAccepted, in that order.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;
import com.dalralix.json.JSONObject;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.editorpane.editorkit.ComponentEditorKit;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PrimaryInsiderDisclaimerDialog extends DisclaimerMessageDialog {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(PrimaryInsiderDisclaimerDialog.class);
    
    /**
     * Action commands written into the generated button tags and matched in the editor kit
     * listener.
     */
    private static final String AGREE = "agree";
    private static final String NOT_AGREE = "not.agree";
    /**
     * User has chosen that he is not a primary insider in the alternative dialog.
     */
    public static final int ANSWER_NO = 0;
    /**
     * User has chosen that he is a primary insider in the alternative dialog.
     */
    public static final int ANSWER_YES = 1;
    
    /**
     * Created lazily by getUsedEditorKit and kept per instance, so each dialog builds one kit and
     * one listener.
     */
    private HTMLEditorKit COMP_EDITOR_KIT;

    protected PrimaryInsiderDisclaimerDialog(PlatformDisclaimer disclaimer) {
        // getRevision() must not be null. Revision 1.0 gets the button markup as its only message
        // argument, and every other revision gets null.
        super(disclaimer, disclaimer.getRevision().equals("1.0") ? new Object[]{generateButtonsTags()} : null, "disclaimer.primary.insider.window.title");
    }

    /**
     * Closes the paragraph that holds the placeholder and adds a centred paragraph with the yes
     * button, a spacer label and the no button. It then reopens a justified paragraph 600 wide so
     * the rest of the message continues in a paragraph. Button captions come from
     * LocalizationManager.
     */
    private static String generateButtonsTags() {
        return new StringBuilder()
            .append("</p>")
            .append("<p align=\"center\">")
                .append("<object classid=\"").append(CommonButton.class.getName()).append("\" ").append(HTML.Attribute.TEXT).append("=\"").append(LocalizationManager.getText("disclaimer.button.primary.insider.yes")).append("\" ").append(HTML.Attribute.ACTION).append("=\"").append(AGREE).append("\"/>")
                .append("<object classid=\"").append(CommonLabel.class.getName()).append("\" ").append(HTML.Attribute.TEXT).append("=\"     \"/>")
                .append("<object classid=\"").append(CommonButton.class.getName()).append("\" ").append(HTML.Attribute.TEXT).append("=\"").append(LocalizationManager.getText("disclaimer.button.primary.insider.no")).append("\" ").append(HTML.Attribute.ACTION).append("=\"").append(NOT_AGREE).append("\"/>")
            .append("</p>")
        .append("<p align=\"justify\" width=600>").toString();
    }

    @Override
    protected HTMLEditorKit getUsedEditorKit() {
        if (COMP_EDITOR_KIT == null) {
            COMP_EDITOR_KIT = new ComponentEditorKit(e -> {
                if (AGREE.equals(e.getActionCommand())) {
                    PlatformDisclaimer disclaimer = getDisclaimer();
                    boolean previoslyAccepted = disclaimer.isAccepted();
                    // The confirmation dialog receives this same disclaimer object. Its accepted
                    // flag is therefore cleared before the dialog is shown and restored below if
                    // the user does not confirm.
                    if (previoslyAccepted) {
                        disclaimer.setAccepted(false);
                    }
                    PrimaryInsiderConfirmationDisclaimerDialog dialog = new PrimaryInsiderConfirmationDisclaimerDialog(getDisclaimer());
                    dialog.showDialog(this);
                    // The result is read as soon as showDialog returns, and only a confirmed yes
                    // stores ANSWER_YES and finishes this dialog.
                    if (dialog.isAccepted()) {
                        getDisclaimer().setAnswer(ANSWER_YES);
                        doAgree();
                        finishConfirmation();
                        sendDisclaimerAccepted();
                    } else {
                        // should leave initial approve status without changes
                        disclaimer.setAccepted(previoslyAccepted);
                    }
                } else if (NOT_AGREE.equals(e.getActionCommand())) {
                    // A no needs no confirmation and runs the same finishing sequence with
                    // ANSWER_NO.
                    getDisclaimer().setAnswer(ANSWER_NO);
                    doAgree();
                    finishConfirmation();
                    sendDisclaimerAccepted();
                }
            });
        }
        return COMP_EDITOR_KIT;
    }

    @Override
    protected String getNotificationMessageKey() {
		// Before acceptance the key is the empty string. After acceptance the stored answer picks
		// the yes or no message, with any value other than ANSWER_YES counting as no.
		return isAccepted()
				? getDisclaimer().getAnswer() == ANSWER_YES
						? "disclaimer.primary.insider.notif.message.yes"
						: "disclaimer.primary.insider.notif.message.no"
				: "";
    }
    
    @Override
    protected void initDisclaimerPanel() {
        super.initDisclaimerPanel();
        // Only revision 1.0, which embeds the buttons, gets the extra empty border.
        if (disclaimer.getRevision().equals("1.0")) {
            disclaimerPanel.setBorder(BorderFactory.createEmptyBorder(0, 28, 10, 29));
        }
    }
    
    @Override
    protected void fillContentPane() {
        // Size hints are cleared first. Then the disclaimer panel alone is added to the centre of
        // the content pane, which must be a JComponent.
        setAllSizes(null);
        setPreferredSize(null);
        setMaximumSize(null);
        JComponent mainPanel = (JComponent) getContentPane();
        mainPanel.add(disclaimerPanel, BorderLayout.CENTER);
    }
    
    @Override
    protected void initScrollPane() {
        // Do nothing cause scroll is unused.
    }

    @Override
    protected void editControlPanel() {
        // Do nothing cause there is no control panel.
    }

    @Override
    protected void resetScrollBar() {
        // Do nothing cause scroll is unused.
    }

    @Override
    protected void addListeners() {
        // No listeners needed here.
    }
    
    @Override
    protected String formatText(String text) {
        // Revision 2.0 ignores msgParams and reflows to width only when the zoom ratio is exactly
        // 1.5. Every other revision, 1.0 included, fills the placeholders from msgParams and
        // always reflows.
        if (disclaimer.getRevision().equals("2.0")) {
            // Revision 2.0 gets no button tags, so the placeholder is dropped.
            text = text.replace("{0}", "");
            final float zoom = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
            if (zoom == 1.5) {
                text = formatTextToWidth(text);
            }
        } else {
            text = getFormattedTextValue(text, msgParams);
            text = formatTextToWidth(text);
        }
        return text;
    }

    /**
     * Second step for a yes answer. It shows agree and not-agree buttons instead of close, and
     * leaves notification and sending to the outer dialog.
     */
    private static class PrimaryInsiderConfirmationDisclaimerDialog extends DisclaimerMessageDialog {

        protected PrimaryInsiderConfirmationDisclaimerDialog(PlatformDisclaimer disclaimer) {
            super(disclaimer, new Object[]{}, "disclaimer.primary.insider.window.title");
        }

        @Override
        protected String getNotificationMessageKey() {
            throw new IllegalStateException("Inner dialog's notification message key shouldn't be requested!");
        }

        @Override
        protected void sendDisclaimerAccepted() {
            // Do nothing. This is an inner dialog.
        }
        
        @Override
        protected void editControlPanel() {
            super.editControlPanel();
            closeButton.setVisible(false);
            agreeButton.setVisible(true);
            notAgreeButton.setVisible(true);
        }
        
        @Override
        protected String textFromDisclaimer() {
            // Returns null when the details are null, empty or unparseable, logging any parse
            // error. Otherwise it returns the value of the first key yielded by keys(), wrapped in
            // a paragraph.
            final String details = disclaimer.getDetails();
            if (ObjectUtils.isNullOrEmpty(details)) {
                return null;
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(details, false);
            } catch (ParseException e) {
                LOGGER.error(e.getMessage(), e);
                return null;
            }
            return "<p>" + jsonObject.getString((String) jsonObject.keys().next()) + "</p>";
        }
    } // class PrimaryInsiderConfirmationDisclaimerDialog

}
