// Stand-in for the firm's web service (ws.docportal.example, ws.portal.example,
// uploadservice.docportal.example), which can't be had here; it also stands in for the two outside
// HTTP services the app calls: the route-distance service (maps.googleapis.com directions) and the
// MEG sign-on (mon-expert-en-gestion.fr). A small HTTP server on 127.0.0.1 answering from
// stubs/firm-data.json and from what earlier calls did.
package com.docportal.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The firm's web service on 127.0.0.1. {@link #start()} binds a free port, loads the data file
 * ({@value #DATA_PROPERTY} or {@code stubs/firm-data.json} from the working directory) and points
 * the app's settings (system properties {@link #SETTINGS}) at itself: one path prefix per host the
 * app calls (ws/, portal/, upload/, maps/, meg/). Files are served at files/&lt;folderId&gt;/&lt;name&gt;.
 */
public final class FirmWebService {

    /** System property naming the data file; default {@code stubs/firm-data.json}. */
    public static final String DATA_PROPERTY = "docportal.stub.data";
    /** The app's settings (system property, path prefix on this server) this stand-in sets. */
    public static final String[][] SETTINGS = {
            {"docportal.ws.url", "ws/"},          // https://ws.docportal.example/ (WebService)
            {"portal.ws.url", "portal/"},         // https://ws.portal.example/ (VolleyService)
            {"docportal.upload.url", "upload/"},  // https://uploadservice.docportal.example/
            {"maps.api.url", "maps/"},            // https://maps.googleapis.com/ (KMManager)
            {"meg.sso.url", "meg/"},              // https://mon-expert-en-gestion.fr/ (Activity_Login_SSO)
    };
    static final String LOGIN_REFUSED = "Identifiant ou mot de passe incorrect";
    static final String GUID_REFUSED = "Lien de connexion invalide ou expir\u00e9";
    static final String UNKNOWN_KEY = "Cl\u00e9 utilisateur inconnue";

    /** One part of a multipart upload; fileName is null for a plain field. */
    public static final class Part {
        public final String name, fileName, contentType;
        public final byte[] bytes;
        Part(String name, String fileName, String contentType, byte[] bytes) {
            this.name = name; this.fileName = fileName; this.contentType = contentType; this.bytes = bytes;
        }
        public String text() { return new String(bytes, StandardCharsets.UTF_8); }
        @Override public String toString() {
            return fileName == null ? name + "=" + text() : name + "=<" + fileName + ", " + bytes.length + " bytes>";
        }
    }

    /** One multipart upload as received: the endpoint path (e.g. "api/alertrh"), its parts, the
     *  user its key named (null if none), whether it was accepted. */
    public static final class Upload {
        public final String endpoint, email;
        public final List<Part> parts;
        public final boolean accepted;
        Upload(String endpoint, String email, List<Part> parts, boolean accepted) {
            this.endpoint = endpoint; this.email = email; this.parts = parts; this.accepted = accepted;
        }
        public Part part(String name) {
            for (Part p : parts) if (p.name.equals(name)) return p;
            return null;
        }
        public String field(String name) { Part p = part(name); return p == null ? null : p.text(); }
        /** The first part carrying a file. */
        public Part file() {
            for (Part p : parts) if (p.fileName != null) return p;
            return null;
        }
        @Override public String toString() { return "Upload[" + endpoint + ", " + email + ", " + parts + ", accepted=" + accepted + "]"; }
    }

    private static final class StoredFile {
        final String name; byte[] bytes; String contentType;
        StoredFile(String name, byte[] bytes, String contentType) { this.name = name; this.bytes = bytes; this.contentType = contentType; }
    }

    private static final class Folder {
        final int id; final Integer parent; final String name; final boolean writable;
        final List<StoredFile> files = new ArrayList<StoredFile>();
        Folder(int id, Integer parent, String name, boolean writable) { this.id = id; this.parent = parent; this.name = name; this.writable = writable; }
    }

    private static final class Reply {
        final int status; final String type; final byte[] body;
        Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final HttpServer server;
    private final ExecutorService executor;
    private final String base;
    private final Map<String, String> previousSettings = new HashMap<String, String>();

    private final JsonObject firm;
    private final int firmId;
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();   // lower-case email
    private final Map<String, JsonObject> guids = new HashMap<String, JsonObject>();
    private final Map<Integer, Folder> folders = new LinkedHashMap<Integer, Folder>();
    private final JsonArray news, contacts, needs;
    private final Map<String, List<JsonObject>> activities = new HashMap<String, List<JsonObject>>();
    private final Map<String, JsonObject> push = new HashMap<String, JsonObject>();
    private final Map<String, String> sessions = new HashMap<String, String>();               // userKey -> email
    private final Map<String, String> ssoTokens = new HashMap<String, String>();              // sessionToken -> email

    private final List<Upload> uploads = new ArrayList<Upload>();
    private final List<JsonObject> needsSent = new ArrayList<JsonObject>();
    private final List<JsonObject> players = new ArrayList<JsonObject>();
    private final List<JsonObject> settingsSaved = new ArrayList<JsonObject>();
    private final List<String> calls = new ArrayList<String>();

    // ------------------------------------------------------------------ life cycle

    public static FirmWebService start() throws IOException { return start(0); }

    /** Starts on the given port (0 = a free one) and points the app's settings at this server. */
    public static FirmWebService start(int port) throws IOException {
        String path = System.getProperty(DATA_PROPERTY, "stubs/firm-data.json");
        JsonObject data;
        try (Reader r = Files.newBufferedReader(Paths.get(path), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        FirmWebService s = new FirmWebService(data, port);
        for (String[] setting : SETTINGS) {
            s.previousSettings.put(setting[0], System.getProperty(setting[0]));
            System.setProperty(setting[0], s.base + setting[1]);
        }
        return s;
    }

    private FirmWebService(JsonObject data, int port) throws IOException {
        firm = data.getAsJsonObject("firm");
        firmId = firm.get("id").getAsInt();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            String email = u.get("email").getAsString().toLowerCase(Locale.ROOT);
            users.put(email, u);
            List<JsonObject> feed = new ArrayList<JsonObject>();
            if (u.has("activities")) for (JsonElement a : u.getAsJsonArray("activities")) feed.add(a.getAsJsonObject());
            activities.put(email, feed);
            JsonObject p = new JsonObject();
            JsonObject given = u.has("push") ? u.getAsJsonObject("push") : new JsonObject();
            for (String k : new String[] {"download", "upload", "news"})
                p.addProperty(k, !given.has(k) || given.get(k).getAsBoolean());
            push.put(email, p);
        }
        for (JsonElement e : data.getAsJsonArray("guids")) guids.put(str(e.getAsJsonObject(), "guid"), e.getAsJsonObject());
        for (JsonElement e : data.getAsJsonArray("folders")) {
            JsonObject f = e.getAsJsonObject();
            Folder folder = new Folder(f.get("id").getAsInt(), f.has("parent") ? f.get("parent").getAsInt() : null,
                    str(f, "name"), f.has("writable") && f.get("writable").getAsBoolean());
            if (f.has("files")) for (JsonElement fe : f.getAsJsonArray("files")) {
                JsonObject file = fe.getAsJsonObject();
                String content = file.has("content") ? str(file, "content") : "Document " + str(file, "name");
                folder.files.add(new StoredFile(str(file, "name"), content.getBytes(StandardCharsets.UTF_8), contentType(str(file, "name"))));
            }
            folders.put(folder.id, folder);
        }
        news = data.getAsJsonArray("news");
        contacts = data.getAsJsonArray("contacts");
        needs = data.getAsJsonArray("needs");

        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "FirmWebService"); t.setDaemon(true); return t; });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Stops the server and puts the settings back as they were before {@link #start()}. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
        for (String[] setting : SETTINGS) {
            if (!(base + setting[1]).equals(System.getProperty(setting[0]))) continue;
            String previous = previousSettings.get(setting[0]);
            if (previous == null) System.clearProperty(setting[0]); else System.setProperty(setting[0], previous);
        }
    }

    /** http://127.0.0.1:PORT/ */
    public String baseUrl() { return base; }

    /** Runs the stand-in alone: {@code java com.docportal.stub.FirmWebService [port]}. */
    public static void main(String[] args) throws Exception {
        FirmWebService s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Firm web service stand-in on " + s.baseUrl());
        for (String[] setting : SETTINGS) System.out.println("  -D" + setting[0] + "=" + s.base + setting[1]);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ what earlier calls did

    public synchronized List<Upload> uploads() { return new ArrayList<Upload>(uploads); }
    /** Bodies of accepted sendcustomerneed calls, each with the sender's "email" added. */
    public synchronized List<JsonObject> needsSent() { return copies(needsSent); }
    /** Bodies of createonesignalplayer calls, each with "email" and "role" added. */
    public synchronized List<JsonObject> playersRegistered() { return copies(players); }
    /** Bodies of setpushusersettings calls, each with "email" added. */
    public synchronized List<JsonObject> settingsSaved() { return copies(settingsSaved); }
    /** The user's current push settings {download, upload, news}. */
    public synchronized JsonObject pushSettings(String email) {
        JsonObject p = push.get(email.toLowerCase(Locale.ROOT));
        return p == null ? null : p.deepCopy();
    }
    /** The user a userKey was issued to, or null. */
    public synchronized String emailOf(String userKey) { return sessions.get(userKey); }
    /** Every request received, as "METHOD /path?query". */
    public synchronized List<String> calls() { return new ArrayList<String>(calls); }

    private static List<JsonObject> copies(List<JsonObject> list) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject o : list) out.add(o.deepCopy());
        return out;
    }

    // ------------------------------------------------------------------ HTTP

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String rawQuery = ex.getRequestURI().getRawQuery();
            String path = ex.getRequestURI().getPath();
            synchronized (this) {
                calls.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (rawQuery == null ? "" : "?" + rawQuery));
                reply = route(ex.getRequestMethod(), path.startsWith("/") ? path.substring(1) : path,
                        query(rawQuery), ex.getRequestHeaders().getFirst("Content-Type"), body);
            }
        } catch (Exception e) {
            reply = json(500, message(e.toString()));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(reply.body); }
    }

    private Reply route(String method, String path, Map<String, String> q, String type, byte[] body) throws Exception {
        int slash = path.indexOf('/');
        String host = slash < 0 ? path : path.substring(0, slash);
        String rest = slash < 0 ? "" : path.substring(slash + 1);
        switch (host) {
            case "ws":
            case "portal": return service(rest, q, type, body);
            case "upload": return upload(rest, type, body);
            case "maps": return directions(rest, q);
            case "meg": return meg(rest, q);
            case "files": return download(rest);
            default: return json(404, message("Not found: " + path));
        }
    }

    // ------------------------------------------------------------------ ProviderService.svc / CustomerService.svc

    private Reply service(String rest, Map<String, String> q, String type, byte[] body) throws Exception {
        int slash = rest.indexOf('/');
        String svc = slash < 0 ? rest : rest.substring(0, slash);
        String op = slash < 0 ? "" : rest.substring(slash + 1).toLowerCase(Locale.ROOT);
        String role;
        if (svc.equalsIgnoreCase("ProviderService.svc")) role = "provider";
        else if (svc.equalsIgnoreCase("CustomerService.svc")) role = "customer";
        else return json(404, message("Not found: " + rest));

        switch (op) {
            case "connexion": return json(200, login(role, parseJson(type, body), false));
            case "connexionhashed": return json(200, login(role, parseJson(type, body), true));
            case "connexionguid": {
                JsonObject g = guids.get(q.get("guid") == null ? "" : q.get("guid").trim());
                JsonObject u = g == null ? null : users.get(str(g, "email").toLowerCase(Locale.ROOT));
                return json(200, u == null ? loginReply(GUID_REFUSED, "") : loginReply("", newSession(u)));
            }
            case "providerinfo": {
                if (!isFirm(q.get("providerid"))) {
                    JsonObject empty = new JsonObject();
                    for (String k : new String[] {"Phone", "Mail", "WebSite", "Description"}) empty.addProperty(k, "");
                    return json(200, empty);
                }
                return json(200, firm.get("providerInfo"));
            }
            case "infosmartphone": {
                if (!isFirm(q.get("providerid"))) { JsonObject none = new JsonObject(); none.addProperty("id", 0); return json(200, none); }
                return json(200, firm.get("infoSmartPhone"));
            }
            case "newsprovider": {
                if (!isFirm(q.get("providerid"))) return json(200, new JsonArray());
                JsonArray out = new JsonArray();
                for (JsonElement e : news) {
                    if (out.size() >= count(q)) break;
                    JsonObject n = e.getAsJsonObject().deepCopy();
                    n.addProperty("image", url(str(n, "image")));
                    out.add(n);
                }
                return json(200, out);
            }
            case "customerneedlist": return json(200, isFirm(q.get("providerid")) ? needs : new JsonArray());
        }

        // Everything below needs a session of this service's role.
        boolean post = body.length > 0;
        JsonObject in = post ? parseJson(type, body) : null;
        String key = q.containsKey("userkey") ? q.get("userkey") : in != null ? str(in, in.has("userKey") ? "userKey" : "userkey") : null;
        String email = key == null ? null : sessions.get(key);
        JsonObject user = email == null ? null : users.get(email);
        if (user == null || !role.equals(str(user, "role"))) return json(401, message(UNKNOWN_KEY));
        if (q.containsKey("providerid") && !isFirm(q.get("providerid"))) return json(404, message("Cabinet inconnu"));

        switch (op) {
            case "filesbis":
            case "folderbisonlywritemode": {
                boolean writeMode = op.equals("folderbisonlywritemode");
                String id = q.get("folderid");
                Folder root = folders.get(user.get("rootFolder").getAsInt());
                Folder f = id == null || id.equals("0") ? root : folders.get(Integer.parseInt(id.trim()));
                if (f == null || !within(f, root)) return json(404, message("Dossier inconnu"));
                return json(200, folderPackage(f, writeMode));
            }
            case "activities":
            case "activitiesvolley": {
                JsonArray out = new JsonArray();
                for (JsonObject a : activities.get(email)) {
                    if (out.size() >= count(q)) break;
                    JsonObject c = a.deepCopy();
                    c.addProperty("elementURL", url(str(c, "elementURL")));
                    out.add(c);
                }
                return json(200, out);
            }
            case "contacts": {
                JsonArray out = new JsonArray();
                for (JsonElement e : contacts) {
                    JsonObject c = e.getAsJsonObject().deepCopy();
                    if (c.has("image")) c.addProperty("image", url(str(c, "image")));
                    out.add(c);
                }
                return json(200, out);
            }
            case "customersbyprovider": {
                JsonArray out = new JsonArray();
                if (user.has("storages")) for (JsonElement e : user.getAsJsonArray("storages")) {
                    JsonObject s = new JsonObject();
                    s.add("id", e.getAsJsonObject().get("id"));
                    s.add("name", e.getAsJsonObject().get("name"));
                    out.add(s);
                }
                return json(200, out);
            }
            case "createonesignalplayer": {
                JsonObject p = in.deepCopy();
                p.addProperty("email", email);
                p.addProperty("role", role);
                players.add(p);
                return json(200, new com.google.gson.JsonPrimitive(true));
            }
            case "getpushusersettings": return json(200, push.get(email));
            case "setpushusersettings": {
                JsonObject p = push.get(email);
                for (String k : new String[] {"download", "upload", "news"})
                    if (in.has(k) && !in.get(k).isJsonNull()) p.addProperty(k, in.get(k).getAsBoolean());
                JsonObject saved = in.deepCopy();
                saved.addProperty("email", email);
                settingsSaved.add(saved);
                return json(200, p);
            }
            case "sendcustomerneed": {
                if (!in.has("providerId") || in.get("providerId").getAsInt() != firmId) return json(404, message("Cabinet inconnu"));
                boolean known = false;
                for (JsonElement e : needs) known |= e.getAsJsonObject().get("customerNeedId").getAsInt() == in.get("customerNeedId").getAsInt();
                if (!known) return json(404, message("Besoin inconnu"));
                JsonObject sent = in.deepCopy();
                sent.addProperty("email", email);
                needsSent.add(sent);
                return json(200, new com.google.gson.JsonPrimitive(true));
            }
            case "accesstokenssorca": {
                String token = UUID.randomUUID().toString().replace("-", "");
                ssoTokens.put(token, email);
                JsonObject o = new JsonObject();
                o.addProperty("sessionToken", token);
                return json(200, o);
            }
            case "ssoisanet": {
                JsonObject o = new JsonObject();
                o.addProperty("login", user.has("isanetLogin") ? str(user, "isanetLogin") : email);
                return json(200, o);
            }
            default: return json(404, message("Not found: " + rest));
        }
    }

    private JsonObject login(String role, JsonObject in, boolean hashed) throws Exception {
        String email = str(in, "email"), password = str(in, "password");
        JsonObject u = email == null ? null : users.get(email.trim().toLowerCase(Locale.ROOT));
        if (u == null || !role.equals(str(u, "role")) || password == null || password.isEmpty()) return loginReply(LOGIN_REFUSED, "");
        // The hashed form is the lower-case hex MD5 of the password, the only hash the app makes
        // (Activity_Login_SSO.getIsanetUrl); hex case is not significant.
        boolean ok = hashed ? md5Hex(str(u, "password")).equalsIgnoreCase(password) : str(u, "password").equals(password);
        return ok ? loginReply("", newSession(u)) : loginReply(LOGIN_REFUSED, "");
    }

    private JsonObject loginReply(String message, String userKey) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        o.addProperty("userKey", userKey);
        return o;
    }

    private String newSession(JsonObject user) {
        String key = UUID.randomUUID().toString();
        sessions.put(key, str(user, "email").toLowerCase(Locale.ROOT));
        return key;
    }

    private JsonObject folderPackage(Folder f, boolean writeMode) {
        JsonObject o = new JsonObject();
        o.add("folder", folderRef(f));
        JsonArray subs = new JsonArray();
        for (Folder c : folders.values())
            if (c.parent != null && c.parent == f.id && (!writeMode || holdsWritable(c))) subs.add(folderRef(c));
        o.add("subfolders", subs);
        JsonArray files = new JsonArray();
        for (StoredFile sf : f.files) {
            JsonObject file = new JsonObject();
            file.addProperty("name", sf.name);
            file.addProperty("url", fileUrl(f, sf.name));
            files.add(file);
        }
        o.add("files", files);
        return o;
    }

    private JsonObject folderRef(Folder f) {
        JsonObject o = new JsonObject();
        o.addProperty("id", f.id);
        o.addProperty("name", f.name);
        return o;
    }

    private boolean holdsWritable(Folder f) {
        if (f.writable) return true;
        for (Folder c : folders.values()) if (c.parent != null && c.parent == f.id && holdsWritable(c)) return true;
        return false;
    }

    private boolean within(Folder f, Folder root) {
        for (Folder x = f; x != null; x = x.parent == null ? null : folders.get(x.parent)) if (x == root) return true;
        return false;
    }

    /** The customer's folder a folder belongs to: its ancestor just below the top folder. */
    private String customerFolder(Folder f) {
        Folder x = f;
        while (x.parent != null && folders.get(x.parent) != null && folders.get(x.parent).parent != null) x = folders.get(x.parent);
        return x.name;
    }

    // ------------------------------------------------------------------ uploads (uploadservice)

    private Reply upload(String endpoint, String type, byte[] body) throws Exception {
        String op = endpoint.toLowerCase(Locale.ROOT);
        List<Part> parts = parseMultipart(type, body);
        Upload probe = new Upload(endpoint, null, parts, false);
        String key = probe.field("userKey") != null ? probe.field("userKey") : probe.field("userkey");
        String email = key == null ? null : sessions.get(key.trim());
        JsonObject user = email == null ? null : users.get(email);
        Part file = probe.file();

        if (op.equals("api/uploadmobile/uploadfile")) {
            String error = null;
            Folder f = null;
            if (user == null) error = UNKNOWN_KEY;
            else if (file == null) error = "Fichier manquant";
            else if (!isFirm(probe.field("provider"))) error = "Cabinet inconnu";
            else {
                f = folders.get(parseInt(probe.field("folder")));
                if (f == null || !within(f, folders.get(user.get("rootFolder").getAsInt())) || !f.writable) error = "Dossier non accessible en \u00e9criture";
            }
            uploads.add(new Upload(endpoint, email, parts, error == null));
            if (error != null) return json(400, uploadResult(1, error));
            store(f, file, user);
            return json(200, uploadResult(0, ""));
        }
        if (op.equals("api/alertrh") || op.equals("api/depotdoc") || op.startsWith("api/ndfandrkm/")) {
            int code = 0;
            String error = "";
            JsonObject storage = null;
            if (user == null) { code = 1; error = UNKNOWN_KEY; }
            else {
                int id = parseInt(probe.field("storageId"));
                if (user.has("storages")) for (JsonElement e : user.getAsJsonArray("storages"))
                    if (e.getAsJsonObject().get("id").getAsInt() == id) storage = e.getAsJsonObject();
                if (storage == null) { code = 2; error = "Espace de stockage inconnu"; }
                else if (file == null) { code = 3; error = "Fichier manquant"; }
            }
            uploads.add(new Upload(endpoint, email, parts, code == 0));
            if (code == 0 && storage.has("folder") && folders.containsKey(storage.get("folder").getAsInt()))
                store(folders.get(storage.get("folder").getAsInt()), file, user);
            return json(200, uploadResult(code, error));
        }
        return json(404, message("Not found: " + endpoint));
    }

    private JsonObject uploadResult(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("CodeError", code);
        o.addProperty("Message", message);
        o.addProperty("Success", code == 0);
        o.addProperty("StorageLimitReached", false);
        return o;
    }

    /** Puts the file into the folder (replacing one of the same name) and into the activity feed
     *  of every user who sees that folder. */
    private void store(Folder f, Part file, JsonObject author) {
        String name = file.fileName.isEmpty() ? "document" : file.fileName;
        StoredFile existing = null;
        for (StoredFile sf : f.files) if (sf.name.equals(name)) existing = sf;
        String ct = file.contentType == null || file.contentType.startsWith("application/octet-stream") ? contentType(name) : file.contentType;
        if (existing != null) { existing.bytes = file.bytes; existing.contentType = ct; }
        else f.files.add(new StoredFile(name, file.bytes, ct));

        JsonObject a = new JsonObject();
        a.addProperty("date", new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.FRANCE).format(new Date()));
        a.addProperty("action", existing != null ? "FileModified" : "FileUploaded");
        a.addProperty("elementTitle", name);
        a.addProperty("elementURL", "files/" + f.id + "/" + encode(name));
        a.addProperty("customerFolder", customerFolder(f));
        a.addProperty("author", (str(author, "firstname") + " " + str(author, "lastname")).trim());
        a.addProperty("message", "");
        // authorType 1 = the firm, 2 = a customer (ActivityAdapter shows 1 with the firm's icons).
        a.addProperty("authorType", "provider".equals(str(author, "role")) ? 1 : 2);
        for (Map.Entry<String, JsonObject> u : users.entrySet())
            if (within(f, folders.get(u.getValue().get("rootFolder").getAsInt()))) activities.get(u.getKey()).add(0, a);
    }

    static List<Part> parseMultipart(String contentType, byte[] body) {
        List<Part> parts = new ArrayList<Part>();
        Matcher bm = Pattern.compile("boundary=(\"([^\"]+)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType == null ? "" : contentType);
        if (!bm.find()) return parts;
        String boundary = bm.group(2) != null ? bm.group(2) : bm.group(1);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headersEnd < 0) break;
            String headers = new String(body, pos, headersEnd - pos, StandardCharsets.UTF_8);
            int start = headersEnd + 4;
            int end = indexOf(body, next, start);
            if (end < 0) break;
            byte[] content = new byte[end - start];
            System.arraycopy(body, start, content, 0, content.length);
            String name = null, fileName = null, type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase(Locale.ROOT);
                if (lower.startsWith("content-disposition:")) {
                    Matcher m = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"").matcher(line.substring(20));
                    if (m.find()) name = m.group(1);
                    m = Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
                    if (m.find()) fileName = m.group(1);
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(13).trim();
                }
            }
            if (name != null) parts.add(new Part(name, fileName, type, content));
            pos = end + 2;
        }
        return parts;
    }

    private Reply download(String rest) {
        int slash = rest.indexOf('/');
        Folder f = slash < 0 ? null : folders.get(parseInt(rest.substring(0, slash)));
        if (f != null) for (StoredFile sf : f.files)
            if (sf.name.equals(rest.substring(slash + 1))) return new Reply(200, sf.contentType, sf.bytes);
        return json(404, message("Fichier introuvable"));
    }

    // ------------------------------------------------------------------ outside services

    /** Directions-style reply (only routes[0].legs[0].distance.text is read by KMManager: "12.4 km",
     *  or "400 m" under a kilometre): great-circle distance between origin and destination times 1.2. */
    private Reply directions(String rest, Map<String, String> q) {
        // No API key is checked here, whereas the Google Directions service refuses a request
        // without a valid key with the status REQUEST_DENIED.
        if (!rest.equals("maps/api/directions/json")) return json(404, message("Not found: " + rest));
        // Origin and destination are read only as "lat,lng" pairs; an address or place name, which
        // the Google service would geocode, gives NOT_FOUND in this stub.
        double[] o = latLng(q.get("origin")), d = latLng(q.get("destination"));
        JsonObject reply = new JsonObject();
        JsonArray routes = new JsonArray();
        if (o == null || d == null) {
            reply.addProperty("status", "NOT_FOUND");
        } else {
            double r = 6371008.8, p1 = Math.toRadians(o[0]), p2 = Math.toRadians(d[0]);
            double dp = p2 - p1, dl = Math.toRadians(d[1] - o[1]);
            double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
            long metres = Math.round(2 * r * Math.asin(Math.min(1, Math.sqrt(h))) * 1.2);
            long seconds = Math.round(metres / (50000.0 / 3600));   // 50 km/h on average
            JsonObject distance = new JsonObject();
            distance.addProperty("text", metres < 1000 ? metres + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0));
            distance.addProperty("value", metres);
            JsonObject duration = new JsonObject();
            duration.addProperty("text", Math.max(1, Math.round(seconds / 60.0)) + " mins");
            duration.addProperty("value", seconds);
            JsonObject leg = new JsonObject();
            leg.add("distance", distance);
            leg.add("duration", duration);
            leg.addProperty("start_address", q.get("origin"));
            leg.addProperty("end_address", q.get("destination"));
            leg.add("start_location", location(o));
            leg.add("end_location", location(d));
            // Steps are always empty and no overview polyline is given, unlike the Google service,
            // which describes the route turn by turn.
            leg.add("steps", new JsonArray());
            JsonObject route = new JsonObject();
            route.addProperty("summary", "");
            JsonArray legs = new JsonArray();
            legs.add(leg);
            route.add("legs", legs);
            routes.add(route);
            reply.addProperty("status", "OK");
        }
        reply.add("routes", routes);
        return json(200, reply);
    }

    private static double[] latLng(String s) {
        if (s == null) return null;
        String[] p = s.split(",");
        try {
            return p.length == 2 ? new double[] {Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())} : null;
        } catch (NumberFormatException e) { return null; }
    }

    private static JsonObject location(double[] ll) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", ll[0]);
        o.addProperty("lng", ll[1]);
        return o;
    }

    /** MEG sign-on. Activity_Login_SSO reads the reply body as the URL its WebView opens, so the
     *  sign-on answers with that URL as plain text (the signed-in home page, or the login page for
     *  an unknown token); both pages are served here too. */
    private Reply meg(String rest, Map<String, String> q) {
        if (rest.equals("cas/meg/oauthSignOn")) {
            String token = q.get("session_token");
            String target = token != null && ssoTokens.containsKey(token)
                    ? base + "meg/home?session_token=" + encode(token)
                    : base + "meg/login?error=invalid_session_token";
            return new Reply(200, "text/plain; charset=utf-8", target.getBytes(StandardCharsets.UTF_8));
        }
        if (rest.equals("home") || rest.equals("login")) {
            String who = rest.equals("home") ? ssoTokens.get(q.get("session_token")) : null;
            String html = "<html><body><h1>Mon expert en gestion</h1><p>"
                    + (who != null ? "Connect\u00e9 : " + who : "Connexion requise") + "</p></body></html>";
            return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
        return json(404, message("Not found: " + rest));
    }

    // ------------------------------------------------------------------ helpers

    private Reply json(int status, JsonElement e) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private boolean isFirm(String providerId) { return parseInt(providerId) == firmId; }

    private static int count(Map<String, String> q) {
        int n = parseInt(q.get("count"));
        return n < 0 ? Integer.MAX_VALUE : n;
    }

    private static int parseInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return -1; }
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    /** A URL from the data: one without a scheme is taken relative to this server. */
    private String url(String u) {
        return u == null || u.isEmpty() || u.contains("://") ? u : base + u;
    }

    private String fileUrl(Folder f, String name) { return base + "files/" + f.id + "/" + encode(name); }

    private static String encode(String s) {
        try { return URLEncoder.encode(s, "UTF-8").replace("+", "%20"); } catch (IOException e) { throw new IllegalStateException(e); }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            q.put(k.toLowerCase(Locale.ROOT), v);   // the app spells keys variously (userKey/userkey, folderId/folderID)
        }
        return q;
    }

    /** A JSON body. Volley sends UTF-8 with a charset; WebService's StringEntity sends ISO-8859-1
     *  bytes labelled plain "application/json", so without a charset UTF-8 is tried first. */
    private static JsonObject parseJson(String contentType, byte[] body) throws IOException {
        String text;
        Matcher m = Pattern.compile("charset=\"?([^;\"\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType == null ? "" : contentType);
        if (m.find()) {
            text = new String(body, Charset.forName(m.group(1)));
        } else {
            try {
                text = StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(body)).toString();
            } catch (CharacterCodingException e) {
                text = new String(body, StandardCharsets.ISO_8859_1);
            }
        }
        JsonElement e = JsonParser.parseString(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String md5Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".xls")) return "application/vnd.ms-excel";
        if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
