// Stand-in for the remote strategy server client library (outside code): the members that the platform calls.
package com.dalralix.jss.nofication;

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

/** Told of what the remote strategy server sends: answers to requests and pushed changes. */
public interface JssEventsListener {
    void onStrategyRunError(RemoteStrategyRunErrorBean bean);
    void onStrategyLiveParametersError(RemoteStrategyLiveParametersErrorBean bean);
    void onStrategyRun(RemoteStrategyRunBean bean);
    void onStrategyStop(RemoteStrategyStopBean bean);
    void onStrategyUpdate(RemoteStrategyUpdateBean bean);
    void onStrategyStateChange(RemoteStrategyStateChangeBean bean);
    void onStrategyBroadcast(RemoteStrategyBroadcastBean bean);
    void onStrategiesList(RemoteStrategiesListBean bean);
    void onStrategyLiveParameters(RemoteStrategyLiveParametersBean bean);
    void onUserProperties(RemoteUserPropertiesBean bean);
    void onUserPropertiesChange(RemoteUserPropertiesChangeBean bean);
}
