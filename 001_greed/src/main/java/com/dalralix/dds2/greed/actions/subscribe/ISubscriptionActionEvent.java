/*
 * Marker interface implemented by both the subscribe and unsubscribe action events; it declares no
 * methods.
 */
package com.dalralix.dds2.greed.actions.subscribe;

public interface ISubscriptionActionEvent {

}
