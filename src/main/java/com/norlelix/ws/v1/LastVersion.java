/*
 * Holds one revision string, which is empty until setLatestRevision is called, and exposes it
 * through a getter and toString.
 */
package com.norlelix.ws.v1;

public class LastVersion {

    String latestRevision = "";

    public void setLatestRevision(String latestRevision) {
        this.latestRevision = latestRevision;
    }

    public String getLatestRevision() {
        return latestRevision;
    }

    @Override
    public String toString() {
        return "LastVersion [latestRevision=" + latestRevision + "]";
    }
}
