package com.norlelix.ws.v1;

/**
 * One file of the file space, with the URL it downloads from.
 */
public class File {

    String name = "";
    String url = "";

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "File [name=" + name + ", url=" + url + "]";
    }
}
