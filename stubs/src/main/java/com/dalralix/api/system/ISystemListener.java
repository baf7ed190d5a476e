// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.system;

public interface ISystemListener {
    void onStart(long processId);
    void onStop(long processId);
    void onConnect();
    void onDisconnect();
}
