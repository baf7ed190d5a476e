package com.dalralix.dds2.greed.actions.remote;

import com.dalralix.jss.nofication.bean.RemoteStrategyStateChangeBean;

/**
 * The state of a process on the strategy server changed: its workspace strategy is shown again.
 */
public class RemoteStrategyUpdateAction extends RemoteStrategyRunResponseAction {

    private static final long serialVersionUID = 1L;

    public RemoteStrategyUpdateAction(Object source, RemoteStrategyStateChangeBean bean) {
        super(source, bean);
    }
}
