package com.dalralix.dds2.greed.connection;

import com.dalralix.dds4.transport.common.mina.ClientListener;

/**
 * Platform Transport Bean
 */
public class PlatformTransportBean {

	// client listener
	private volatile ClientListener clientListener;
	// transport client
	private volatile GreedTransportClient transportClient;

	/**
	 * Both fields are volatile, so a setter on one thread is seen by getters on another without
	 * locking.
	 */
	public PlatformTransportBean(ClientListener clientListener, GreedTransportClient transportClient) {
		this.clientListener = clientListener;
		this.transportClient = transportClient;
	}

	/**
	 * @return the clientListener
	 */
	public ClientListener getClientListener() {
		return clientListener;
	}

	/**
	 * @param clientListener the clientListener to set
	 */
	public void setClientListener(ClientListener clientListener) {
		this.clientListener = clientListener;
	}

	/**
	 * @return the transportClient
	 */
	public GreedTransportClient getTransportClient() {
		return transportClient;
	}

	/**
	 * @param transportClient the transportClient to set
	 */
	public void setTransportClient(GreedTransportClient transportClient) {
		this.transportClient = transportClient;
	}
	
}
