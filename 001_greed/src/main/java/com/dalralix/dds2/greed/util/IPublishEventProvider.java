/*
 * Declares one callback through which implementers receive PostMessageAction events to publish.
 */
package com.dalralix.dds2.greed.util;

import com.dalralix.dds2.greed.actions.PostMessageAction;

public interface IPublishEventProvider {

    public abstract void publishEvent(PostMessageAction event);

}
