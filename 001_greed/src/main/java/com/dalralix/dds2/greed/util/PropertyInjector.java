package com.dalralix.dds2.greed.util;

import com.dalralix.converter.properties.ConnectorProperties;

/**
 * Interface that provides method to inject some internal properties to consumer properties.
 */
public interface PropertyInjector {
	/**
	 * Add properties to consumer properties
	 * @param connectorProperties consumer properties
	 */
	void addProperties(ConnectorProperties connectorProperties);
}
