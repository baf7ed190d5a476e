package com.dalralix.dds2.greed.console;

import com.dalralix.dds2.greed.gui.component.message.MessagePanel;

public class MessagePanelWrapper {

	private MessagePanel messagePanel;
    private int panelId = -1;
    private String title = "";
    /**
     * Plain field with no synchronization; readers on other threads may not see setDisposed at
     * once.
     */
    private boolean disposed;
    
	/**
	 * Overwrites the field defaults; a new wrapper always starts as not disposed.
	 */
	public MessagePanelWrapper(MessagePanel messagePanel, int panelId, String title) {
		super();
		this.messagePanel = messagePanel;
		this.panelId = panelId;
		this.title = title;
		this.disposed = false; // active panel
	}

	/**
	 * @return the messagePanel
	 */
	public MessagePanel getMessagePanel() {
		return messagePanel;
	}

	/**
	 * @return the panelId
	 */
	public int getPanelId() {
		return panelId;
	}

	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return the disposed
	 */
	public boolean isDisposed() {
		return disposed;
	}

	/**
	 * @param isDisposed the disposed to set
	 */
	public void setDisposed(boolean isDisposed) {
		this.disposed = isDisposed;
	}
}
