// Stand-in for the UI library's cleanable text field: a text field with a clear cross at its right edge; a click on the cross or Escape empties it.
package com.dalralix.ui.components.textfield;

import com.dalralix.ui.components.CommonUIConstants;
import com.dalralix.ui.components.IBorderCreator;
import com.dalralix.ui.components.border.IconBorder;
import com.dalralix.util.ImageFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class CleanableTextField extends CommonTextField {

    private static final long serialVersionUID = 1L;

    /** The pointer is over the cross. */
    protected boolean mouseOnCross;
    /** The mouse button went down on the cross. */
    protected boolean pressedOnCross;
    /** What Escape does: empty the field. */
    protected Action escapeAction;
    /** The icon of a field that filters, for borders that show it. */
    protected Icon filterIcon = ImageFactory.getIcon("filter.png");
    private boolean showCross = true;

    private IBorderCreator borderCreator;

    public CleanableTextField() {
        super();
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                pressedOnCross = isOnCross(e);
                refreshBorder();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                if (pressedOnCross && isOnCross(e)) {
                    setText(null);
                }
                pressedOnCross = false;
                refreshBorder();
            }
        });
        build();
        decorate();
        refreshBorder();
    }

    /** Sets up the border; the default shows a line and the cross. */
    protected void build() {
        setCustomBorderCreator(new IBorderCreator() {
            @Override
            public Border createBorder() {
                Border line = BorderFactory.createLineBorder(UIManager.getColor(getLafPropertyBorderLineColor()));
                return BorderFactory.createCompoundBorder(line,
                    new IconBorder(CommonUIConstants.CLEAN_ICON, IconBorder.Position.RIGHT, null));
            }
        });
    }

    /** Sets up listeners and keys; the default binds Escape to emptying the field. */
    protected void decorate() {
        escapeAction = new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                setText(null);
            }
        };
        getActionMap().put("escape", escapeAction);
        getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
    }

    /** Whether the cross is shown while the field holds text. */
    public boolean isShowCross() {
        return showCross;
    }

    public void setCustomBorderCreator(IBorderCreator borderCreator) {
        this.borderCreator = borderCreator;
    }

    /** Builds the border again from the current focus and pointer state. */
    public void refreshBorder() {
        if (borderCreator != null) {
            setBorder(borderCreator.createBorder());
        }
        repaint();
    }

    private boolean isOnCross(MouseEvent e) {
        return e.getX() > getWidth() - CommonUIConstants.CLEAN_ICON.getIconWidth() - 2;
    }
}
