// Stand-in for the sign-in client library (outside code): the members that the platform calls.
package com.dalralix.auth.client;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/** Accepts any host name; set only where SSL errors are to be ignored on purpose. */
public class DummyHostNameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return true;
    }
}
