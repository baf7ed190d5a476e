/*
 * Builds a vertical list of link labels, one per h2 header in a wiki document's HTML, and
 * highlights the header whose text is in view. init pulls the header texts out of the HTML and
 * finds each in the rendered plain text. selectHeaderLink turns the viewport's visible corners
 * into text offsets and passes that text to selectHeaderLinkLabel. The label map is shared by both
 * steps, so init must run for a document before selection does anything.
 */
package com.dalralix.dds2.greed.service.wiki;

import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WikiDocumentLinksPanel extends TransparentPanel {

    private static final long serialVersionUID = 986308200702480080L;

    private static final Logger LOGGER = LoggerFactory.getLogger(WikiDocumentLinksPanel.class);

    /**
     * Keyed by header text in document order. A repeated header adds a second label, but the map
     * keeps only the later one, so only that label can be selected.
     */
    private final Map<String, HeaderLinkLabel> headerLinkLabels;

    public WikiDocumentLinksPanel() {
        setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
        setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));

        headerLinkLabels = new LinkedHashMap<>();
    }

    /**
     * Returns true when the HTML has any h2 header, even if none of them is then found in the
     * rendered text.
     */
    public boolean init(WikiDocumentPanel wikiDocumentPanel, final JScrollPane contentScrollPane) {

        boolean  exists = false;

        removeAll();
        headerLinkLabels.clear();

        WikiRawDocument.Type type = wikiDocumentPanel.getType();
        String htmlText = wikiDocumentPanel.getHtmlText();
        JEditorPane editorPane = wikiDocumentPanel.getEditorPane();

        if (!ObjectUtils.isNullOrEmpty(htmlText)) {
            // Gives the raw inner HTML, for example "Setup" for <h2>Setup</h2>. A header
            // containing tags will normally not match the plain text below, so it gets no label.
            String[] h2Headers = StringUtils.substringsBetween(htmlText, "<h2>", "</h2>");
            if (h2Headers != null && h2Headers.length > 0) {
                exists = true;
                HTMLDocument document = (HTMLDocument) editorPane.getDocument();
                try {
                    String documentText = document.getText(0, document.getLength());
                    // Each search starts past the previous match, so headers are found in order;
                    // if "A" matches at offset 10, the next search starts at 11.
                    int startPos = 0;
                    for (String h2Header : h2Headers) {
                        int index = StringUtils.indexOf(documentText, h2Header, startPos);
                        if (index >= 0) {
                            HeaderLink link = new HeaderLink(h2Header, index);
                            HeaderLinkLabel linkLabel = new HeaderLinkLabel(link, editorPane);
                            add(linkLabel);
                            headerLinkLabels.put(h2Header, linkLabel);
                            startPos = index + h2Header.length();
                        }
                    }
                } catch (BadLocationException e) {
                    LOGGER.error("Unable to get content headers for {} Wiki Document", type);
                }

                if (contentScrollPane != null) {
                    selectHeaderLink(wikiDocumentPanel, contentScrollPane);
                }
            }
        }

        return exists;
    }

    public void selectHeaderLink(WikiDocumentPanel wikiDocumentPanel, JScrollPane contentScrollPane) {
        if (isVisible()) {
            JViewport viewport = contentScrollPane.getViewport();
            Dimension size = viewport.getExtentSize();
            Point startPoint = viewport.getViewPosition();
            // Bottom-right corner of the visible area; a view position of (0,400) with an extent
            // of 800x600 gives (800,1000).
            Point endPoint = new Point(startPoint.x + size.width, startPoint.y + size.height);
            JEditorPane editorPane = wikiDocumentPanel.getEditorPane();
            // viewToModel converts both corners to document offsets, so the text between them is
            // roughly what is on screen.
            int start = editorPane.viewToModel(startPoint);
            int end = editorPane.viewToModel(endPoint);
            try {
                String text = editorPane.getText(start,end-start);
                selectHeaderLinkLabel(text);
            } catch (BadLocationException e) {
                // selection stays unchanged for an invalid visible range
            }
        }
    }

    private void selectHeaderLinkLabel(String text) {
        HeaderLinkLabel previousSelected = null;
        HeaderLinkLabel newSelected = null;
        for (Map.Entry<String, HeaderLinkLabel> entry : headerLinkLabels.entrySet()) {
            String header = entry.getKey();
            HeaderLinkLabel linkLabel = entry.getValue();
            if (linkLabel.isSelected()) {
                previousSelected = linkLabel;
            }
            int index = StringUtils.indexOf(text, header);
            boolean found = index >= 0;
            if (found) {
                if (newSelected == null) {
                    newSelected = linkLabel;
                } else {
                    String headerCandidate = newSelected.getLinkTitle();
                    // Among several visible headers the first in map order wins, unless a later
                    // one contains it and is longer; with "Setup" and "Setup advanced" both
                    // visible, "Setup advanced" is chosen.
                    if (header.contains(headerCandidate) && header.length() > headerCandidate.length()) {
                        newSelected = linkLabel;
                    }
                }
            }
        }
        // When no header text is visible, the current selection stays.
        if (newSelected != null) {
            // Skipping an unchanged selection avoids re-scrolling the list on every scroll event.
            if (newSelected != previousSelected) {
                for (HeaderLinkLabel linkLabel : headerLinkLabels.values()) {
                    boolean selected = linkLabel == newSelected;
                    linkLabel.setSelected(selected);
                    if (selected) {
                        // Scrolls the links list so the newly selected label is in view.
                        linkLabel.scrollRectToVisible(new Rectangle(linkLabel.getSize()));
                    }
                }
            }
        }
    }
}
