// Stand-in for the trading API of the platform (outside code): the members that the two parts call.
package com.dalralix.api.impl.connect;

/** The signed-in session of the platform: what the sign-in sets and web pages are told. */
public final class PlatformSessionClientBean {
    private static final PlatformSessionClientBean INSTANCE = new PlatformSessionClientBean();

    private volatile String scheme;

    private PlatformSessionClientBean() {
    }

    public static PlatformSessionClientBean getInstance() {
        return INSTANCE;
    }

    /** The sign-in scheme the session was opened with (e.g. password or token), or null before sign-in. */
    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
