// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl;

import com.dalralix.api.IStrategy;

/** A strategy file of the workspace; the bean is the platform's record of it. */
public class StrategyWrapper extends JFRunnableWrapper<IStrategy> {
    private Object bean;

    public IStrategy getStrategy() throws Exception {
        return getJFRunnable();
    }

    public void setBean(Object bean) {
        this.bean = bean;
    }
}
