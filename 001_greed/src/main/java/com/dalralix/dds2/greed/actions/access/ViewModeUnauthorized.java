package com.dalralix.dds2.greed.actions.access;

/**
 * Marker interface: if employed, the action can be locked for an unauthorized user.
 */
public interface ViewModeUnauthorized {
}
