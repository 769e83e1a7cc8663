package com.norlelix.ws.v1;

/**
 * One folder of the file space.
 */
public class Folder {

    int id;
    String name = "";

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "Folder [id=" + id + ", name=" + name + "]";
    }
}
