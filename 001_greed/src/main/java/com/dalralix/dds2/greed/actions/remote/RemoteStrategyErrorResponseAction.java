package com.dalralix.dds2.greed.actions.remote;

import com.dalralix.dds2.greed.actions.AbstractRemoteStrategyAction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The strategy server refused a request (a run or the live parameters); the reason is already in
 * the message log, the request is logged with it.
 */
public class RemoteStrategyErrorResponseAction extends AbstractRemoteStrategyAction {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = LoggerFactory.getLogger(RemoteStrategyErrorResponseAction.class);

    private final String requestId;
    private final String errorMessage;

    public RemoteStrategyErrorResponseAction(Object source, String requestId, String errorMessage) {
        super(source);
        this.requestId = requestId;
        this.errorMessage = errorMessage;
    }

    @Override
    public void doAction() {
        LOGGER.warn("Strategy server request " + requestId + " failed: " + errorMessage);
    }
}
