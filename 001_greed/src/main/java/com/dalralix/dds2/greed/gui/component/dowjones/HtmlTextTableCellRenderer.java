/*
 * Shows cell values as HTML in one reused, read-only JTextPane whose links open when clicked.
 * customizeTextComponent sets up the pane's content type, display properties and link listener.
 * For each cell, prepareTextComponent loads the text and copies colours and border from the label
 * the renderer prepared. It then sets paragraph alignment and redoes highlighting. getText gives
 * the highlighting code the document's plain text, without markup, in lower case.
 */
package com.dalralix.dds2.greed.gui.component.dowjones;

import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.service.UICoreServiceProvider;

import java.awt.Font;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlTextTableCellRenderer extends AbstractHighlightedTableCellRenderer<JTextPane> {
    private static final long serialVersionUID = 2683224620519934753L;

    private static final Logger LOGGER = LoggerFactory.getLogger(HtmlTextTableCellRenderer.class);
    
    /**
     * Horizontal text alignment.
     *     
     * Default horizontal alignment is SwingConstants.CENTER. 
     */
    private int horizontalAlignment = SwingConstants.CENTER;
    
    /**
     * Constructor
     * @param horizontalAlignment horizontal text alignment.
     */
    public HtmlTextTableCellRenderer(final int horizontalAlignment) {
        super(new JTextPane());      
        // This field, not the label alignment, drives paragraph alignment in prepareTextComponent.
        // The CENTER default on the field is always replaced here.
        this.horizontalAlignment = horizontalAlignment; 
        setHorizontalAlignment(horizontalAlignment);
    }   
    
    @Override
    protected void customizeTextComponent() {
        JTextPane textPane = getTextComponent();
        // Must be HTML before any setText, so that the markup is parsed and not shown as literal
        // tags.
        textPane.setContentType("text/html");
        textPane.putClientProperty("JEditorPane.w3cLengthUnits", Boolean.TRUE);// NOSONAR               
        // With display properties honoured, the font and foreground set on the pane in
        // prepareTextComponent become the HTML defaults. Without it they would be ignored for the
        // rendered text.
        textPane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);// NOSONAR  
        // The HTML kit fires hyperlink events only while the pane is not editable, so the listener
        // below depends on this.
        textPane.setEditable(false);
        textPane.setMargin(new Insets(0, 0, 0, 0));
        textPane.setBorder(null);
        textPane.setOpaque(true);                
        textPane.setCaretPosition(0);
                
        textPane.addHyperlinkListener(new HyperlinkListener() {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e) {
                // Only clicks open the URL. ENTERED and EXITED hover events are ignored.
                if (HyperlinkEvent.EventType.ACTIVATED.equals(e.getEventType())) {
                    GuiUtilsAndConstants.openURL(e.getURL());
                }
            }
        });        
    }
    
    @Override
    protected JTextPane prepareTextComponent(final JLabel label, 
            final JTable table, 
            final Object value, 
            final boolean isSelected, 
            final boolean hasFocus, 
            final int row, 
            final int column) {
        final JTextPane textPane = getTextComponent();        
        // setText replaces the whole document, so the paragraph style below has to be applied
        // after it, not before.
        textPane.setText(getValue(table, value, isSelected, hasFocus, row, column));
                        
        Font font = UICoreServiceProvider.getAppearanceThemeManager().getFont("CommonTable.fontSmall");
        textPane.setForeground(label.getForeground());
        textPane.setBackground(label.getBackground());
        textPane.setFont(font);
        textPane.setBorder(label.getBorder());
                
        final SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setForeground(style, label.getForeground());
        StyleConstants.setBackground(style, label.getBackground());
        // Maps SwingConstants to paragraph alignment. CENTER and RIGHT map directly, and LEFT,
        // LEADING or any other value falls through to left. For example, RIGHT gives ALIGN_RIGHT.
        StyleConstants.setAlignment(style, horizontalAlignment == SwingConstants.CENTER ? StyleConstants.ALIGN_CENTER
                : horizontalAlignment == SwingConstants.RIGHT ? StyleConstants.ALIGN_RIGHT : StyleConstants.ALIGN_LEFT);
        // The final false merges these attributes into each paragraph instead of replacing the
        // styles the HTML already set.
        textPane.getStyledDocument().setParagraphAttributes(0, textPane.getDocument().getLength(), style, false);        
        
        // The same pane renders every cell, so highlights from the previous cell must be cleared
        // before highlighting this one.
        textPane.getHighlighter().removeAllHighlights();
        highlightTableCellRendererComponent(textPane);
        
        return textPane;
    }
    
    @Override
    protected String getValue(final JTable table, 
            final Object value, 
            final boolean isSelected, 
            final boolean hasFocus, 
            final int rowIndex, 
            final int columnIndex) {
        // Null or empty values become an empty string. Everything else is trimmed, so leading
        // blanks do not shift the HTML text.
        return (ObjectUtils.isNullOrEmpty(value) ? "" : value.toString()).trim(); // NOSONAR
    }  
    
    @Override
    protected String getText(final JTextPane textPane) {
        final StyledDocument doc = textPane.getStyledDocument();
        String text = null;
        try {
            // Reads from the document model, so the tags are not included. Lower-casing makes the
            // result case-insensitive for whoever compares it. On BadLocationException the error
            // is logged and null is returned.
            text = doc.getText(0, doc.getLength()).toLowerCase();
        } catch (final BadLocationException e) {
            LOGGER.error(e.getLocalizedMessage(), e);
        }
        return text;
    }
}
