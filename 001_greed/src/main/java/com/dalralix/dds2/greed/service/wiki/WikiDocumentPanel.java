/*
 * Renders one wiki document's HTML in a read-only, transparent editor pane inside a vertical box,
 * styled from the current theme's fonts and colors. The constructor stores the document type and
 * HTML, then init builds the pane through getTextPane, which calls decorateHtmlEditor to load the
 * text with a temporary stylesheet on the static editor kit. Theme and zoom changes run
 * decorateHtmlEditor again on the pane's current text. getHeaderLinks maps each h2 heading of the
 * stored HTML to its offset in the rendered text, so it depends on the pane that the constructor
 * has already built.
 */
package com.dalralix.dds2.greed.service.wiki;

import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.service.UICoreServiceProvider;
import com.dalralix.ui.components.IAppearanceThemeObservable;
import com.dalralix.ui.components.panel.TransparentPanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WikiDocumentPanel extends TransparentPanel implements IAppearanceThemeObservable {

	private static final long serialVersionUID = -6093221851225730508L;

	/** The Logger. */
	private static final Logger LOGGER = LoggerFactory.getLogger(WikiDocumentPanel.class);

	/** The editor kit to be used for parsing and rendering the html document. */
	private static final HTMLEditorKit EDITOR_KIT = new HTMLEditorKit();

	private final WikiRawDocument.Type type;
	private final String htmlText;

	/**
	 * Created once by getTextPane during construction; decorateHtmlEditor replaces its document
	 * each time the styling is reapplied.
	 */
	private JEditorPane jep;

	public WikiDocumentPanel(WikiRawDocument rawDocument) {
		this.type = rawDocument.getType();
		this.htmlText = rawDocument.getFormattedContent();

		init();
    }

	@Override
	public void applyNewTheme() {
		// Passes the pane's current text, which the HTML kit writes back out from its document,
		// not the stored htmlText.
		decorateHtmlEditor(jep.getText());
	}

	@Override
	public void applyZoomMode() {
		decorateHtmlEditor(jep.getText());
	}

	/**
	 * Returns an empty list when htmlText is null or empty or holds no h2 element; on
	 * BadLocationException it logs and returns the links found so far.
	 */
	public List<HeaderLink> getHeaderLinks() {
		List<HeaderLink> content = new ArrayList<>();

		if (ObjectUtils.isNullOrEmpty(htmlText)) {
			return content;
		}

		// substringsBetween is case-sensitive and returns null when nothing matches, hence the
		// null check; the values are the raw inner HTML of each heading.
		String[] h2Headers = StringUtils.substringsBetween(htmlText, "<h2>", "</h2>");
		if (h2Headers != null && h2Headers.length > 0) {

			HTMLDocument d = (HTMLDocument) jep.getDocument();
			try {
				// Plain rendered text of the model, so each index found below is a position in the
				// pane's document rather than in the HTML source.
				String documentText = d.getText(0, d.getLength());

				int startPos = 0;
				for (String h2Header : h2Headers) {
					// Each search starts after the previous match, so repeated titles map to
					// successive occurrences; e.g. "Fixed" found at 6 moves startPos to 11, and a
					// heading that is not found leaves startPos unchanged.
					int index = StringUtils.indexOf(documentText, h2Header, startPos);
					if (index >= 0) {
						// index is found => create a link
						HeaderLink link = new HeaderLink(h2Header, index);
						content.add(link);

						// and redefine the start position
						startPos = index + h2Header.length();
					}
				}
			} catch (BadLocationException e) {
				LOGGER.error("Unable to get content headers for {} Wiki Document", type);
			}
		}

		return content;
	}

	public String getHtmlText() {
		return htmlText;
	}

	public JEditorPane getEditorPane() {
		return jep;
	}

	public WikiRawDocument.Type getType() {
		return type;
	}

	/**
	 * invoked when window size is changed
	 */
	@Override
	public Dimension getPreferredSize() {
		// Height still follows the layout; the width is held at 770, matching the pane's maximum
		// width set in init.
		Dimension size = super.getPreferredSize();
		size.width = 770;
		return size;
	}

	/**
	 * Initializing GUI.
	 */
	private void init() {
		setLayout(new BoxLayout(this, BoxLayout.PAGE_AXIS));
		// getTextPane assigns the jep field, and the rest of init uses that field rather than the
		// return value.
		getTextPane(htmlText);

		// Moves the caret to the start so the view opens at the top; the maximum size caps the
		// width but leaves the height unbounded.
		jep.setCaretPosition(0);
		jep.setMaximumSize(new Dimension(770, Integer.MAX_VALUE));
		jep.setAlignmentX(LEFT_ALIGNMENT);

		add(jep);

		setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 5));
	}

	private JEditorPane getTextPane(String text) {
		jep = new JEditorPane(EDITOR_KIT.getContentType(), text);
		jep.setEditorKit(EDITOR_KIT);

		jep.setEditable(false);
		jep.setOpaque(false);

		jep.addHyperlinkListener(hle -> {
			// Only activated links that resolve to a URL are opened; hover events and links
			// without a URL are ignored.
			if (HyperlinkEvent.EventType.ACTIVATED.equals(hle.getEventType()) && hle.getURL() != null) {
				GuiUtilsAndConstants.openURL(hle.getURL().toString());
			}
		});

		// Loads the text a second time with the themed stylesheet, replacing the document that the
		// constructor created.
		decorateHtmlEditor(text);

		return jep;
	}

	private void decorateHtmlEditor(String text) {

		// Each of these UIManager keys must be set: a null color fails at getRGB below.
		Font font = UICoreServiceProvider.getAppearanceThemeManager().getFont("CommonLabel.font");
		String fontName = UIManager.getString("FontName.CJKV");
		Color fg = UIManager.getColor("CommonLabel.defaultForeground");
		Color linkColor = UIManager.getColor("CommonLabel.hyperlinkForeground");
		Color infoFGColor = UIManager.getColor("CommonTextField.selectionForeground");
		Color infoBGColor = UIManager.getColor("CommonTextField.selectionBackground");
		Color warnBGColor = Color.decode("#BB0F17");
		Color blockBGColor = Color.decode("#7F7F7F");

		// The mask drops the alpha byte and %06x zero-pads to six lowercase digits, e.g. Color(0,
		// 128, 255) gives "0080ff" for use after "#".
		String fgColorString = String.format("%06x", fg.getRGB() & 0x00ffffff);
		String linkColorString = String.format("%06x", linkColor.getRGB() & 0x00ffffff);
		String infoFGColorString = String.format("%06x", infoFGColor.getRGB() & 0x00ffffff);
		String infoBGColorString = String.format("%06x", infoBGColor.getRGB() & 0x00ffffff);
		String warnBGColorString = String.format("%06x", warnBGColor.getRGB() & 0x00ffffff);
		String blockBGColorString = String.format("%06x", blockBGColor.getRGB() & 0x00ffffff);
		String marginCss = "margin-left: 30px;";
		// For right-to-left orientation the 30px body indent moves to the right side.
		if (!CombinedWhatsNewDialog.DEFAULT_ORIENTATION.isLeftToRight()) {
			marginCss = "margin-right: 30px;";
		}

		StyleSheet defaultStyleSheet = EDITOR_KIT.getStyleSheet();
		// The new sheet includes the kit's default sheet, so the rules below extend it without
		// altering the default.
		StyleSheet customStyleSheet = new StyleSheet();

		try {
			customStyleSheet.addStyleSheet(defaultStyleSheet);

			// decorate body tag
			// using word-wrap: break-word prevents from horizontal window scrolling
			customStyleSheet.addRule("body { color: #" + fgColorString
					+ "; font-family: " + fontName
					+ "; font-size: " + font.getSize() + "pt" + "; word-wrap: break-word; " + marginCss + "}");

			// decorate links
			customStyleSheet.addRule("a { text-decoration: underline; color: #" + linkColorString + ";} a:active");

			// decorate headers (section headers like Fixed/Added/Improved)
			customStyleSheet.addRule("h2 {"
					+ "font-size: " + (font.getSize() + 7) + "pt; font-weight: bold; margin-top: 15px;"
					// decorating bottom border
					+ " border-bottom-width: 1px; border-bottom-style: solid; border-bottom-color: #" + linkColorString + ";}");

			// Only release notes give paragraphs the link color and a top margin.
			if (ObjectUtils.isEqual(WikiRawDocument.Type.RELEASE_NOTES, type)) {
				customStyleSheet.addRule("p {color: #" + linkColorString + "; margin-top: 10px;}");
			}

			// decorate images
			customStyleSheet.addRule("img { margin-top: 10px; margin-bottom: 10px;}");

			// css for custom paragraphs / blocks
			customStyleSheet.addRule("p.language-block-info { color: #" + infoFGColorString + "; background-color: #" + infoBGColorString + "; margin: 10px 0px; padding: 3px;}");
			customStyleSheet.addRule("p.language-block-danger { color: #" + infoFGColorString + "; background-color: #" + warnBGColorString + "; margin: 10px 0px; padding: 3px;}");
			customStyleSheet.addRule("p.language-html { color: #" + infoFGColorString + "; background-color: #" + blockBGColorString + "; margin: 10px 0px; padding: 3px;}");

			// css for Code-blocks
			customStyleSheet.addRule("code {font-size: " + font.getSize() + "pt;}");

			// reset style-sheet
			EDITOR_KIT.setStyleSheet(customStyleSheet);

			// The replacement document must be created while the custom sheet is set on the kit,
			// since a new HTML document takes the kit's current stylesheet; clearing the text
			// first drops the old content.
			jep.setText("");
			AbstractDocument doc = (AbstractDocument) EDITOR_KIT.createDefaultDocument();
			doc.setAsynchronousLoadPriority(1);
			jep.setDocument(doc);

			// Reads the text into the new styled document and returns the caret to the top.
			jep.setText(text);
			jep.setCaretPosition(0);
		} finally {
			// restore style-sheet for the kit will be used in other places
			EDITOR_KIT.setStyleSheet(defaultStyleSheet);
		}
	}
}
