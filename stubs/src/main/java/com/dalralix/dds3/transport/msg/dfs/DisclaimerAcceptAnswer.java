// Stand-in for the transport message library (outside code): answer to a disclaimer.
package com.dalralix.dds3.transport.msg.dfs;

public enum DisclaimerAcceptAnswer {
    YES, NO
}
