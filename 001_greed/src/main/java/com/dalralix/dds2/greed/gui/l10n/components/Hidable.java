package com.dalralix.dds2.greed.gui.l10n.components;

/**
 * A panel whose content can be folded away and shown again.
 */
public interface Hidable {

    boolean isExpanded();

    void switchVisibility();
}
