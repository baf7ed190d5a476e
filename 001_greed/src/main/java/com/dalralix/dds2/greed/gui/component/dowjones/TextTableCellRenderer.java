/*
 * Shows each value's trimmed toString in a text field, applying the given alignment to both the
 * renderer and the inner field. The inner field ignores caret positions that fall outside its
 * text, logging them at debug level instead of throwing.
 */
package com.dalralix.dds2.greed.gui.component.dowjones;

import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.ui.components.textfield.CommonTextField;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TextTableCellRenderer extends AbstractHighlightedTableCellRenderer<JTextField> {
    private static final Logger LOGGER = LoggerFactory.getLogger(TextTableCellRenderer.class);
    
    private static final long serialVersionUID = 4316807842754051726L;
            
    public TextTableCellRenderer(final int horizontalAligment) {
        super(new TextRendererCommonTextField());  
        setHorizontalAlignment(horizontalAligment);
        // The alignment is set on the inner field as well, because the field draws the text.
        getTextComponent().setHorizontalAlignment(horizontalAligment);
    }

    @Override
    protected void customizeTextComponent() {
        // nothing to customize
    }
    
    @Override
    protected String getValue(final JTable table, 
            final Object value, 
            final boolean isSelected, 
            final boolean hasFocus, 
            final int rowIndex, 
            final int columnIndex) {
        // Null or empty values show as an empty string. Anything else is trimmed, so surrounding
        // blanks do not affect alignment.
        return (ObjectUtils.isNullOrEmpty(value) ? "" : value.toString()).trim(); // NOSONAR
    }
        
    
    private static class TextRendererCommonTextField extends CommonTextField {
        private static final long serialVersionUID = -1154982221127489082L;

        @Override
        public void setCaretPosition(int position) {
            try {
                super.setCaretPosition(position);
            } catch (IllegalArgumentException exc) {
                LOGGER.debug("Set caret position skipped. Wrong caret position: " + position);
            }
        }
        
        @Override
        public void moveCaretPosition(final int position) {
            // Same guard for moving the caret: an out-of-range position is skipped and logged
            // rather than thrown.
            try {
                super.moveCaretPosition(position);
            } catch (IllegalArgumentException exc) {
                LOGGER.debug("Move caret position skipped. Wrong caret position: " + position);                
            }
        }
                    
    }     
}
