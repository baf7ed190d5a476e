// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.system;

import com.dalralix.api.IStrategy;
import java.awt.Image;

public interface IClient {
    void connect(String url, String user, String password) throws Exception;
    void connect(String url, String user, String password, String pin) throws Exception;
    boolean isConnected();
    void reconnect();
    void disconnect();
    void setSystemListener(ISystemListener listener);
    long startStrategy(IStrategy strategy);
    void stopStrategy(long processId);
    Image getCaptchaImage(String url) throws Exception;
}
