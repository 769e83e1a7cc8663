/*
 * Mutable holder for one activity record: text fields for date, action, element title and URL,
 * customer folder, author and message, plus a short author type. It also carries a list of nested
 * Activity objects. Each field has a getter and a setter, and nothing checks the values.
 */
package com.norlelix.ws.v1;

import java.util.ArrayList;
import java.util.List;

public class Activity {

    /**
     * Each String field starts as "", so a getter returns an empty string until its setter runs; a
     * setter can still store null.
     */
    String date = "";
    String action = "";
    String elementTitle = "";
    String elementURL = "";
    String customerFolder = "";
    String author = "";
    String message = "";
    /**
     * Has no initializer, so it reads 0 until setAuthorType is called.
     */
    short authorType;

    /**
     * Starts as an empty ArrayList, so getListActivity returns a non-null list until
     * setListActivity stores another reference.
     */
    List<Activity> l_activity = new ArrayList<Activity>();;

    public String getDate() {
        return date;
    }

    public String getAction() {
        return action;
    }

    public String getElementTitle() {
        return elementTitle;
    }

    public String getElementURL() {
        return elementURL;
    }

    public String getCustomerFolder() {return customerFolder;}

    public String getAuthor() {
        return author;
    }

    public String getMessage() {
        return message;
    }

    public short getAuthorType() {
        return authorType;
    }

    /**
     * Returns the held list itself, so adding to it changes this object's contents.
     */
    public List<Activity> getListActivity() {
        return l_activity;
    }

    /**
     * Keeps the caller's list reference, so the caller's later changes show up here.
     */
    public void setListActivity(List<Activity> l_activity) {
        this.l_activity = l_activity;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setElementTitle(String elementTitle) {
        this.elementTitle = elementTitle;
    }

    public void setElementURL(String elementURL) {
        this.elementURL = elementURL;
    }

    public void setCustomerFolder(String customerFolder) {
        this.customerFolder = customerFolder;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setMessage (String message) {
        this.message = message;
    }

    public void setAuthorType(short authorType) {
        this.authorType = authorType;
    }

    @Override
    public String toString() {
        // Prints every field except message and the nested activity list.
        return "Activity [date=" + date + ", action=" + action
                + ", elementTitle=" + elementTitle + ", elementURL="
                + elementURL + ", customerFolder=" + customerFolder + ", " +
                "author=" + author + ", authorType=" + authorType +"" +
                "]";
    }

}
