package com.dalralix.dds2.greed.service.wiki;

/**
 * Representative of header link in WikiDocumentLinksPanel
 *
 * @see WikiDocumentLinksPanel
 */
public class HeaderLink {

  /**
   * Immutable. startPosition is an offset into the editor pane's document, used for modelToView
   * when the link is clicked.
   */
  private final String title;
  private final int startPosition;

  /**
   * @param title         header text
   * @param startPosition header start position (index of 1st symbol) in the document
   */
  public HeaderLink(String title, int startPosition) {
    this.title = title;
    this.startPosition = startPosition;
  }

  /**
   * @return header text
   */
  public String getTitle() {
    return title;
  }

  /**
   * @return index of 1st symbol
   */
  public int getStartPosition() {
    return startPosition;
  }
}
