/*
 * Buffers bytes and turns each completed line into a Notification posted through
 * NotificationUtils, so text printed to this stream reaches the console. write flushes on every
 * newline byte; flush decodes the buffer with the platform default charset, skips whitespace-only
 * text, and always empties the buffer afterwards.
 */
package com.dalralix.dds2.greed.console;

import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds2.greed.util.NotificationUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PlatformOutputStream extends OutputStream {
	
	private String priority = "ERROR";
	private int panelId = -1;

	public PlatformOutputStream(String priority) {
		super();
		this.priority   = priority;
	}

	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	
    @Override
    public void write(int b) throws IOException {
        baos.write(b);
        if (b == '\n') {
            flush();
        }
    }

    @Override
    public void flush() throws IOException {
        String msg = new String(baos.toByteArray());
        if (msg.trim().length() > 0) {
            Notification notification = new Notification(msg);
            notification.setPriority(priority);
            // The panel id is attached only for ERROR priority and stays -1 unless setPanelId was
            // called.
            if ("ERROR".equals(priority)) {
            	notification.setPanelId(panelId);
            }
            // puts to console
            ((NotificationUtils) NotificationUtils.getInstance()).postMessage(notification);
        }
        baos.reset();
    }

	/**
	 * @return the panelId
	 */
	public int getPanelId() {
		return panelId;
	}

	/**
	 * @param panelId the panelId to set
	 */
	public void setPanelId(int panelId) {
		this.panelId = panelId;
	}
}
