package com.norlelix.ws.v1;

/**
 * One news item. String fields start empty rather than null; message holds HTML and image a URL.
 */
public class Actuality {

    String title = "";
    String message = "";
    String date = "";
    String image = "";

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getDate() {
        return date;
    }

    public String getImage() {
        return image;
    }
}
