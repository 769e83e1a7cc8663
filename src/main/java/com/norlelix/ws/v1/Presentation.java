/*
 * Holds a latest revision string and a list of nested Presentation objects. The string starts
 * empty and the list starts as an empty ArrayList.
 */
package com.norlelix.ws.v1;

import java.util.ArrayList;
import java.util.List;

public class Presentation {

    String latestRevision = "";

    List<Presentation> l_presentation = new ArrayList<Presentation>();;


    /**
     * Both revision accessors spell latest with a lowercase l, so callers must match that
     * spelling.
     */
    public String getlatestRevision() {
        return latestRevision;
    }

    /**
     * Returns the live list, so adding to it changes this object.
     */
    public List<Presentation> getListPresentation() {
        return l_presentation;
    }

    /**
     * Replaces the list reference with the argument.
     */
    public void setListPresentation(List<Presentation> l_presentation) {
        this.l_presentation = l_presentation;
    }

    public void setlatestRevision (String latestRevision) {
        this.latestRevision = latestRevision;
    }

    @Override
    public String toString() {
        // Prints only the revision, not the nested list.
        return "Presentation [latestRevision=" + latestRevision + "]";
    }
}
