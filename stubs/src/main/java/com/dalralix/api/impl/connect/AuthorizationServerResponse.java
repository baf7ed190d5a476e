// Stand-in for the authorisation server client (outside code): the server's answer to a sign-in: its code and message lines joined by "##".
package com.dalralix.api.impl.connect;

public class AuthorizationServerResponse {
    private final AuthorizationClient.AuthorizationServerResponseCode responseCode;
    private final String message;

    public AuthorizationServerResponse(AuthorizationClient.AuthorizationServerResponseCode responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message;
    }

    public AuthorizationClient.AuthorizationServerResponseCode getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }
}
