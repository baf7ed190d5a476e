/*
 * Builds a modal dialog with no owner window around one PlatformDisclaimer. The constructor puts a
 * header and an HTML text pane into a scroll pane, adds a button row and wires the listeners. Each
 * showDialog resets the buttons and the scroll position, then packs, centres and shows the dialog.
 * The scroll bar's adjustment listener, and a check when the dialog appears, enable Agree once the
 * bottom is within a tolerance. Agree and Not agree set the accepted flag and close; Agree then
 * also posts a notice, reports to the disclaimer controller and publishes an event. Subclasses
 * supply the notification key and may replace the header, editor kit, text and layout hooks.
 */
package com.dalralix.dds2.greed.gui.component.dialog.disclaimers;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.DisclaimersAcceptedAction;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.component.IDisclaimerDialog;
import com.dalralix.dds2.greed.gui.component.plugin.IPluginRunnable;
import com.dalralix.dds2.greed.service.PlatformServiceProvider;
import com.dalralix.dds2.greed.util.DisclaimerException;
import com.dalralix.dds2.greed.util.NotificationUtils;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.dds2.greed.util.PlatformDisclaimer;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.button.AbstractCommonButton;
import com.dalralix.ui.components.button.CommonButton;
import com.dalralix.ui.components.dialog.CommonDialog;
import com.dalralix.ui.components.label.CommonLabel;
import com.dalralix.ui.components.panel.TransparentPanel;
import com.dalralix.ui.components.scrollbar.CommonScrollPane;
import com.dalralix.ui.l10n.LocalizationManager;
import com.dalralix.ui.l10n.components.JLocalizableLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.text.MessageFormat;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shows one platform disclaimer as HTML in a modal dialog. Agree is enabled only once the text has
 * been scrolled to its end; Agree records the acceptance, Not agree clears it, and an already
 * accepted disclaimer shows only Close.
 */
public abstract class DisclaimerMessageDialog extends CommonDialog implements IDisclaimerDialog {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(DisclaimerMessageDialog.class);

    private static final Dimension BUTTON_SIZE = new Dimension(125, 25);
    /**
     * The dialog's sizes are all fixed to this, and the dialog is not resizable. The scroll pane's
     * preferred size of 655 by 500 is derived from it.
     */
    private static final Dimension DIALOG_SIZE = new Dimension(680, 600);
    /** Paragraph width in pixels at zoom ratio 1. */
    private static final int BASE_HTML_PARAGRAPH_WIDTH = 600;
    /** Pixel tolerance when deciding that the scroll pane has reached its bottom. */
    private static final int IGNORED_SCROLL_AMOUNT = 25;
    /**
     * Shown for a null or empty disclaimer text, without translation or formatting.
     */
    private static final String ABSENT_CONTENT = "The content is absent, the error code 499";

    protected final PlatformDisclaimer disclaimer;
    /**
     * Arguments for MessageFormat in the disclaimer text. With null, the {n} placeholders stay as
     * written.
     */
    protected final Object[] msgParams;
    private final String titleKey;
    private final Icon discLogo;

    protected JComponent disclaimerPanel;
    protected AbstractCommonButton agreeButton;
    protected AbstractCommonButton notAgreeButton;
    protected AbstractCommonButton closeButton;
    private JComponent controlPanel;
    private JScrollPane scrollPane;
    /**
     * Becomes true once the bottom has been reached, and goes back to false each time the dialog
     * is shown.
     */
    private boolean isReaded;

    protected DisclaimerMessageDialog(PlatformDisclaimer disclaimer, Object[] msgParams, String titleKey) {
        this(disclaimer, msgParams, titleKey, null);
    }

    protected DisclaimerMessageDialog(PlatformDisclaimer disclaimer, Object[] msgParams, String titleKey, Icon discLogo) {
        super((Window) null, true);
        this.disclaimer = disclaimer;
        this.msgParams = msgParams;
        this.titleKey = titleKey;
        this.discLogo = discLogo;
        // These steps depend on each other in this order: initScrollPane wraps disclaimerPanel,
        // fillContentPane adds the scroll pane and the control panel, and addListeners needs the
        // buttons. Overridable hooks called here, such as textFromDisclaimer, getUsedEditorKit and
        // formatText, run before a subclass's own fields are assigned.
        initDisclaimerPanel();
        initControlPanel();
        initScrollPane();
        fillContentPane();
        setTitle(titleKey);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setResizable(false);
        addListeners();
    }

    @Override
    public PlatformDisclaimer getDisclaimer() {
        return disclaimer;
    }

    @Override
    public boolean isAccepted() {
        return disclaimer.isAccepted();
    }

    public void localize() {
        setTitle(titleKey);
    }

    @Override
    public void showDialog() {
        // The cast selects the Component overload, so the dialog centres over the main client
        // window.
        showDialog((Component) null);
    }

    /** Starts the plugin once the disclaimer is accepted: at once when it already is, else after Agree. */
    public void showDialog(IPluginRunnable onAccepted) {
        showDialog(onAccepted, false);
    }

    /** As above; with showAccepted the dialog is shown even for an accepted disclaimer. */
    public void showDialog(IPluginRunnable onAccepted, boolean showAccepted) {
        // The modal show blocks here, so the accepted flag is read only after the dialog closes.
        // Agree leads to startPlugin, while Not agree or a bare close does not. With showAccepted
        // on an accepted disclaimer, Close leaves it accepted, and the plugin still starts.
        if (showAccepted || !isAccepted()) {
            showDialog();
        }
        if (isAccepted()) {
            onAccepted.startPlugin();
        }
    }

    public void showDialog(Component component) {
        // Resets the buttons and the scroll position on every show, so a dialog shown again must
        // be read to the end again.
        editControlPanel();
        pack();
        setLocationRelativeTo(component != null ? component : (Component) GreedContext.get(GreedContext.CLIENT_GUI));
        setVisible(true);
    }

    protected String getDisclaimerHeader() {
        return "disclaimer.message.header";
    }

    protected abstract String getNotificationMessageKey();

    protected HTMLEditorKit getUsedEditorKit() {
        return new HTMLEditorKit();
    }

    protected String textFromDisclaimer() {
        return disclaimer.getText();
    }

    protected String formatText(String text) {
        // The message arguments are filled in first, and then the paragraph widths are set.
        return formatTextToWidth(getFormattedTextValue(text, msgParams));
    }

    /** Sets the paragraphs to the base width times the current zoom; on failure the text stays. */
    protected String formatTextToWidth(String text) {
        int width = BASE_HTML_PARAGRAPH_WIDTH;
        try {
            // For example, a zoom ratio of 1.25 gives (int)(600 × 1.25) = 750 pixels. The ratio is
            // read inside the try, so a failing theme lookup also returns the text unchanged and
            // logs 600.
            width = (int) (width * UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio());
            return new ParagraphWidthChanger().changeParagraphWidth(text, width);
        } catch (Exception e) {
            DisclaimerException disclaimerException = new DisclaimerException("Cannot set the paragraph width: " + width + ". " + e.getMessage(), e);
            LOGGER.error(disclaimerException.getMessage(), disclaimerException);
            return text;
        }
    }

    /**
     * In MessageFormat, an unquoted brace opens an argument and a single quote starts quoted text,
     * with two quotes giving one. Disclaimer HTML has to follow these rules.
     */
    protected static String getFormattedTextValue(String pattern, Object... arguments) {
        return MessageFormat.format(pattern, arguments);
    }

    protected void initDisclaimerPanel() {
        disclaimerPanel = new TransparentPanel(new BorderLayout());
        JLocalizableLabel header = new JLocalizableLabel(getDisclaimerHeader());
        header.setHorizontalAlignment(SwingConstants.CENTER);
        header.setLafPropertyFont("CommonLabel.fontH3B");
        JComponent headerPanel = new TransparentPanel(new BorderLayout());
        if (discLogo != null) {
            CommonLabel logo = new CommonLabel(discLogo);
            logo.setHorizontalAlignment(SwingConstants.LEFT);
            headerPanel.add(logo, BorderLayout.NORTH);
        }
        headerPanel.add(header, BorderLayout.CENTER);
        headerPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

        String text = textFromDisclaimer();
        // The fallback message skips formatting, so it never passes through MessageFormat.
        text = ObjectUtils.isNullOrEmpty(text) ? ABSENT_CONTENT : formatText(text);
        JEditorPane textPane = new JEditorPane();
        textPane.setEditorKit(getUsedEditorKit());
        textPane.setText(text);
        textPane.setEditable(false);
        textPane.setOpaque(false);
        // Moving the caret to 0 keeps the pane scrolled to the top after setText.
        textPane.setCaretPosition(0);
        // Only activated links that have a parsed URL are opened. Entered and exited events are
        // ignored.
        textPane.addHyperlinkListener(e -> {
            if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType()) && e.getURL() != null) {
                GuiUtilsAndConstants.openURL(e.getURL().toString());
            }
        });
        disclaimerPanel.add(headerPanel, BorderLayout.NORTH);
        disclaimerPanel.add(textPane, BorderLayout.CENTER);
    }

    private void initControlPanel() {
        agreeButton = new CommonButton("disclaimer.button.agree", CommonButton.ButtonType.GREEN);
        notAgreeButton = new CommonButton("disclaimer.button.not.agree", CommonButton.ButtonType.RED);
        closeButton = new CommonButton("disclaimer.button.close", CommonButton.ButtonType.BLUE);
        agreeButton.setAllSizes(BUTTON_SIZE);
        notAgreeButton.setAllSizes(BUTTON_SIZE);
        closeButton.setAllSizes(BUTTON_SIZE);
        // Close only disposes and leaves the accepted flag as it was.
        closeButton.addActionListener(e -> dispose());
        JComponent buttons = new TransparentPanel(new FlowLayout(FlowLayout.CENTER, 30, 5));
        buttons.add(agreeButton);
        buttons.add(notAgreeButton);
        buttons.add(closeButton);
        controlPanel = new TransparentPanel(new BorderLayout());
        controlPanel.add(buttons, BorderLayout.CENTER);
        controlPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 3, 0));
    }

    protected void initScrollPane() {
        scrollPane = new CommonScrollPane(disclaimerPanel);
        scrollPane.setPreferredSize(new Dimension(DIALOG_SIZE.width - 25, DIALOG_SIZE.height - 100));
        scrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Once the end has been reached, scrolling back up keeps Agree enabled.
        scrollPane.getVerticalScrollBar().addAdjustmentListener(e -> checkScrolledToEnd());
    }

    protected void fillContentPane() {
        setAllSizes(DIALOG_SIZE);
        JComponent mainPanel = (JComponent) getContentPane();
        mainPanel.add(scrollPane, BorderLayout.CENTER);
        mainPanel.add(controlPanel, BorderLayout.SOUTH);
    }

    /** Accepted disclaimers show only Close; otherwise Agree, disabled until read, and Not agree. */
    protected void editControlPanel() {
        closeButton.setVisible(isAccepted());
        agreeButton.setVisible(!isAccepted());
        notAgreeButton.setVisible(!isAccepted());
        // isReaded is cleared before resetScrollBar, so the adjustment fired by moving to the top
        // tests afresh. A long text does not pass at the top, so Agree stays off.
        isReaded = false;
        agreeButton.setEnabled(false);
        resetScrollBar();
    }

    protected void resetScrollBar() {
        scrollPane.getVerticalScrollBar().setValue(0);
    }

    private void checkScrolledToEnd() {
        JScrollBar bar = scrollPane.getVerticalScrollBar();
        // For example, with a maximum of 2000 and a visible amount of 500, Agree is enabled once
        // the value reaches 1475, since 500 + 1475 + 25 = 2000. A text shorter than the view
        // passes at value 0.
        if (!isReaded && bar.getVisibleAmount() + bar.getValue() + IGNORED_SCROLL_AMOUNT >= bar.getMaximum()) {
            isReaded = true;
            agreeButton.setEnabled(true);
        }
    }

    protected void addListeners() {
        // A text that fits, or is already at its end, when shown fires no adjustment event.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                checkScrolledToEnd();
            }
        });
        // Order matters: the flag is set before the dialog closes and before
        // sendDisclaimerAccepted, which reports disclaimer.isAccepted().
        agreeButton.addActionListener(e -> {
            doAgree();
            finishConfirmation();
            sendDisclaimerAccepted();
        });
        // Not agree only clears the flag and closes. Nothing is posted, reported or published.
        notAgreeButton.addActionListener(e -> {
            doNotAgree();
            finishConfirmation();
        });
    }

    protected void doAgree() {
        disclaimer.setAccepted(true);
    }

    protected void doNotAgree() {
        disclaimer.setAccepted(false);
    }

    protected void finishConfirmation() {
        setVisible(false);
        dispose();
    }

    /**
     * Posts the acceptance notice with the revision, records the answer for the disclaimer's type
     * and publishes DisclaimersAcceptedAction, which tells the server while the platform is online.
     */
    protected void sendDisclaimerAccepted() {
        // A null or empty revision is reported as rev.1.
        String revision = ObjectUtils.isNullOrEmpty(disclaimer.getRevision()) ? "rev.1" : disclaimer.getRevision();
        // Builds the notice from one key twice, in the current language and in English, each time
        // with the revision as its argument.
        NotificationUtils.getInstance().postWarningMessage(
                LocalizationManager.getTextWithArgumentKeys(getNotificationMessageKey(), new Object[]{revision}),
                LocalizationManager.getTextForLangWithArgKeys(LocalizationManager.Language.ENGLISH, getNotificationMessageKey(), new Object[]{revision}),
                false);
        // Reports the current flag under the disclaimer's type id. After Agree, that flag is true.
        PlatformServiceProvider.getInstance().getDisclaimerController().acceptDisclaimer(disclaimer.getTypeId(), disclaimer.isAccepted());
        // Sends this one disclaimer as a single-element set.
        GreedContext.publishEvent(new DisclaimersAcceptedAction(this, Collections.singleton(disclaimer)));
    }
}
