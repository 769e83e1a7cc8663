/*
 * Builds web-service endpoint URLs, returning the ProviderService path when pro is true and the
 * CustomerService path otherwise. Every URL is built from V_URL when the object is created, so a
 * later change to the system property affects only new instances. Callers append query fragments
 * such as count, provider and folder to the returned strings.
 */
package com.norlelix.ws.v1;

public class VolleyService {

    WSConnection connexion;

    /**
     * Base URL of this service: system property portal.ws.url, default https://ws.portal.example/.
     */
    private String V_URL = System.getProperty("portal.ws.url", "https://ws.portal.example/");

    /**
     * The activity and folder URLs end in userKey=, so the key is appended directly after them.
     */
    private String P_URL_CONNECTION = V_URL + "ProviderService.svc/connexion";
    private String P_URL_ACTIVITY_VOLLEY = V_URL + "ProviderService.svc/activitiesVolley?userKey=";
    private String P_URL_FOLDER = V_URL + "ProviderService.svc/filesBis?userKey=";

    private String C_URL_CONNECTION = V_URL + "CustomerService.svc/connexion";
    private String C_URL_ACTIVITY_VOLLEY = V_URL + "CustomerService.svc/activitiesVolley?userKey=";
    private String C_URL_FOLDER = V_URL + "CustomerService.svc/filesBis?userKey=";

    /**
     * Each fragment starts with &, so it can follow the userKey value, for example activities URL
     * + key + "&count=" + 20.
     */
    private String MC_COUNT = "&count=";
    private String MC_PROVIDER = "&providerId=";
    private String MC_FOLDER = "&folderId=";

    /**
     * Unboxes pro, so a null argument throws NullPointerException; the other two URL getters
     * behave the same way.
     */
    public String getConnexionUrl(Boolean pro) {
        if (pro) return P_URL_CONNECTION;
        else return C_URL_CONNECTION;
    }

    public String getFolderUrl(Boolean pro) {
        if (pro) return P_URL_FOLDER;
        else return C_URL_FOLDER;
    }

    public String getActivitiesUrl(Boolean pro) {
        if (pro) return P_URL_ACTIVITY_VOLLEY;
        else return C_URL_ACTIVITY_VOLLEY;
    }


    public String getMCF_COUNT() {
        return MC_COUNT;
    }

    public String getMCF_PROVIDER() {
        return MC_PROVIDER;
    }

    public String getMCF_FOLDER() {
        return MC_FOLDER;
    }

}
