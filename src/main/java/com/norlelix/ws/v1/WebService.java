/*
 * Wraps the server's endpoints for two kinds of user: a provider side with paths under
 * ProviderService.svc and a customer side under CustomerService.svc, plus a separate upload
 * service that takes multipart file deposits. When an instance is created, its fields build every
 * URL by joining the base URLs from the system properties with fixed path and query fragments.
 * Each public method then sends one GET or POST through the instance's single HttpClient and
 * decodes the JSON reply with its shared Gson into model objects. Most read methods return null
 * when the response stream is null and rethrow failures as a plain Exception holding only the
 * message. The upload methods instead catch everything and report the outcome through their return
 * value.
 */
package com.norlelix.ws.v1;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.activity.base.InfoSmartPhone;
import com.activity.base.NetexcomInfo;
import com.activity.base.PushUserInfo;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.norlelix.alerterh.Storage;
import com.norlelix.alerterh.UploadResult;
import com.norlelix.depot.Storage_dp;
import com.norlelix.depot.UploadResult_dp;
import com.norlelix.needs.Needs;
import com.norlelix.tools.AdditionalInformation;
import com.norlelix.tools.ListAdditionalInformation;
import com.norlelix.tools.WSTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class WebService {

    /**
     * Base URL of the firm's web service: system property docportal.ws.url, default
     * https://ws.docportal.example/. Read whenever called (by each new WebService, and by
     * Login_km_ndf), so a test can point it at a local server. The upload service's base is the
     * property docportal.upload.url.
     */
    public static String wsBaseUrl() {
        return System.getProperty("docportal.ws.url", "https://ws.docportal.example/");
    }

    /**
     * Java runs field initialisers top to bottom, so this must stay above every field that joins
     * onto it. Moved lower, those fields would see null and build strings such as
     * "nullProviderService.svc/". The property is read once per instance, so changing it later
     * only affects WebService objects created afterwards.
     */
    private String MCF_WS_URL   = wsBaseUrl();
    /**
     * URL_UPLOAD_FILE and the api paths inside Depot_ndf_rk, DepotAlerteRH and DepotDoc are all
     * appended to this base.
     */
    private String MCF_WS_UPLOAD_URL   = System.getProperty("docportal.upload.url", "https://uploadservice.docportal.example/");
    /**
     * Ends in "guid=", so getConnectionGuid appends the trimmed guid directly and then adds
     * "&token=" and the token.
     */
    private String P_URL_CONNEXION_GUID  = MCF_WS_URL + "ProviderService.svc/connexionGuid?guid=";
    private String URL_UPLOAD_FILE = MCF_WS_UPLOAD_URL + "api/uploadmobile/UploadFile";

    /**
     * These hold the same text as P_URL and C_URL. Besides the push settings calls, the customer
     * one is also the root for the need list, need sending and the three SSO calls further down.
     */
    private String MCF_WS_ONESIGNAL_PROVIDER = MCF_WS_URL + "ProviderService.svc/";
    private String MCF_WS_ONESIGNAL_CUSTOMER = MCF_WS_URL + "CustomerService.svc/";
    private String MCF_WS_ONESIGNAL_CUSTOMER_PREPROD = "https://ws-preprod.docportal.example/CustomerService.svc/";
    /**
     * Already ends in "providerid=", so getAnotherActuality appends the id and then MC_COUNT.
     */
    private String MCF_WS_GETNEWS_URL  = MCF_WS_URL + "ProviderService.svc/newsprovider?providerid=";

    /**
     * N_WS and N_CO are bare path segments. The others end in "=" and open the query string, so
     * the caller must append the key right after them. The case of userKey and userkey differs
     * between constants and is sent exactly as written.
     */
    private String N_WS         = "webservice";
    private String N_CO         = "connexion";
    private String N_DECO       = "deconnexion?userKey=";
    private String N_NEWS       = "news?userKey=";
    private String N_ACTIVITY   = "activities?userKey=";
    private String N_CONTACT    = "contacts?userKey=";
    private String N_FILE       = "files?userKey=";
    private String N_FILE_BIS = "filesBis?userKey=";
    private String N_DEPOT      = "zonedepot?userkey=";
    private String N_PROVIDER   = "providers?userKey=";

    private String N_FOLDER_BIS       = "folderBisOnlyWriteMode?userKey=";

    private String N_NETEXCOM           = "netexcom?userkey=";
	private String N_NETEXCOMLIST       = "netexcomlist?userkey=";
    private String N_NEEDSLIST          = "customerneedlist?providerId=";
    private String N_SENDNEED           = "sendcustomerneed";

    private String N_MEG                = "accesstokenssorca?userkey=";
    private String N_ISANET             = "ssoisanet?userkey=";

    /**
     * These fragments start with "&" and may only follow a fragment that already opened the query
     * with "?". Example: P_URL_ACTUALITY + "abc" + MC_COUNT + 5 gives
     * "ProviderService.svc/news?userKey=abc&count=5" after the base.
     */
    private String MC_COUNT     = "&count=";
    private String MC_PROVIDER  = "&providerId=";
    private String MC_FOLDER    = "&folderId=";
    private String MC_CUSTOMER  = "&customerid=";
    /**
     * Same parameter as MC_FOLDER but with a capital D. Only getFoldersWrite uses it, with the
     * write-mode folder URLs.
     */
    private String MC_FOLDER_BIS    = "&folderID=";
    /**
     * Unlike the other MC_ fragments, these three are path segments. They go straight after a
     * service root ending in "/", never after a query string.
     */
    private String MC_GET_ONESIGNAL = "getpushusersettings?userkey=";
    private String MC_SET_ONESIGNAL = "setpushusersettings";
    private String MC_CREATE_ONESIGNAL = "createonesignalplayer";


    private String MC_NEEDID = "&customerNeedId=";
    private String MC_COMMENT = "&comment=";

    /**
     * Each P_URL_ constant is the provider root plus one N_ fragment. For example, P_URL_FOLDER is
     * the base, then "ProviderService.svc/files?userKey=".
     */
    private String P_URL                = MCF_WS_URL + "ProviderService.svc/";
    private String P_URL_LAST_VERSION   = P_URL + N_WS;
    private String P_URL_CONNECTION     = P_URL + N_CO;
    private String P_URL_DECONNECTION   = P_URL + N_DECO;
    private String P_URL_ACTUALITY      = P_URL + N_NEWS;
    private String P_URL_ACTIVITY       = P_URL + N_ACTIVITY;
    private String P_URL_CONTACT        = P_URL + N_CONTACT;
    private String P_URL_FOLDER         = P_URL + N_FILE;
    private String P_URL_FOLDER_BIS     = P_URL + N_FILE_BIS;
    private String P_URL_DEPOTID        = P_URL + N_DEPOT;

    /**
     * The provider URL for the write-mode folder listing, selected by getFoldersWrite when
     * providerId is 0.
     */
    private String P_URL_FOLDER_BIS_W   = P_URL + N_FOLDER_BIS;


    /**
     * Mirrors the provider set on the customer root. C_URL_GET_PROVIDER has no provider-side
     * counterpart, and every customer query URL except the last-version and connection ones
     * expects MC_PROVIDER to be appended.
     */
    private String C_URL                = MCF_WS_URL + "CustomerService.svc/";
    private String C_URL_LAST_VERSION   = C_URL + N_WS;
    private String C_URL_CONNECTION     = C_URL + N_CO;
    private String C_URL_DECONNECTION   = C_URL + N_DECO;
    private String C_URL_GET_PROVIDER   = C_URL + N_PROVIDER;
    private String C_URL_ACTUALITY      = C_URL + N_NEWS;
    private String C_URL_ACTIVITY       = C_URL + N_ACTIVITY;
    private String C_URL_CONTACT        = C_URL + N_CONTACT;
    private String C_URL_FOLDER         = C_URL + N_FILE;
    private String C_URL_FOLDER_BIS     = C_URL + N_FILE_BIS;
    private String C_URL_DEPOTID        = C_URL + N_DEPOT;

    private String C_URL_FOLDER_BIS_W   = C_URL + N_FOLDER_BIS;

    /**
     * Model codes compared in Depot_ndf_rk. A model equal to ndf (1) picks the CustomerSendNdf
     * route, and any other value, rk's 2 included, picks CustomerSendRkm. Both are public and
     * mutable, so reassigning ndf changes which argument selects the first route.
     */
    public int ndf=1;
    public int rk=2;

    /**
     * Created once per instance and shared by every request method. All calls on one WebService go
     * through the same client and the same Gson.
     */
    private Gson            gson;
    private HttpClient httpclient;

    public WebService() {
        gson = new Gson();
        httpclient = new DefaultHttpClient();
    }

    /**
     * Executes the GET and hands back the entity's raw content stream unread, so the caller owns
     * reading and closing it. The body is returned whatever the HTTP status, so an error page
     * reaches the caller's JSON decoding. Any failure, including a missing entity, is rethrown as
     * a new Exception that keeps only the message.
     */
    private InputStream sendGetRequest(String url) throws Exception {
        try {
            HttpGet req = new HttpGet(url);
            HttpResponse response = httpclient.execute(req);
            return response.getEntity().getContent();
        } catch (Exception e) { throw new Exception(e.getMessage()); }
    }

    /**
     * Same contract as sendGetRequest, but sends the given JSON text as a POST body labelled
     * application/json.
     */
    private InputStream sendPostRequest(String url, String json) throws Exception {
        try {
            HttpPost req = new HttpPost(url);
            req.addHeader("content-type", "application/json");
            StringEntity e = new StringEntity(json);
            req.setEntity(e);
            HttpResponse response = httpclient.execute(req);
            return response.getEntity().getContent();
        } catch (Exception e) { throw new Exception(e.getMessage()); }
    }

    /**
     * Multipart upload of one file with the userkey, folder and provider fields. Any failure is
     * printed and false is returned. The response body is consumed only to free the connection.
     */
    public boolean sendPostUploadRequest(String userkey, String folder, String provider,  java.io.File file) {


        try {

            // Posts to URL_UPLOAD_FILE on the upload service, not on the main web service base.
            HttpPost req = new HttpPost(URL_UPLOAD_FILE);
            // Browser-compatible multipart with a UTF-8 charset. Passing null as the boundary
            // makes the entity generate its own.
            MultipartEntity reqEntity = new MultipartEntity( HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
            reqEntity.addPart("userkey", new StringBody(userkey));
            reqEntity.addPart("folder", new StringBody(folder));
            reqEntity.addPart("provider", new StringBody(provider));

            // file
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
            String mimeTypeFile = null;
            if (extension != null) {
                mimeTypeFile = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }

            // A FileBody built from the file alone is sent with httpmime's default octet-stream
            // content type and the file's own name.
            reqEntity.addPart("file",new FileBody(file));
            req.setEntity(reqEntity);

            // Returns true as soon as any response arrives, whatever its status or body. The
            // content is consumed only so the shared client's connection is released.
            HttpResponse response = httpclient.execute(req);
            HttpEntity httpEntity = response.getEntity();
            httpEntity.consumeContent();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same contract as sendPostRequest, but sends the JSON body with the PUT method.
     */
    private InputStream sendPutRequest(String url, String json) throws Exception {
        try {
            HttpPut req =new HttpPut(url);
            req.addHeader("content-type", "application/json");
            StringEntity e = new StringEntity(json);
            req.setEntity(e);
            HttpResponse response = httpclient.execute(req);
            return response.getEntity().getContent();
        } catch (Exception e) { throw new Exception(e.getMessage()); }
    }

    /**
     * Decodes the reply into LastVersion and returns its getLatestRevision(). The empty string is
     * returned only when the stream is null, and failures are rethrown.
     */
    public String getPLastVersion() throws Exception {
        try {
            InputStream inputStream = sendGetRequest(P_URL_LAST_VERSION);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                LastVersion lastVersion = gson.fromJson(inputStreamReader, LastVersion.class);
                // Gson has finished reading the single JSON value by this point, so closing the
                // stream before using the result is harmless.
                inputStream.close();
                return lastVersion.getLatestRevision();
            }
            return "";
        } catch (Exception e) { throw new Exception(e.getMessage()); }
    }

    /**
     * JSONObject.quote wraps email and password in quotes and escapes them, so a password such as
     * a"b is sent as "a\"b" and cannot break the document. The media field is always "android".
     * Unlike its siblings, failures here are logged under PConnect and trigger
     * WSTools().lostConnection(), and the caller gets null both on failure and when the stream is
     * null.
     */
    public WSConnection getPConnection(String email, String password) throws Exception {
        try {
            String json = "{" +
                    "\"email\":" + JSONObject.quote(email) + ", "+
                    "\"password\":" + JSONObject.quote(password) + ", "+ "\"media\" : \"android\"}";
            InputStream inputStream = sendPostRequest(P_URL_CONNECTION, json);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                WSConnection wsConnection = gson.fromJson(inputStreamReader, WSConnection.class);
                inputStream.close();
                return wsConnection;
            }
        } catch (Exception e){
            Log.w("PConnect",e.getMessage(),e);
            new WSTools().lostConnection();
        }
        return null;
    }

    /**
     * Both arguments are trimmed before joining, so guid " ab " with token "t" queries
     * "connexionGuid?guid=ab&token=t". A null guid or token fails in trim() and is rethrown like
     * any other failure.
     */
    public WSConnection getConnectionGuid(String guid,String token) throws Exception {
        try {
            InputStream inputStream = sendGetRequest(P_URL_CONNEXION_GUID+guid.trim()+"&token="+token.trim());
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                WSConnection wsConnection = gson.fromJson(inputStreamReader, WSConnection.class);
                inputStream.close();
                return wsConnection;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * Returns the message field of the decoded WSDeconnection, or the empty string when the stream
     * is null.
     */
    public String getPDeconnection(String userKey) throws Exception {
        try {
            InputStream inputStream = sendGetRequest(P_URL_DECONNECTION + userKey);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                WSDeconnection wsDeconnection = gson.fromJson(inputStreamReader, WSDeconnection.class);
                inputStream.close();
                return wsDeconnection.getMessage();
            }
            return "";
        } catch (Exception e) { throw new Exception(e.getMessage()); }
    }

    /**
     * The anonymous TypeToken subclass keeps the generic type List<Actuality> at runtime, so Gson
     * builds Actuality elements rather than generic maps. The count value is appended as given.
     */
    public List<Actuality> getPActuality(String userKey, int count) throws Exception {
        try {
            InputStream inputStream = sendGetRequest(P_URL_ACTUALITY + userKey + MC_COUNT + count);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                Type type = new TypeToken<List<Actuality>>(){}.getType();
                List<Actuality> actualityList = gson.fromJson(inputStreamReader, type);
                inputStream.close();
                return actualityList;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * Same flow as getPActuality against the activities path, decoding a list of Activity.
     */
    public List<Activity> getPActivity(String userKey, int count) throws Exception {
        try {
            InputStream inputStream = sendGetRequest(P_URL_ACTIVITY + userKey + MC_COUNT + count);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                Type type = new TypeToken<List<Activity>>(){}.getType();
                List<Activity> activityList = gson.fromJson(inputStreamReader, type);
                inputStream.close();
                return activityList;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * Builds the providerInfo URL inline from MCF_WS_URL rather than from a field, and returns the
     * decoded Presentation directly from fromJson.
     */
    public com.activity.base.Presentation getPresentation(int ProviderID) throws Exception {
        try {
            InputStream inputStream = sendGetRequest(MCF_WS_URL +"ProviderService.svc/providerInfo?providerId=" + ProviderID);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                return gson.fromJson(inputStreamReader, com.activity.base.Presentation.class);
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * Logs the reader object itself, not the body, before decoding. A null stream is logged in the
     * else branch and then falls through to return null.
     */
    public InfoSmartPhone getInfoSmartPhone(int ProviderID) throws Exception {
        try {
            InputStream inputStream = sendGetRequest(MCF_WS_URL +"ProviderService.svc/infoSmartPhone?providerId=" + ProviderID);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                Log.v("getInfoSmartPhone ", " "+inputStreamReader.toString());
                return gson.fromJson(inputStreamReader, InfoSmartPhone.class);
            } else{
                Log.v("getInfoSmartPhone - inputStream " , " la valeur est NULL");
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }


    /**
     * Delegates to getContacts, which does the request, parsing and sorting.
     */
    public List<Contact> getPContact(String userKey) throws Exception {
        return getContacts(P_URL_CONTACT + userKey) ;
    }

    /**
     * The parentId goes into the folderId query parameter. The reply is decoded whole into a
     * FolderDataPackage.
     */
    public FolderDataPackage getPFolder(String userKey, int parentId) throws Exception {
        try {
            InputStream inputStream = sendGetRequest(P_URL_FOLDER + userKey + MC_FOLDER + parentId);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                FolderDataPackage folderDataPackage = gson.fromJson(inputStreamReader, FolderDataPackage.class);
                inputStream.close();
                return folderDataPackage;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * The body is expected to be a bare JSON number, decoded straight to int, so a body of 42
     * returns 42. -1 is returned only when the stream is null.
     */
    public int getPDepot(String userKey,int CustomerId) throws Exception {
        try {
            InputStream inputStream = sendGetRequest(P_URL_DEPOTID + userKey + MC_CUSTOMER + CustomerId);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                int result = gson.fromJson(inputStreamReader, int.class);
                inputStream.close();
                return result;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return -1;
    }

    /**
     * Shorthand that passes 0 as folderId.
     */
    public FolderDataPackage getPFolder(String userKey) throws Exception {
        return getPFolder(userKey,0);
    }

    /**
     * Customer-side twin of getPLastVersion.
     */
    public String getCLastVersion() throws Exception {
        try {
            InputStream inputStream = sendGetRequest(C_URL_LAST_VERSION);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                LastVersion lastVersion = gson.fromJson(inputStreamReader, LastVersion.class);
                inputStream.close();
                return lastVersion.getLatestRevision();
            }
            return "";
        } catch (Exception e) { throw new Exception(e.getMessage()); }
    }

    /**
     * Builds the same escaped body as getPConnection but posts to the customer root, and here
     * failures are rethrown instead of returning null.
     */
    public WSConnection getCConnection(String email, String password) throws Exception {
        try {
            String json = "{" +
                    "\"email\":" + JSONObject.quote(email) + ", "+
                    "\"password\":" + JSONObject.quote(password) + ", "+
                    "\"media\" : \"android\"}";
            InputStream inputStream = sendPostRequest(C_URL_CONNECTION, json);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                WSConnection wsConnection = gson.fromJson(inputStreamReader, WSConnection.class);
                inputStream.close();
                return wsConnection;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * Customer-side twin of getPDeconnection.
     */
    public String getCDeconnection(String userKey) throws Exception {
        try {
            InputStream inputStream = sendGetRequest(C_URL_DECONNECTION + userKey);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                WSDeconnection wsDeconnection = gson.fromJson(inputStreamReader, WSDeconnection.class);
                inputStream.close();
                return wsDeconnection.getMessage();
            }
            return "";
        } catch (Exception e) { throw new Exception(e.getMessage()); }
    }

    /**
     * Lists the providers tied to the user key, decoded as a List<Provider> through a TypeToken.
     */
    public List<Provider> getCProvider(String userKey) throws Exception {
        try {
            InputStream inputStream = sendGetRequest(C_URL_GET_PROVIDER + userKey);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                Type type = new TypeToken<List<Provider>>(){}.getType();
                List<Provider> providerList = gson.fromJson(inputStreamReader, type);
                inputStream.close();
                return providerList;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * Same as getPActuality, with the provider inserted before the count. Key "k", provider 3 and
     * count 10 give "news?userKey=k&providerId=3&count=10".
     */
    public List<Actuality> getCActuality(String userKey, int providerId, int count) throws Exception {
        try {
            InputStream inputStream = sendGetRequest(C_URL_ACTUALITY + userKey + MC_PROVIDER + providerId + MC_COUNT + count);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                Type type = new TypeToken<List<Actuality>>(){}.getType();
                List<Actuality> actualityList = gson.fromJson(inputStreamReader, type);
                inputStream.close();
                return actualityList;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * Customer activities, with the query built in the same order as getCActuality.
     */
    public List<Activity> getCActivity(String userKey, int providerId, int count) throws Exception {
        try {
            InputStream inputStream = sendGetRequest(C_URL_ACTIVITY + userKey + MC_PROVIDER + providerId + MC_COUNT + count);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                Type type = new TypeToken<List<Activity>>(){}.getType();
                List<Activity> activityList = gson.fromJson(inputStreamReader, type);
                inputStream.close();
                return activityList;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * Adds the provider parameter, then delegates parsing and sorting to getContacts.
     */
    public List<Contact> getCContact(String userKey, int providerId) throws Exception {
        return getContacts(C_URL_CONTACT + userKey + MC_PROVIDER + providerId);
    }

    /**
     * Query order is userKey, then providerId, then folderId. The reply is decoded into
     * FolderDataPackage.
     */
    public FolderDataPackage getCFolder(String userKey, int providerId, int parentId) throws Exception {
        try {
            InputStream inputStream = sendGetRequest(C_URL_FOLDER + userKey + MC_PROVIDER + providerId + MC_FOLDER + parentId);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                FolderDataPackage folderDataPackage = gson.fromJson(inputStreamReader, FolderDataPackage.class);
                inputStream.close();
                return folderDataPackage;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }


    /**
     * providerId is a String here, unlike the int used elsewhere, and is appended verbatim. As in
     * getPDepot, the body must be a bare number and -1 means a null stream.
     */
    public int getCDepot(String userKey,String providerId,int CustomerId) throws Exception {
        try {
            InputStream inputStream = sendGetRequest(C_URL_DEPOTID + userKey + MC_PROVIDER + providerId + MC_CUSTOMER + CustomerId);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                int result = gson.fromJson(inputStreamReader, int.class);
                inputStream.close();
                return result;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return -1;
    }

    /**
     * Shorthand that passes 0 as folderId.
     */
    public FolderDataPackage getCFolder(String userKey, int providerId) throws Exception {
        return getCFolder(userKey, providerId, 0);
    }



    /**
     * Parses contacts by hand instead of mapping them with Gson. The body must be a JSON array,
     * since getAsJsonArray throws on anything else. Every element must carry firstname, lastname
     * and email: a missing one fails toString() on null, which aborts the whole list and rethrows.
     */
    private List<Contact> getContacts(String url) throws Exception {

        try {
            InputStream inputStream = sendGetRequest(url);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                JsonArray jsonArray = new JsonParser().parse(inputStreamReader).getAsJsonArray();

                inputStream.close();

                List<Contact> list = null;
                // A parsed JsonArray is itself never JSON null, so this branch is taken for any
                // array. An empty array yields an empty list, not null.
                if (!jsonArray.isJsonNull()) {
                    list = new ArrayList<Contact>();

                    for (int i = 0; i < jsonArray.size(); i++) {
                        Contact mycontact = new Contact();

                        // Decoding into a raw HashMap makes Gson use its default types: strings
                        // stay strings, JSON numbers become Double and nested objects become maps.
                        HashMap myHashMap = gson.fromJson(jsonArray.get(i), HashMap.class);

                        mycontact.firstname = myHashMap.get("firstname").toString() ;
                        mycontact.lastname = myHashMap.get("lastname").toString() ;
                        mycontact.email = myHashMap.get("email").toString() ;
                        // A missing or null image becomes the empty string rather than null.
                        mycontact.image = (myHashMap.get("image") == null) ? "" : myHashMap.get("image").toString() ;
                        // extra must be a JSON object when present, because the cast to Map fails
                        // on any other type and the whole call then throws.
                        Map myMap =(myHashMap.get("extra") == null) ? null : (Map)myHashMap.get("extra") ;
                        Object[] entryArray = (myMap == null) ? new Object[0] : myMap.entrySet().toArray();

                        // each extra entry is split on "=" into a name and an optional value
                        ListAdditionalInformation listAddInfo = new ListAdditionalInformation() ;
                        if( myMap != null && !myMap.isEmpty() ) {
                            for( int j=0; j < entryArray.length; j++) {
                                AdditionalInformation myInfo = new AdditionalInformation();
                                // Map entries print as key=value, so an entry phone with value
                                // 0123 gives name "phone" and value "0123". A numeric value such
                                // as 3 arrives as a Double and becomes "3.0". For "a=b=c" only "b"
                                // is kept as the value. An empty value gives "phone=", whose
                                // trailing empty piece split drops, so no value is set.
                                String valAux = entryArray[j].toString();
                                String[] myValues = valAux.split("=");
                                myInfo.setName(myValues[0]);
                                if (myValues.length > 1) {
                                    myInfo.setValue(myValues[1]);
                                }
                                listAddInfo.add(myInfo) ;

                            }
                        }
                        mycontact.extra = listAddInfo ;

                        list.add(mycontact) ;
                    }

                    // Sorts with Contact's natural ordering, so Contact must be Comparable or this
                    // throws and the call fails.
                    Collections.sort(list);
                }

                return list;
            }
        } catch (Exception e) {
            // Logged under this tag, then rethrown with only the message like the other readers.
            Log.w("WS GET CONTACT FUNCTION",e.getMessage());
            throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * A providerId of 0 selects the provider-side URL, which has no provider parameter. Any other
     * value selects the customer URL, so provider 7 with parent 0 queries
     * "filesBis?userKey=…&providerId=7&folderId=0".
     */
    public FolderDataPackageBis getFolders(String userKey, int parentId, int providerId) throws Exception {
        InputStream inputStream = null;
        try {
            inputStream = sendGetRequest(providerId == 0 ?
                    P_URL_FOLDER_BIS + userKey + MC_FOLDER + parentId :
                    C_URL_FOLDER_BIS + userKey + MC_PROVIDER + providerId + MC_FOLDER + parentId);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                FolderDataPackageBis folderDataPackageBis = gson.fromJson(inputStreamReader, FolderDataPackageBis.class);

                inputStream.close();
                return folderDataPackageBis;
            }

        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * Same provider-or-customer choice as getFolders, but against the write-mode path and with the
     * folderID spelling of the folder parameter.
     */
    public FolderDataPackageBis getFoldersWrite(String userKey, int parentId, int providerId) throws Exception {
        InputStream inputStream = null;
        try {
            inputStream = sendGetRequest(providerId == 0 ?
                    P_URL_FOLDER_BIS_W + userKey + MC_FOLDER_BIS + parentId :
                    C_URL_FOLDER_BIS_W + userKey + MC_PROVIDER + providerId + MC_FOLDER_BIS + parentId);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                FolderDataPackageBis folderDataPackageBis = gson.fromJson(inputStreamReader, FolderDataPackageBis.class);

                inputStream.close();
                return folderDataPackageBis;
            }

        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * Provider-side shortcut through the three-argument overload. Any failure is wrapped once
     * more, still keeping only the message.
     */
    public FolderDataPackageBis getFolders(String userKey, int parentId) throws Exception {

        try {
            return getFolders(userKey, parentId, 0);
        } catch (Exception e) { throw new Exception(e.getMessage()); }

    }

    //Ajouter NDF and RKM
    // Vrai si le fichier est parti
    public boolean Depot_ndf_rk(String userkey,String storageid,java.io.File file,int model){

        try {
            // Both routes end in "/1". The form fields are userKey and storageId here, while
            // sendPostUploadRequest uses lowercase userkey.
            String link_ndf=MCF_WS_UPLOAD_URL + "api/NdfAndRkm/CustomerSendNdf/1";
            String link_rk=MCF_WS_UPLOAD_URL + "api/NdfAndRkm/CustomerSendRkm/1";

            HttpPost req;
            if (model==ndf) {
                req = new HttpPost(link_ndf);
            } else{
                req = new HttpPost(link_rk);
            }

            MultipartEntity reqEntity = new MultipartEntity( HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
            reqEntity.addPart("userKey", new StringBody(userkey));
            reqEntity.addPart("storageId", new StringBody(storageid));

            reqEntity.addPart("file",new FileBody(file));
            req.setEntity(reqEntity);

            // As in sendPostUploadRequest, any response counts as success. Exceptions are printed
            // and turned into false.
            HttpResponse response = httpclient.execute(req);
            HttpEntity httpEntity = response.getEntity();
            httpEntity.consumeContent();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    //Fin Ajouter NDF and RKM

    //alerterh

    public UploadResult DepotAlerteRH(String userkey,String storageid,java.io.File file, String typeAlert )  {

        // Created before the request and returned on every path. On failure or a null stream the
        // caller gets it with whatever values it held before parsing stopped.
        UploadResult myUploadResult = new UploadResult();

        try {
            String link_alertrh=MCF_WS_UPLOAD_URL + "api/alertrh";

            HttpPost req = new HttpPost(link_alertrh);


            MultipartEntity reqEntity = new MultipartEntity( HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
            reqEntity.addPart("userKey", new StringBody(userkey));
            reqEntity.addPart("storageId", new StringBody(storageid));
            // The file travels in a part named "za", and typeAlert is the only text part given an
            // explicit UTF-8 charset.
            reqEntity.addPart("za",new FileBody(file));
            reqEntity.addPart("typeAlert", new StringBody(typeAlert, Charset.forName("UTF-8")));


            req.setEntity(reqEntity);

            HttpResponse response = httpclient.execute(req);
            final InputStream inputStream = response.getEntity().getContent();

            if (inputStream != null) {
                Log.i("WebService Depot_alerte_rh", "inputStream IS NOT NULL");
                String result = convertInputStreamToString(inputStream);
                Log.i("WebService Depot_alerte_rh", "result = " + result);

                // Each getter throws JSONException when its key is missing. The setters run in
                // order, so a reply lacking Success leaves CodeError and Message already set and
                // Success and StorageLimitReached not set.
                JSONObject jsonObject = new JSONObject(result);
                myUploadResult.setCodeError(jsonObject.getInt("CodeError"));
                myUploadResult.setMessage(jsonObject.getString("Message"));
                myUploadResult.setSuccess(jsonObject.getBoolean("Success"));
                myUploadResult.setStorageLimitReached(jsonObject.getBoolean("StorageLimitReached"));

                Log.v("WebService Depot_alerte_rh", "myUploadResult = "+myUploadResult.toString());

                // The body was already read to the end and closed by convertInputStreamToString.
                // This call only tells the entity it has been consumed.
                HttpEntity httpEntity = response.getEntity();
                httpEntity.consumeContent();
            }
            else {
                Log.i("WebService Depot_alerte_rh", "inputStream IS NULL");
            }
            Log.v("WebService Depot_alerte_rh", "Fin");

        } catch (Exception e) {
            Log.e("exception", e.toString());
            Log.v("WebService Depot_alerte_rh", "Fin EXCEPTION = "+e);
            e.printStackTrace();

        }

        return myUploadResult;
    }

    /**
     * Reads with Android's default charset, UTF-8, and joins lines without separators, so "a\nb"
     * becomes "ab". JSON tolerates this because raw line breaks only occur between tokens. The
     * stream is closed before returning.
     */
    private static String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;
        inputStream.close();
        return result;
    }



    /**
     * Posts the same body to the same customer connection URL as getCConnection, but decodes the
     * reply into WSConnectionH.
     */
    public WSConnectionH getCConnection_Hash(String email, String password) throws Exception {
        try {
            String json = "{" +
                    "\"email\":" + JSONObject.quote(email) + ", "+
                    "\"password\":" + JSONObject.quote(password) + ", "+
                    "\"media\" : \"android\"}";
            InputStream inputStream = sendPostRequest(C_URL_CONNECTION, json);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                WSConnectionH wsConnectionH = gson.fromJson(inputStreamReader, WSConnectionH.class);
                inputStream.close();
                return wsConnectionH;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * Uses the customer connexionHashed path, builds its URL inline and decodes the reply into
     * WSConnectionH.
     */
    public WSConnectionH getCConnection_Par_Hash(String email, String password) throws Exception {
        try {
            String url=MCF_WS_URL + "CustomerService.svc/connexionHashed";

            String json = "{" +
                    "\"email\":" + JSONObject.quote(email) + ", "+
                    "\"password\":" + JSONObject.quote(password) + ", "+
                    "\"media\" : \"android\"}";
            InputStream inputStream = sendPostRequest(url, json);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                WSConnectionH wsConnection = gson.fromJson(inputStreamReader, WSConnectionH.class);
                inputStream.close();
                return wsConnection;
            }
        } catch (Exception e) {
            Log.e("exception", e.toString());
            throw new Exception(e.getMessage()); }
        return null;
    }
    /**
     * Provider counterpart posting to ProviderService.svc/connexionHashed. It decodes into
     * WSConnection, not WSConnectionH.
     */
    public WSConnection getPConnection_Par_Hash(String email, String password) throws Exception {
        try {

            String url=MCF_WS_URL + "ProviderService.svc/connexionHashed";
            String json = "{" +
                    "\"email\":" + JSONObject.quote(email) + ", "+
                    "\"password\":" + JSONObject.quote(password) + ", "+
                    "\"media\" : \"android\"}";
            InputStream inputStream = sendPostRequest(url, json);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                WSConnection wsConnection = gson.fromJson(inputStreamReader, WSConnection.class);
                inputStream.close();
                return wsConnection;
            }
        } catch (Exception e) {
            Log.e("exception", e.toString());
            throw new Exception(e.getMessage()); }
        return null;
    }

    public List<Storage> getliststorage(String userKey, int providerId) throws ClientProtocolException, IOException {

        // No try block here: ClientProtocolException and IOException reach the caller with their
        // original types. The key and provider id are concatenated as given.
        String url= MCF_WS_URL + "CustomerService.svc/customersbyprovider?userkey="+userKey+"&providerid="+providerId;
        HttpGet req = new HttpGet(url);

        req.addHeader("content-type", "application/json");

        HttpResponse response = httpclient.execute(req);

        // STRING ONLY:
        InputStreamReader inputStreamReader = new InputStreamReader(response.getEntity().getContent(), "UTF-8");

        // LIST OBJ: GSON
        Type type = new TypeToken<List<Storage>>(){}.getType();
        return gson.fromJson(inputStreamReader, type);
    }

    /**
     * The customer body adds providerId as a bare number, while the provider body has only the
     * three strings. Those strings are inserted between quotes without escaping, so they must
     * contain no quote or backslash for the body to stay valid JSON.
     */
    public Boolean createOneSignalPlayer(Boolean isProvider, String userKey, String appId, String playerId, int providerId) throws Exception {
        try {

            String url = ""  ;
            String json = "" ;

            if (isProvider) {
                url = MCF_WS_ONESIGNAL_PROVIDER + MC_CREATE_ONESIGNAL;
                json =  "{" +
                        "\"userKey\":\"" + userKey + "\", " +
                        "\"appId\":\"" + appId + "\", " +
                        "\"playerId\":\"" + playerId + "\"}";

            } else {
                url = MCF_WS_ONESIGNAL_CUSTOMER + MC_CREATE_ONESIGNAL;
                json =  "{" +
                        "\"userKey\":\"" + userKey + "\", " +
                        "\"appId\":\"" + appId + "\", " +
                        "\"playerId\":\"" + playerId + "\", " +
                        "\"providerId\":" + providerId + "}";
            }

            InputStream inputStream = sendPostRequest(url, json);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                // The reply must parse as a Boolean for the method to get past this line. true is
                // then returned once that parse succeeds, and false only when the stream is null.
                Boolean bool = gson.fromJson(inputStreamReader, Boolean.class);
                inputStream.close();
                return true;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return false;
    }



    /**
     * The provider URL carries only the user key, while the customer URL adds MC_PROVIDER and the
     * id. Like getliststorage, transport errors propagate with their own types.
     */
    public PushUserInfo getpushusersettings(Boolean isProvider, String userKey, int providerID) throws ClientProtocolException, IOException {

        String url = ""  ;

        if (isProvider){
            url = MCF_WS_ONESIGNAL_PROVIDER + MC_GET_ONESIGNAL + userKey ;
        } else {
            url = MCF_WS_ONESIGNAL_CUSTOMER + MC_GET_ONESIGNAL + userKey + MC_PROVIDER + providerID ;
        }

        HttpGet req = new HttpGet(url);

        req.addHeader("content-type", "application/json");

        HttpResponse response = httpclient.execute(req);

        // STRING ONLY:
        InputStreamReader inputStreamReader = new InputStreamReader(response.getEntity().getContent(), "UTF-8");

        Type type = new TypeToken<PushUserInfo>(){}.getType();
        return gson.fromJson(inputStreamReader, type);
    }

    /**
     * Boolean values are joined by their string form, so download true, upload false and news null
     * become "download":true, "upload":false, "news":null, all valid JSON. The key is sent as
     * lowercase userkey, unlike createOneSignalPlayer.
     */
    public PushUserInfo setPushUserSettings(Boolean isProvider, int providerID, String userKey, Boolean download, Boolean upload, Boolean news) throws Exception {
        try {

            String url = ""  ;
            String json = "" ;

            if (isProvider) {
                url = MCF_WS_ONESIGNAL_PROVIDER + MC_SET_ONESIGNAL;
                json =  "{" +
                        "\"userkey\":\"" + userKey + "\", "+
                        "\"download\":" + download + ", "+
                        "\"upload\":" + upload + ", "+
                        "\"news\":" + news + "}";

            } else {
                url = MCF_WS_ONESIGNAL_CUSTOMER + MC_SET_ONESIGNAL;
                json =  "{" +
                        "\"userkey\":\"" + userKey + "\", "+
                        "\"download\":" + download + ", "+
                        "\"upload\":" + upload + ", "+
                        "\"news\":" + news + ", " +
                        "\"providerId\":" + providerID + "}";

            }
            InputStream inputStream = sendPostRequest(url, json);
            if (inputStream != null) {


                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");

                PushUserInfo result = gson.fromJson(inputStreamReader, PushUserInfo.class );

                inputStream.close();



                return result;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;

    }


	/**
	 * Sends the GET directly through the client instead of sendGetRequest, then decodes a
	 * List<NetexcomInfo> from the customer-root N_NETEXCOMLIST path for one user and provider.
	 */
	public List<NetexcomInfo> connectionNetexcomSSO(int ProviderID, String UserKey) throws Exception {

	    Log.v("WebService", "connectionNetexcomSSO - début") ;


        try {

            Log.v("WebService", "connectionNetexcomSSO - début - try");

            String url = MCF_WS_ONESIGNAL_CUSTOMER + N_NETEXCOMLIST + UserKey + MC_PROVIDER + ProviderID;


            HttpGet req = new HttpGet(url);
            req.addHeader("content-type", "application/json");
            HttpResponse response = httpclient.execute(req);
            final InputStream inputStream = response.getEntity().getContent();

            if (inputStream != null) {

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                Type type = new TypeToken<List<NetexcomInfo>>(){}.getType();
                List<NetexcomInfo> netexcomInfoList = gson.fromJson(inputStreamReader, type);

                Log.e("WebService", "connectionNetexcomSSO - netexcomInfoList = " + netexcomInfoList) ;

                inputStream.close();
                return netexcomInfoList;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
	}

    /**
     * Same request as getliststorage, but decoded into Storage_dp elements. The same errors
     * propagate with their own types.
     */
    public List<Storage_dp> getliststorage_dp(String userKey, int providerId) throws ClientProtocolException, IOException {

        String url= MCF_WS_URL + "CustomerService.svc/customersbyprovider?userkey="+userKey+"&providerid="+providerId;
        HttpGet req = new HttpGet(url);
        req.addHeader("content-type", "application/json");
        HttpResponse response = httpclient.execute(req);

        // STRING ONLY:
        InputStreamReader inputStreamReader = new InputStreamReader(response.getEntity().getContent(), "UTF-8");

        // LIST OBJ: GSON
        Type type = new TypeToken<List<Storage_dp>>(){}.getType();
        return gson.fromJson(inputStreamReader, type);
    }

    public UploadResult_dp DepotDoc(String userKey,String storageid,java.io.File file, String typeDoc)  {

        // Returned on every path, as in DepotAlerteRH. Setters that ran before a missing key or
        // other failure keep their values.
        UploadResult_dp myUploadResult_dp = new UploadResult_dp();

        try {
            Log.v("WebService Depot_Doc", "Début");

            // The form fields are userKey, storageId, typeDoc and file. The reply is parsed with
            // the same four keys as DepotAlerteRH.
            String links=MCF_WS_UPLOAD_URL + "api/depotdoc";

            HttpPost req = new HttpPost(links);

            MultipartEntity reqEntity = new MultipartEntity( HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
            reqEntity.addPart("userKey", new StringBody(userKey));
            reqEntity.addPart("storageId", new StringBody(storageid));
            reqEntity.addPart("typeDoc", new StringBody(typeDoc));
            reqEntity.addPart("file",new FileBody(file));

            req.setEntity(reqEntity);

            Log.v("WebService Depot_Doc", "httppost = "+req);

            HttpResponse response = httpclient.execute(req);

            Log.v("WebService Depot_Doc", "response = "+response);
            final InputStream inputStream = response.getEntity().getContent();

            if (inputStream != null) {
                Log.i("WebService Depot_Doc", "inputStream IS NOT NULL");
                String result = convertInputStreamToString(inputStream);
                Log.i("WebService Depot_Doc", "result = " + result);

                JSONObject jsonObject = new JSONObject(result);
                myUploadResult_dp.setCodeError(jsonObject.getInt("CodeError"));
                myUploadResult_dp.setMessage(jsonObject.getString("Message"));
                myUploadResult_dp.setSuccess(jsonObject.getBoolean("Success"));
                myUploadResult_dp.setStorageLimitReached(jsonObject.getBoolean("StorageLimitReached"));

                Log.v("WebService Depot_Doc", "myUploadResult = "+myUploadResult_dp.toString());

                HttpEntity httpEntity = response.getEntity();
                httpEntity.consumeContent();
            }
            else {
                Log.i("WebService Depot_Doc", "inputStream IS NULL");
            }
            Log.v("WebService Depot_Doc", "Fin");

        } catch (Exception e) {
            Log.e("exception", e.toString());
            Log.v("WebService Depot_Doc", "Fin EXCEPTION = "+e);
            e.printStackTrace();

        }

        return myUploadResult_dp;
    }


    /**
     * Needs no user key. MCF_WS_GETNEWS_URL with provider 4 and count 5 gives
     * "newsprovider?providerid=4&count=5".
     */
    public List<Actuality> getAnotherActuality(int providerId, int count) throws Exception {
        try {
            Log.v("getAnotherActuality ", "debut try");
            String url = MCF_WS_GETNEWS_URL + providerId + MC_COUNT + count;
            Log.v("getAnotherActuality ", "url = "+url);
            InputStream inputStream = sendGetRequest(url);
            Log.v("getAnotherActuality ", "inputStream = "+inputStream);
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                Type type = new TypeToken<List<Actuality>>(){}.getType();
                List<Actuality> actualityList = gson.fromJson(inputStreamReader, type);
                Log.v("getAnotherActuality ", "actList = "+actualityList);
                inputStream.close();
                Log.v("getAnotherActuality ", "fin try");
                return actualityList;
            }

        } catch (Exception e) {
            Log.v("getAnotherActuality ", "exception"+ e);
            throw new Exception(e.getMessage()); }
        return null;
    }


    /**
     * The customer-root need list takes only the provider id and decodes a List<Needs>.
     */
    public List<Needs> customerneedlist(int providerid) throws  Exception
    {
        Log.v("WebService", "customerneedlist - début") ;
        try {

            Log.v("WebService", "customerneedlist - début - try");
            String url = MCF_WS_ONESIGNAL_CUSTOMER + N_NEEDSLIST + providerid;
            Log.e("WebService", " - customerNeedList - url = " + url);

            final InputStream inputStream = sendGetRequest(url);
                    Log.e("WebService", " - customerNeedList - inputStream = " + inputStream);
            if (inputStream != null) {

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                Type type = new TypeToken<List<Needs>>(){}.getType();
                List<Needs> needs = gson.fromJson(inputStreamReader, type);
                inputStream.close();
                return needs;
            }

        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * The body is built with JSONObject, so userKey and comment are escaped and both ids stay JSON
     * numbers. The reply is consumed and discarded, so only transport or building errors reach the
     * caller, rethrown with their message.
     */
    public void sendCustomerNeed(String userKey, int providerId, int customerNeedId, String comment)throws  Exception
    {
        try
        {
            String url = MCF_WS_ONESIGNAL_CUSTOMER + N_SENDNEED;
            Log.e("WebService", " - sendCustomerNeed - url = " + url);
            Log.e("WebService", " - sendCustomerNeed - providerId = " + providerId);
            Log.e("WebService", " - sendCustomerNeed - customerNeedId = " + customerNeedId);
            Log.e("WebService", " - sendCustomerNeed - comment = " + comment);

            HttpPost req = new HttpPost(url);
            req.addHeader("content-type", "application/json");

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userKey",userKey);
            jsonObject.put("providerId",providerId);
            jsonObject.put("customerNeedId",customerNeedId);
            jsonObject.put("comment",comment);

            String json=jsonObject.toString();


            StringEntity e = new StringEntity(json);
            req.setEntity(e);


            Log.v("WebService", "sendCustomerNeed - httppost = " + req);
            HttpResponse response = httpclient.execute(req);
            HttpEntity httpentity = response.getEntity();
            httpentity.consumeContent();
        } catch (Exception e) {
            throw new Exception(e.getMessage()); }

    }

    /**
     * Returns the sessionToken string from the JSON reply. A reply without that key throws
     * JSONException, which is rethrown as a plain Exception.
     */
    public String connectionMegSSO(int ProviderID, String UserKey) throws Exception
    {
        Log.v("WebService", "connectionNetexcomSSO - début") ;
        try {

            Log.v("WebService", "connectionNetexcomSSO - début - try");

            String url = MCF_WS_ONESIGNAL_CUSTOMER + N_MEG + UserKey + MC_PROVIDER + ProviderID;


            HttpGet req = new HttpGet(url);
            req.addHeader("content-type", "application/json");
            HttpResponse response = httpclient.execute(req);
            final InputStream inputStream = response.getEntity().getContent();

            if (inputStream != null) {

                String result = convertInputStreamToString(inputStream);

                JSONObject jsonObject = new JSONObject(result);
                String token=jsonObject.getString("sessionToken");

                inputStream.close();
                return token;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }

    /**
     * Same flow as connectionMegSSO against N_ISANET, but returns the reply's login field.
     */
    public String connectionIsanetSSO(int ProviderID, String UserKey) throws Exception
    {
        Log.v("WebService", "connectionNetexcomSSO - début") ;
        try {

            Log.v("WebService", "connectionNetexcomSSO - début - try");

            String url = MCF_WS_ONESIGNAL_CUSTOMER + N_ISANET + UserKey + MC_PROVIDER + ProviderID;

            HttpGet req = new HttpGet(url);
            req.addHeader("content-type", "application/json");
            HttpResponse response = httpclient.execute(req);
            final InputStream inputStream = response.getEntity().getContent();

            if (inputStream != null) {

                String result = convertInputStreamToString(inputStream);

                JSONObject jsonObject = new JSONObject(result);
                String token=jsonObject.getString("login");

                inputStream.close();
                return token;
            }
        } catch (Exception e) { throw new Exception(e.getMessage()); }
        return null;
    }
}
