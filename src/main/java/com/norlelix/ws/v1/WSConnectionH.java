package com.norlelix.ws.v1;

/**
 * Reply of the hashed customer login: the same reply as WSConnection.
 */
public class WSConnectionH extends WSConnection {
}
