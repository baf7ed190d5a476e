/*
 * Asks the JSS manager, found through the feed data provider in GreedContext, to request a
 * strategy's parameters asynchronously. doAction() sends the request; if it throws JssException,
 * the error is logged and an error-message key is recorded. updateGuiAfter() shows a localized
 * error dialog only when that key was set, so it depends on doAction() having run first.
 */
package com.dalralix.dds2.greed.gui.component.strategy.tab.actions;

import com.dalralix.charts.data.datacache.IFeedDataProvider;
import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.AppActionEvent;
import com.dalralix.dds2.greed.agent.strategy.bean.StrategyNewBean;
import com.dalralix.jss.JssException;
import com.dalralix.ui.components.optionpane.CommonOptionPane;
import com.dalralix.ui.l10n.LocalizationManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RequestRemoteStrategyParametersAction extends AppActionEvent {

    private static final long serialVersionUID = 1L;

    private static final Logger LOGGER = LoggerFactory.getLogger(RequestRemoteStrategyParametersAction.class);

    /**
     * Null means the request was sent without an exception. It is set only in the JssException
     * handler.
     */
    private String errorMessageKey;

    private final StrategyNewBean strategyBean;

    public RequestRemoteStrategyParametersAction(Object source, StrategyNewBean strategyBean) {
        super(source, false, true);
        this.strategyBean = strategyBean;
    }


    @Override
    public void doAction() {
        // The cast assumes that the object registered under FEED_DATA_PROVIDER implements
        // IFeedDataProvider.
        IFeedDataProvider feedDataProvider = (IFeedDataProvider) GreedContext.get(GreedContext.FEED_DATA_PROVIDER);
        try {
            // This call does not wait for the parameters. Only a JssException thrown while sending
            // the request is handled here.
            feedDataProvider.getJssManager().requestStrategyParametersAsynch(strategyBean);
        } catch (JssException e) {
            LOGGER.error("Cannot request remote strategy parameters " + e.getLocalizedMessage(), e);
            errorMessageKey = "joption.pane.error.requesting.remote.strategy.params";
        }
    }

    @Override
    public void updateGuiAfter() {
        if (errorMessageKey != null) {
            // A null parent component is passed to the error dialog.
            CommonOptionPane.showErrorMessage(null, LocalizationManager.getText(errorMessageKey));
        }
    }
}
