/*
 * Shows one news message as read-only HTML: a bold header paragraph followed by the message body,
 * in a transparent text pane that opens clicked links through the shared URL opener. Each new
 * message, theme change or zoom change goes through decorateHtmlEditor. That method rebuilds the
 * pane's document with a style sheet built from the current theme colours and zoom ratio. If the
 * header or body contains Arabic characters, every paragraph is then right-aligned and its font
 * enlarged.
 */
package com.dalralix.dds2.greed.gui.component.dowjones.news;

import com.dalralix.api.INewsMessage;
import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.panel.CommonPanel;
import com.dalralix.ui.components.split.CommonSplitPane;
import com.dalralix.ui.l10n.LocalizationManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class NewsContentPanel extends CommonPanel {

    private static final Logger LOGGER = LoggerFactory.getLogger(NewsContentPanel.class);
    private static final long serialVersionUID = -3574888622723257693L;
    /**
     * One editor kit is shared by every instance. decorateHtmlEditor briefly swaps its style
     * sheet, so calls to that method must not overlap.
     */
    private static final HTMLEditorKit EDITOR_KIT = new HTMLEditorKit();
    
    private JTextPane textPane;
    private INewsMessage newsMessage;
    
    public NewsContentPanel() {
        super(new BorderLayout());
        setLafPropertyBackground("CommonTabbedPane.background");
        textPane =  new JTextPane() {
            private static final long serialVersionUID = 2825711650830618213L;
            {
                setEditable(false);
                setContentType("text/html");
                setEditorKit(EDITOR_KIT);
                setMargin(new Insets(0, 0, 0, 0));
                setBorder(null);
                setOpaque(false);
            }
        };
        // Any failure while installing the document or the link listener is logged, and the pane
        // is still added below.
        try {
            textPane.setDocument(EDITOR_KIT.createDefaultDocument());
            textPane.addHyperlinkListener(new HyperlinkListener() {
                @Override
                public void hyperlinkUpdate(HyperlinkEvent e) {
                    // Only clicks open a link; hover enter and exit events are ignored.
                    if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
                        GuiUtilsAndConstants.openURL(e.getURL());
                    }
                }
            });
        } catch (Exception ex) {
            LOGGER.error("Error while creating news content panel", ex);
        }
        add(textPane, BorderLayout.CENTER);
        decorateHtmlEditor();
    }

    @Override
    public void applyNewTheme() {
        super.applyNewTheme();
        decorateHtmlEditor();
    }
    
    @Override
    public void applyZoomMode() {
        super.applyZoomMode();
        decorateHtmlEditor();
    }
    
    public void setNewsMessage(INewsMessage newsMessage) {
        this.newsMessage = newsMessage;
        // A null body is shown as the localized loading text.
        String newsContent = newsMessage.getContent() == null ? LocalizationManager.getText("menu.item.loading") : newsMessage.getContent();
        StringBuilder text = new StringBuilder("<html><body>");
        text.append("<p id=\"header\">").append(newsMessage.getHeader()).append("</p>");
        text.append(newsContent);
        text.append("</body></html>");
        textPane.setText(text.toString());
        decorateHtmlEditor();
        // New content changes the pane's preferred size, so an enclosing split pane, if there is
        // one, is reset to lay out around it.
        CommonSplitPane splitPane = (CommonSplitPane)SwingUtilities.getAncestorOfClass(CommonSplitPane.class, this);
        if (splitPane != null) {
            splitPane.resetToPreferredSizes();
        }
    }
    
    public INewsMessage getNewsMessage() {
        return newsMessage;
    }

    private void decorateHtmlEditor() {
        final Color linkColor = UIManager.getColor("CommonLabel.hyperlinkForeground");
        final Color foreground = UIManager.getColor("CommonLabel.defaultForeground");
        final float zoomRatio = UICoreServiceProvider.getAppearanceThemeManager().getCurrentZoomMode().getRatio();
        // The default sheet is saved so it can be restored once the new document has been created,
        // leaving the shared kit as it was for other users.
        StyleSheet defaultStyleSheet = EDITOR_KIT.getStyleSheet();
        EDITOR_KIT.setStyleSheet(new StyleSheet() {
            private static final long serialVersionUID = -6323949373548789347L;
            {
                // Colours are RGB with alpha masked off: 0xFF336699 gives 336699. Font sizes scale
                // with zoom: a ratio of 1.5 gives an 18pt body and a 27pt header.
                addRule("body {color: " + Integer.toHexString(foreground.getRGB() & 0x00FFFFFF)
                    + ";padding: 5pt 10pt 10pt 130pt;" + "font-size: " + (int)(12f * zoomRatio) + "pt;}"
                    + " #header {font-weight: bold; font-size: " + (int)(18f * zoomRatio) + "pt;}");
                addRule("a { text-decoration: underline; color: "
                    + Integer.toHexString(linkColor.getRGB() & 0x00FFFFFF) + ";} a:active");
            }
        });
        // The text is saved and set again because createDefaultDocument copies the kit's current
        // style sheet, and only a fresh document shows the new rules.
        String text = textPane.getText();
        textPane.setText("");
        textPane.setDocument(EDITOR_KIT.createDefaultDocument());
        textPane.setText(text);
        EDITOR_KIT.setStyleSheet(defaultStyleSheet);
        textPane.setSelectionStart(0);
        textPane.setSelectionEnd(0);
        // The header is always checked, and the content only when present. A match right-aligns
        // every paragraph and sets its font size to the pane's font size plus 4.
        if (newsMessage != null
            && (containsArabicSymbols(newsMessage.getHeader()) || (newsMessage.getContent() != null && containsArabicSymbols(newsMessage
                .getContent())))
        ) {
            StyledDocument doc = textPane.getStyledDocument();
            SimpleAttributeSet attr = new SimpleAttributeSet();
            StyleConstants.setAlignment(attr, StyleConstants.ALIGN_RIGHT);
            StyleConstants.setFontSize(attr, textPane.getFont().getSize() + 4);
            doc.setParagraphAttributes(0, doc.getLength(), attr, false);
        }
    }
    
    private boolean containsArabicSymbols(String text) {
        // (?s) lets the dot match line breaks, so multi-line content is searched in full. The
        // range is the Unicode Arabic block.
        return text.matches("(?s).*[\\u0600-\\u06FF].*");
    }

}
