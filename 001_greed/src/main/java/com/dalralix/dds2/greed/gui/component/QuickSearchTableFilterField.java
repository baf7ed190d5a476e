/*
 * Provides a text field whose row filter keeps only the table rows whose text in one column
 * contains the typed text, ignoring case, slashes and dots. Each insert into or removal from the
 * field's document calls the abstract filter(), so a subclass decides how the filter returned by
 * getRowFilter is applied to a table. build installs a border that draws a filter icon and a clear
 * cross, styled by the focus, hover and press flags. decorate sets those flags from the mouse
 * position and binds Escape to clearing the text.
 */
package com.dalralix.dds2.greed.gui.component;

import com.dalralix.dds2.greed.gui.resizing.ResizingManager;
import com.dalralix.ui.components.CommonUIConstants;
import com.dalralix.ui.components.IBorderCreator;
import com.dalralix.ui.components.border.IconBorder;
import com.dalralix.ui.components.textfield.CleanableTextField;
import com.dalralix.ui.laf.ResizableIcon;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

public abstract class QuickSearchTableFilterField<T extends DefaultTableModel> extends CleanableTextField {
    private static final long serialVersionUID = -5686589385696602561L;

    /**
     * Model column that the row filter reads. It is 0 unless the constructor is given another
     * index.
     */
    private int colIdx = 0;

    /**
     * Reads the field's current text on every call instead of a captured copy, so the same filter
     * instance always matches what is typed now and never needs rebuilding.
     */
    private RowFilter<T, Object> rowFilter = new RowFilter<T, Object>() {
        @Override
        public boolean include(Entry<? extends T, ? extends Object> entry) {
            String text = getText();
            // Both the query and the cell text are normalized the same way. For example, "eur.us"
            // becomes "eurus" and matches a cell "EUR/USD", which becomes "eurusd".
            text = text.replaceAll("/", "");
            text = text.replaceAll("\\.", "");
            text = text.toLowerCase();
            boolean result = true;
            if (text == null || text.isEmpty()) {
                // An empty query keeps every row, and so does a query made only of slashes and
                // dots.
                result = true;
            } else {
                String shortName = entry.getStringValue(colIdx);
                shortName = shortName.replaceAll("/", "");
                shortName = shortName.replaceAll("\\.", "");
                shortName = shortName.toLowerCase();
                result = shortName.contains(text);
            }
            return result;
        }
    };

    public abstract void filter();

    public QuickSearchTableFilterField(int filterColIdx) {
        super();
        colIdx = filterColIdx;
        setAllSizes(ResizingManager.ComponentSize.SIZE_160X22.getSize());
        // Insert and remove events cover typing, pasting and clearing. changedUpdate only reports
        // attribute changes, so it does not refilter.
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void removeUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                filter();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    /**
     * Filters on the first model column.
     */
    public QuickSearchTableFilterField() {
        this(0);
    }

    public RowFilter<T, Object> getRowFilter() {
        return rowFilter;
    }

    protected void build() {
        // The creator is called again whenever the border is refreshed, so focus and the hover and
        // press flags are read at that moment rather than fixed here.
        setCustomBorderCreator(new IBorderCreator() {
            @Override
            public Border createBorder() {
                Border border;
                if (isFocusOwner()) {
                    border = BorderFactory.createLineBorder(UIManager.getColor(getLafPropertyBorderFocusedColor()));
                } else {
                    border = BorderFactory.createLineBorder(UIManager.getColor(getLafPropertyBorderLineColor()));
                }
                // Borders are nested from the outside in: the line border, then the filter icon,
                // then the clear cross at the right.
                border = BorderFactory.createCompoundBorder(border, new IconBorder(new ResizableIcon("filter.png")));

                // The cross gets a background colour only while the pointer is over it: the plain
                // icon while pressed, the hover icon otherwise. Away from the cross, the plain
                // icon has no background.
                if (mouseOnCross) {
                    if (pressedOnCross) {
                        border = BorderFactory.createCompoundBorder(border, new IconBorder(CommonUIConstants.CLEAN_ICON, IconBorder.Position.RIGHT, UIManager.getColor(getLafPropertyBackground())));
                    } else {
                        border = BorderFactory.createCompoundBorder(border, new IconBorder(CommonUIConstants.CLEAN_HOVER_ICON, IconBorder.Position.RIGHT, UIManager.getColor(getLafPropertyBackground())));
                    }
                } else {
                    border = BorderFactory.createCompoundBorder(border, new IconBorder(CommonUIConstants.CLEAN_ICON, IconBorder.Position.RIGHT, null));
                }
                return border;
            }
        });
    }
    
    /**
     * Reports that the clear cross is shown for every instance of this field.
     */
    public boolean isShowCross(){
    	return true;
    }
    

    protected void decorate() {
        MouseAdapter mouseAdapter = new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // Entering the field only chooses the cursor. The hover flag stays false until the
                // first mouseMoved event.
                mouseOnCross = false;
                // The cross zone is the icon's width plus 2 pixels at the right edge. For example,
                // with a width of 160 and a 16-pixel icon, x > 142, so x from 143 onward gets the
                // default cursor.
                if (e.getX() > getWidth() - CommonUIConstants.CLEAN_ICON.getIconWidth() - 2) {
                    setCursor(Cursor.getDefaultCursor());
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                }
                refreshBorder();
            }

            @Override
            public void mouseExited(MouseEvent e) {
                mouseOnCross = false;
                refreshBorder();
                setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                mouseOnCross = false;
                if (e.getX() > getWidth() - CommonUIConstants.CLEAN_ICON.getIconWidth() - 2) {
                    mouseOnCross = true;
                    setCursor(Cursor.getDefaultCursor());
                } else {
                    setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                }
                refreshBorder();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                // Tracking during a drag applies only when the press began on the cross. The hover
                // flag stays true only while the pointer is inside the field and in the cross
                // zone.
                if (!pressedOnCross) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
                    return;
                }
                setCursor(Cursor.getDefaultCursor());
                if (!contains(e.getPoint())) {
                    mouseOnCross = false;
                } else if (e.getX() > getWidth() - CommonUIConstants.CLEAN_ICON.getIconWidth() - 2) {
                    mouseOnCross = true;
                } else {
                    mouseOnCross = false;
                }
                refreshBorder();
            }
        };
        addMouseListener(mouseAdapter);
        addMouseMotionListener(mouseAdapter);

        escapeAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Clearing non-empty text fires a document removal, so filter() runs too. The
                // "escape" command is set for this single event so action listeners can tell
                // Escape from other actions, then it is reset.
                setText(null);
                setActionCommand("escape");
                fireActionPerformed();
                setActionCommand(null);
            }
        };
        getActionMap().put("escape", escapeAction);
        // Bound in the field's focused input map, so Escape clears the field only while it has
        // focus.
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
    }

}
