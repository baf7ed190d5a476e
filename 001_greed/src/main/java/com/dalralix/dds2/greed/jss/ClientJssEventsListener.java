/*
 * Receives notifications from the remote strategy service and turns each one into an application
 * event published through GreedContext, so other components react without handling the incoming
 * beans themselves. Most callbacks just wrap the bean in an action object and publish it. The two
 * error callbacks first post an ERROR-priority notification through onError, then publish an error
 * response carrying the request id. Broadcasts go straight to JFRunnables instead of the event
 * bus. The user-property callbacks copy the received map into a fresh Properties and replace the
 * context's user properties, and the listener keeps no state of its own.
 */
package com.dalralix.dds2.greed.jss;

import com.dalralix.dds2.greed.GreedContext;
import com.dalralix.dds2.greed.actions.PostMessageAction;
import com.dalralix.dds2.greed.actions.remote.RemoteStrategiesListResponseAction;
import com.dalralix.dds2.greed.actions.remote.RemoteStrategyErrorResponseAction;
import com.dalralix.dds2.greed.actions.remote.RemoteStrategyRunResponseAction;
import com.dalralix.dds2.greed.actions.remote.RemoteStrategyUpdateAction;
import com.dalralix.dds2.greed.agent.JFRunnables;
import com.dalralix.dds2.greed.gui.component.strategy.tab.actions.SendStrategyParametersAction;
import com.dalralix.dds2.greed.gui.component.strategy.tab.actions.StopRemoteStrategyResponseAppAction;
import com.dalralix.dds2.greed.gui.component.strategy.tab.actions.StrategyUpdateParamsErrorResponseAppAction;
import com.dalralix.dds2.greed.gui.storage.utils.JStoreValidation;
import com.dalralix.dds2.greed.model.Notification;
import com.dalralix.dds2.greed.util.ObjectUtils;
import com.dalralix.jss.nofication.JssEventsListener;
import com.dalralix.jss.nofication.bean.RemoteStrategiesListBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyBroadcastBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyLiveParametersBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyLiveParametersErrorBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyRunBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyRunErrorBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyStateChangeBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyStopBean;
import com.dalralix.jss.nofication.bean.RemoteStrategyUpdateBean;
import com.dalralix.jss.nofication.bean.RemoteUserPropertiesBean;
import com.dalralix.jss.nofication.bean.RemoteUserPropertiesChangeBean;
import com.dalralix.ui.l10n.LocalizationManager;

import java.util.Date;
import java.util.Map;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClientJssEventsListener implements JssEventsListener {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(ClientJssEventsListener.class);
    
    @Override
    public void onStrategyRunError(RemoteStrategyRunErrorBean bean) {
        onError(bean.getWhen(), bean.getErrorMessage(), true);
        RemoteStrategyErrorResponseAction runErrorResponseAction = new RemoteStrategyErrorResponseAction(this, bean.getRequestId(), bean.getErrorMessage());
        GreedContext.publishEvent(runErrorResponseAction);
    }
    
    @Override
    public void onStrategyLiveParametersError(RemoteStrategyLiveParametersErrorBean bean) {
        onError(bean.getWhen(), bean.getErrorMessage(), false);
        RemoteStrategyErrorResponseAction runErrorResponseAction = new RemoteStrategyErrorResponseAction(this, bean.getRequestId(), bean.getErrorMessage());
        GreedContext.publishEvent(runErrorResponseAction);
    }
    
    @Override
    public void onStrategyRun(RemoteStrategyRunBean bean) {
        RemoteStrategyRunResponseAction runResponseAction = new RemoteStrategyRunResponseAction(this, bean);
        GreedContext.publishEvent(runResponseAction);
    }
    
    @Override
    public void onStrategyStop(RemoteStrategyStopBean bean) {
        StopRemoteStrategyResponseAppAction runResponseAction = new StopRemoteStrategyResponseAppAction(this, bean);
        GreedContext.publishEvent(runResponseAction);
    }
    
    @Override
    public void onStrategyUpdate(RemoteStrategyUpdateBean bean) {
        if (bean.isError()) {
            StrategyUpdateParamsErrorResponseAppAction runResponseAction = new StrategyUpdateParamsErrorResponseAppAction(this, bean);
            GreedContext.publishEvent(runResponseAction);
        }
    }
    @Override
    public void onStrategyStateChange(RemoteStrategyStateChangeBean bean) {
        RemoteStrategyUpdateAction strategyUpdateAction = new RemoteStrategyUpdateAction(this, bean);
        GreedContext.publishEvent(strategyUpdateAction);
    }

    @Override
    public void onStrategyBroadcast(RemoteStrategyBroadcastBean bean) { 
        JFRunnables.get().onStrategyBroadcast(bean);
    }

    @Override
    public void onStrategiesList(RemoteStrategiesListBean bean) {
        RemoteStrategiesListResponseAction strategiesListResponseAction = new RemoteStrategiesListResponseAction(this, bean.getStrategyProcessDescriptors());
        GreedContext.publishEvent(strategiesListResponseAction);
    }
    

    @Override
    public void onStrategyLiveParameters(RemoteStrategyLiveParametersBean bean) {
        SendStrategyParametersAction action = new SendStrategyParametersAction(this, bean);
        GreedContext.publishEvent(action);
    }
    
    @Override
    public void onUserProperties(RemoteUserPropertiesBean bean) {
        if (!bean.isError()) {
            Properties userProperties = getProperties(bean);
            LOGGER.debug("User properties : {}", userProperties);
            GreedContext.setUserProperties(userProperties);
        } else {
            LOGGER.warn("Wrong response on user properties request : {}", bean);
        }
    }
    
    @Override
    public void onUserPropertiesChange(RemoteUserPropertiesChangeBean bean) {
        GreedContext.setUserProperties(getProperties(bean));
    }
    
    /**
     * When checkJStoreErrorKey is set and the reason maps to a storage error key, the localized
     * text for that key replaces the reason; a null key keeps the original message. The
     * notification keeps the server's timestamp rather than the local time.
     */
    private void onError(Date when, String reason, boolean checkJStoreErrorKey) {
        if (checkJStoreErrorKey) {
            String key = JStoreValidation.getJStoreErrorKey(reason);
            if (key != null) {
                reason = LocalizationManager.getText(key);
            }
        }
        Notification notification = new Notification(when, reason);
        notification.setPriority("ERROR");
        PostMessageAction post = new PostMessageAction(this, notification);
        GreedContext.publishEvent(post);
    }
    
    /**
     * Always returns a new, non-null Properties: a null or empty map leaves it empty instead of
     * failing, and otherwise each entry is copied, so a map {a=1} gives a Properties holding a=1.
     */
    private Properties getProperties(RemoteUserPropertiesChangeBean bean) {
        Properties properties = new Properties();
        Map<String, String> map = bean.getProperties();
        if (!ObjectUtils.isNullOrEmpty(map)) {
            properties.putAll(map);
        }
        return properties;
    }
}
