/*
 * Shows a Link cell as its toString text and stores its url as a client property on the renderer
 * under "[x]". Mouse listeners on the text component read that property: moving over the field
 * shows a hand cursor, and a double click opens the url. Because every render overwrites the
 * property, it holds the url of the cell rendered last.
 */
package com.dalralix.dds2.greed.gui.component.dowjones;

import com.dalralix.dds2.greed.gui.GuiUtilsAndConstants;
import com.dalralix.dds2.greed.gui.table.renderers.Link;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.textfield.CommonTextField;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Optional;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkTableCellRenderer extends AbstractHighlightedTableCellRenderer<JTextField> {
    private static final Logger LOGGER = LoggerFactory.getLogger(LinkTableCellRenderer.class);
    private static final String URL_KEY = "[x]";
    
    public LinkTableCellRenderer() {
        super(new CommonTextField());
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, 
            final Object value, 
            final boolean isSelected, 
            final boolean hasFocus, 
            final int row, 
            final int column) {
        
        // The superclass builds the component and its text first. The value must be a Link or
        // null.
        JTextField comp = (JTextField) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        
        final Link link = (Link) value;
        // A null link, or a link whose url is null, both give "", because map turns a null result
        // into an empty Optional.
        final String url = Optional.ofNullable(link).map(u -> link.url).orElse("");
                
        // Stored on the renderer itself, not on comp, which is where the listeners read it back.
        putClientProperty(URL_KEY, url);
        return comp;
    }
    
    @Override
    protected void customizeTextComponent() {
        getTextComponent().addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseMoved(final MouseEvent e) {
                final String url = (String) getClientProperty(URL_KEY);
                if (url != null && !url.isEmpty()) {
                    ((Component) e.getSource()).setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));                    
                }
            }
        });
        
        getTextComponent().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // Two or more clicks count, so a single click only selects the row.
                if (e.getClickCount() >= 2) {
                    final String url = (String) getClientProperty(URL_KEY);
                    if (!ObjectUtils.isNullOrEmpty(url)) {
                        GuiUtilsAndConstants.openURL(url);
                    }
                }
            }
        });
    }
    
    @Override
    protected String getValue(final JTable table, 
            final Object value, 
            final boolean isSelected, 
            final boolean hasFocus, 
            final int rowIndex, 
            final int columnIndex) {
        String result = "";
        if (value != null) {
            // A value that is not a Link throws ClassCastException here instead of falling back to
            // plain text.
            result = Link.class.cast(value).toString();
        }        
        return result;
    }    
    
}
