// Stand-in for the authorisation server's answer to a service-token request: the code and, when granted, the token.
package com.dalralix.api.impl.connect;

public class AuthorizationServerStsTokenResponse {

    private final AuthorizationClient.AuthorizationServerResponseCode responseCode;
    private final String stsToken;

    public AuthorizationServerStsTokenResponse(AuthorizationClient.AuthorizationServerResponseCode responseCode, String stsToken) {
        this.responseCode = responseCode;
        this.stsToken = stsToken;
    }

    public boolean isOK() {
        return responseCode == AuthorizationClient.AuthorizationServerResponseCode.SUCCESS && stsToken != null;
    }

    public String getStsToken() {
        return stsToken;
    }

    @Override
    public String toString() {
        return "STS token response " + responseCode + " (" + responseCode.getCode() + ")";
    }
}
