package com.norlelix.ws.v1;

/**
 * Reply of a logout call.
 */
public class WSDeconnection {

    String message = "";

    public String getMessage() {
        return message;
    }
}
