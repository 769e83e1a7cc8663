package com.norlelix.ws.v1;

/**
 * One provider of a customer.
 */
public class Provider {

    int id;
    String name = "";

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
