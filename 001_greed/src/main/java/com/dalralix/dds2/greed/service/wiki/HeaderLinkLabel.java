/*
 * Clickable label for one document header in the links panel: a click scrolls the wiki editor pane
 * so that the header's start offset is at the top of the view, then moves the caret there. It
 * shows a highlighted look, a selection-colour foreground and a 2 px left bar, while hovered or
 * while marked selected through setSelected. Hovering never changes the selected flag, and leaving
 * the label restores the plain look only when it is not selected.
 */
package com.dalralix.dds2.greed.service.wiki;

import com.dalralix.ui.components.label.CommonLabel;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Label representing header in WikiDocumentLinksPanel
 *
 * @see HeaderLink
 * @see WikiDocumentLinksPanel
 */
public class HeaderLinkLabel extends CommonLabel {

  private static final long serialVersionUID = -9059372576662299735L;

  /**
   * Entries are logged under the links panel's logger name.
   */
  private static final Logger LOGGER = LoggerFactory.getLogger(WikiDocumentLinksPanel.class);

  private final HeaderLink link;
  private final JEditorPane ep;
  private final Border emptyBorder;
  private final Border selectedBorder;
  private final String lafPropertyForeground;
  private final String selectedLafPropertyForeground;

  private boolean selected;

  /**
   * @param link link representative which this label should display
   * @param ep   editor pane which shows content of the wiki page
   */
  public HeaderLinkLabel(HeaderLink link, JEditorPane ep) {
    super(link.getTitle());
    this.link = link;
    this.ep = ep;
    emptyBorder = BorderFactory.createEmptyBorder(5, 15, 5, 0);
    // The 2 px bar plus 13 px padding equals the 15 px left inset of emptyBorder, so the text does
    // not shift when selected.
    selectedBorder = BorderFactory.createCompoundBorder(
        BorderFactory.createMatteBorder(0, 2, 0, 0, UIManager.getColor("CommonTextField.selectionBackground")),
        BorderFactory.createEmptyBorder(5, 13, 5, 0));
    // Remembers the label's original foreground property so that deselect can restore it.
    lafPropertyForeground = getLafPropertyForeground();
    selectedLafPropertyForeground = "CommonTextField.selectionBackground";

    setBorder(emptyBorder);
    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    setVerticalAlignment(SwingConstants.CENTER);
    initMouseListener();
  }

  /**
   * @param selected true if label selection is needed (will apply hover effect)
   */
  public void setSelected(boolean selected) {
    // The flag is set before the look is applied, so a later mouseExited sees it and keeps the
    // highlight.
    this.selected = selected;
    if (selected) {
      select();
    } else {
      deselect();
    }
  }

  /**
   * @return true if label is currently selected
   */
  public boolean isSelected() {
    return selected;
  }

  /**
   * @return title of the link which this label should display
   */
  public String getLinkTitle() {
    return link.getTitle();
  }

  // --------------------------------------------------------------------------------------------------------------- //

  private void initMouseListener() {
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        SwingUtilities.invokeLater(() -> {
          try {
            int pos = link.getStartPosition();
            // modelToView returns null when the pane has no layout yet, and then nothing scrolls;
            // an offset outside the document throws BadLocationException, which is only logged.
            Rectangle r = ep.modelToView(pos);
            if (r != null) {
              Rectangle vis = ep.getVisibleRect();
              // Stretching the rectangle to the visible height makes scrollRectToVisible put the
              // header at the top of the view instead of merely bringing it into view at the
              // bottom.
              r.height = vis.height;
              ep.scrollRectToVisible(r);
              ep.setCaretPosition(pos);
            }
          } catch (BadLocationException ble) {
            LOGGER.warn("Header link onclick error: {}", ble.getMessage());
          }
        });
      }

      @Override
      public void mouseEntered(MouseEvent e) {
        if (!selected) {
          select();
        }
      }

      @Override
      public void mouseExited(MouseEvent e) {
        if (!selected) {
          deselect();
        }
      }
    });
  }

  private void select() {
    setLafPropertyForeground(selectedLafPropertyForeground);
    setBorder(selectedBorder);
  }

  private void deselect() {
    setLafPropertyForeground(lafPropertyForeground);
    setBorder(emptyBorder);
  }
}
