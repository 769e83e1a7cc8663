package com.norlelix.ws.v1;

/**
 * Reply of a login call: message is "" on success, else the error text; userKey identifies the
 * session in every later call.
 */
public class WSConnection {

    String message = "";
    String userKey = "";

    public String getMessage() {
        return message == null ? "" : message;
    }

    public String getUserKey() {
        return userKey;
    }

    @Override
    public String toString() {
        return "WSConnection [message=" + message + ", userKey=" + userKey + "]";
    }
}
