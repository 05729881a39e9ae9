/*
 * Stand-in for the app's backend, for runs and tests on this machine: the REST service
 * (services/apexrest/hsemobilews/) and the OAuth password-grant token endpoint in front of it
 * (services/oauth2/token), a plain sign-in stand-in. It keeps its state in memory, seeded from
 * stubs/backend.json, and answers each call from that state and the request.
 *
 * Run by hand: mvn -q test-compile exec:java -Dexec.mainClass=backend.BackendStub
 *              -Dexec.classpathScope=test -Dhse.stubPort=8089
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class BackendStub {

    public static final String API_PATH = "/services/apexrest/hsemobilews/";
    public static final String TOKEN_PATH = "/services/oauth2/";
    static final long TOKEN_LIFETIME_MS = 2 * 60 * 60 * 1000;
    /**
     * The app's password key and IV (Utils.getEncryptedPwd): passwords arrive AES/CBC encrypted.
     */
    static final String PWD_KEY = "hse-officer-pwd";

    final HttpServer server;
    /**
     * Everything the backend knows, as loaded from the seed file and changed by the calls.
     */
    public JsonObject state;
    final Map<String, Long> tokens = new ConcurrentHashMap<>();
    int nextId = 1;

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(Integer.getInteger("hse.stubPort", 8089));
        System.out.println("Backend stand-in on " + stub.baseUrl());
    }

    public static BackendStub start(int port) throws IOException {
        return new BackendStub(port);
    }

    BackendStub(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(TOKEN_PATH, this::token);
        server.createContext(API_PATH, this::api);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * Back to the seed data, with no token issued.
     */
    public synchronized void reset() throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(
                System.getProperty("hse.stubData", "stubs/backend.json"))), StandardCharsets.UTF_8)).getAsJsonObject();
        tokens.clear();
    }

    /**
     * Every token issued so far becomes invalid, as when its lifetime has passed.
     */
    public void expireTokens() {
        tokens.clear();
    }

    public JsonObject user(String userName) {
        for (JsonElement u : state.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("userName").getAsString().equalsIgnoreCase(userName.trim()))
                return u.getAsJsonObject();
        }
        return null;
    }

    // ---- HTTP ----

    void token(HttpExchange ex) throws IOException {
        // The standard OAuth password grant sends its parameters in the form-encoded request body,
        // and the server refuses the grant unless the username and password are valid. This stub
        // reads only the URL query and never looks at a username or password. It grants a token to
        // any POST that carries grant_type=password and a client_id, so wrong credentials are
        // caught only later, by each API call's own check.
        Map<String, String> query = query(ex);
        if (!"POST".equals(ex.getRequestMethod()) || !"password".equals(query.get("grant_type"))
                || isEmpty(query.get("client_id"))) {
            // For a grant type other than password, the standard error is unsupported_grant_type;
            // this stub answers invalid_client instead.
            send(ex, 400, obj("error", "invalid_client"));
            return;
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        JsonObject reply = obj("access_token", token);
        reply.addProperty("token_type", "Bearer");
        send(ex, 200, reply);
    }

    void api(HttpExchange ex) throws IOException {
        try {
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            Long expiry = auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null;
            if (expiry == null || expiry < System.currentTimeMillis()) {
                JsonObject reply = obj("errorCode", "INVALID_SESSION_ID");
                reply.addProperty("message", "Session expired or invalid");
                send(ex, 401, reply);
                return;
            }
            String path = ex.getRequestURI().getPath().substring(API_PATH.length());
            if (path.equals("UserVerification") && "GET".equals(ex.getRequestMethod())) {
                send(ex, 200, verify(query(ex)));
            } else if (path.isEmpty() && "POST".equals(ex.getRequestMethod())) {
                JsonObject params = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("params");
                send(ex, 200, call(params));
            } else {
                send(ex, 404, error(404, "No such resource"));
            }
        } catch (RuntimeException e) {
            send(ex, 200, error(400, "Bad request: " + e));
        }
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static void send(HttpExchange ex, int status, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- calls ----

    JsonObject verify(Map<String, String> query) {
        JsonObject user = signedIn(query.get("username"), query.get("password"));
        if (user == null)
            return error(105, "Invalid user credentials");
        JsonObject reply = ok("User verified");
        reply.add("data", obj("Name", user.get("fullname").getAsString()));
        return reply;
    }

    synchronized JsonObject call(JsonObject params) {
        String method = params.get("methodName").getAsString();
        JsonObject data = params.has("data") ? params.getAsJsonObject("data") : new JsonObject();
        if (method.equals("forgotPassword"))
            return forgotPassword(data);
        if (method.equals("resetPassword"))
            return resetPassword(data);
        JsonObject user = signedIn(str(params, "userName"), str(params, "password"));
        if (user == null)
            return error(105, "Invalid user credentials");
        switch (method) {
            case "fetchPlots":
                return fetchPlots(user);
            case "fetchFieldValues":
                return withData(state.getAsJsonObject("fieldValues"));
            case "createplotreport":
                return createReport(user, data);
            case "closePlotReport":
                return closeReport(user, data);
            case "fetchOpenReports":
                return fetchOpenReports(user);
            case "fetchStaticContent":
                return withData(state.getAsJsonObject("staticContent"));
            case "fetchAcknowledgmentPDF":
                return withData(obj("URL", state.get("acknowledgmentPdf").getAsString()));
            case "fetchRegulationsPDF":
                return withData(state.getAsJsonArray("regulationPdfs"));
            case "fetchNotifications":
                return withData(state.getAsJsonArray("notifications"));
            case "fetchEvents":
                return fetchEvents();
            case "fetchPendingMonths":
                return fetchPendingMonths(user);
            case "fetchQuestions":
                return withData(state.getAsJsonObject("questions"));
            case "createMPR":
                return createMonthlyReport(user, data);
            case "fetchProfileInfo":
                return fetchProfile(user);
            case "updateProfilePicture":
                return updateProfilePicture(user, data);
            case "createTraining":
                return createTraining(user, data);
            default:
                return error(400, "Unknown method " + method);
        }
    }

    JsonObject forgotPassword(JsonObject data) {
        JsonObject user = user(str(data, "userName"));
        if (user == null)
            return error(404, "No user with this e-mail address");
        state.getAsJsonArray("resetLinksSent").add(user.get("userName").getAsString());
        return ok("A reset link was sent to " + user.get("userName").getAsString());
    }

    JsonObject resetPassword(JsonObject data) {
        JsonObject user = signedIn(str(data, "userName"), str(data, "oldPassword"));
        String newPassword = decrypt(str(data, "newPassword"));
        if (user == null || isEmpty(newPassword))
            return error(105, "Invalid user credentials");
        user.addProperty("password", newPassword);
        return ok("Password changed");
    }

    JsonObject fetchPlots(JsonObject user) {
        JsonArray list = new JsonArray();
        for (JsonElement id : user.getAsJsonArray("plots")) {
            JsonObject plot = new JsonObject();
            plot.addProperty("wsSOPName", id.getAsString());
            plot.addProperty("wsplotname", plotName(id.getAsString()));
            list.add(plot);
        }
        return withData(obj("wsmultiplePlotDetailslist", list));
    }

    JsonObject createReport(JsonObject user, JsonObject data) {
        for (String field : new String[]{"Title", "SafetyOfficerPlot", "Type", "Category", "Status", "SubmissionDate"}) {
            if (isEmpty(str(data, field)))
                return error(400, field + " is required");
        }
        String plotId = str(data, "SafetyOfficerPlot");
        if (!contains(user.getAsJsonArray("plots"), plotId))
            return error(404, "Plot " + plotId + " is not yours");
        JsonObject report = new JsonObject();
        String id = "RPT-" + nextId++;
        report.addProperty("Id", id);
        report.addProperty("owner", user.get("userName").getAsString());
        report.addProperty("Title", str(data, "Title"));
        report.addProperty("type", str(data, "Type"));
        report.addProperty("category", str(data, "Category"));
        report.addProperty("building", str(data, "Building"));
        report.addProperty("textreport", str(data, "TextReport"));
        report.addProperty("status", str(data, "Status"));
        report.addProperty("submissionDate", reformat(str(data, "SubmissionDate")));
        report.addProperty("plot", plotId);
        report.addProperty("safetyofficerplot", plotName(plotId));
        report.addProperty("locationlatitude", number(str(data, "LocationLatitude")));
        report.addProperty("locationlongitude", number(str(data, "LocationLongitude")));
        report.add("images", images(data.getAsJsonArray("EncodedImages")));
        report.addProperty("description", str(data, "description"));
        report.add("closureImages", images(data.getAsJsonArray("ClosureEncodedImages")));
        report.addProperty("closureDate", str(data, "ClosureDate"));
        state.getAsJsonArray("reports").add(report);
        user.addProperty("lastreportsubmitted", report.get("submissionDate").getAsString());
        JsonObject reply = ok(null);
        reply.addProperty("uniqueId", id);
        return reply;
    }

    JsonObject closeReport(JsonObject user, JsonObject data) {
        JsonObject report = report(user, str(data, "sfid"));
        if (report == null || "Closed".equals(report.get("status").getAsString()))
            return error(404, "No open report " + str(data, "sfid"));
        report.addProperty("status", "Closed");
        report.addProperty("description", str(data, "description"));
        report.add("closureImages", images(data.getAsJsonArray("EncodedImages")));
        report.addProperty("closureDate", str(data, "ClosureDate"));
        JsonObject reply = ok(null);
        reply.add("data", obj("sfid", report.get("Id").getAsString()));
        return reply;
    }

    JsonObject fetchOpenReports(JsonObject user) {
        JsonArray open = new JsonArray();
        for (JsonElement e : state.getAsJsonArray("reports")) {
            JsonObject report = e.getAsJsonObject();
            if (report.get("owner").getAsString().equals(user.get("userName").getAsString())
                    && !"Closed".equals(report.get("status").getAsString()))
                open.add(report);
        }
        JsonObject reply = withData(open);
        if (open.size() == 0)
            reply.addProperty("message", "No open reports");
        return reply;
    }

    JsonObject fetchEvents() {
        JsonArray events = new JsonArray();
        SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        for (JsonElement e : state.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            try {
                Date start = in.parse(event.get("StartDate").getAsString());
                event.addProperty("Month", new SimpleDateFormat("MMMM", Locale.US).format(start));
                event.addProperty("Year", new SimpleDateFormat("yyyy", Locale.US).format(start));
            } catch (ParseException ex) {
                throw new IllegalStateException(ex);
            }
            events.add(event);
        }
        return withData(events);
    }

    JsonObject fetchPendingMonths(JsonObject user) {
        JsonArray list = new JsonArray();
        JsonObject pending = state.getAsJsonObject("pendingMonths");
        for (JsonElement id : user.getAsJsonArray("plots")) {
            JsonArray months = pending.getAsJsonArray(id.getAsString());
            if (months == null || months.size() == 0)
                continue;
            JsonObject plot = new JsonObject();
            plot.addProperty("Plot", plotName(id.getAsString()));
            plot.addProperty("SafetyPlotOfficer", id.getAsString());
            plot.add("pendingMonths", months);
            list.add(plot);
        }
        if (list.size() == 0)
            return error(204, "No pending months available");
        return withData(list);
    }

    JsonObject createMonthlyReport(JsonObject user, JsonObject data) {
        String plotId = str(data, "SafetyOfficerPlot");
        JsonArray months = contains(user.getAsJsonArray("plots"), plotId)
                ? state.getAsJsonObject("pendingMonths").getAsJsonArray(plotId) : null;
        for (int i = 0; months != null && i < months.size(); i++) {
            JsonObject month = months.get(i).getAsJsonObject();
            if (month.get("month").getAsString().equals(str(data, "month"))
                    && month.get("year").getAsString().equals(str(data, "year"))) {
                months.remove(i);
                JsonObject mpr = data.deepCopy();
                String id = "MPR-" + nextId++;
                mpr.addProperty("sfid", id);
                mpr.addProperty("owner", user.get("userName").getAsString());
                state.getAsJsonArray("monthlyReports").add(mpr);
                JsonObject reply = ok(null);
                reply.add("data", obj("sfid", id));
                return reply;
            }
        }
        JsonObject reply = error(400, null);
        reply.addProperty("status", str(data, "month") + " " + str(data, "year") + " is not pending for this plot");
        return reply;
    }

    JsonObject fetchProfile(JsonObject user) {
        JsonObject profile = new JsonObject();
        for (String field : new String[]{"hseId", "fullname", "registrationExpDate", "lastreportsubmitted", "image"})
            profile.add(field, user.get(field));
        profile.add("dynamicFields", user.get("dynamicFields"));
        return withData(profile);
    }

    JsonObject updateProfilePicture(JsonObject user, JsonObject data) {
        String img = str(data, "img");
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(img == null ? "" : img);
        } catch (IllegalArgumentException e) {
            bytes = new byte[0];
        }
        if (!"png".equals(str(data, "format")) || bytes.length < 8 || bytes[1] != 'P' || bytes[2] != 'N' || bytes[3] != 'G') {
            JsonObject reply = error(400, null);
            reply.add("Data", obj("Name", "The picture must be a PNG image"));
            return reply;
        }
        user.addProperty("image", Base64.getEncoder().encodeToString(bytes));
        JsonObject reply = ok(null);
        reply.addProperty("data", "Profile photo updated successfully");
        return reply;
    }

    JsonObject createTraining(JsonObject user, JsonObject data) {
        for (String field : new String[]{"title", "trainingProvider", "startDate", "endDate", "courseDuration"}) {
            if (isEmpty(str(data, field))) {
                JsonObject reply = error(400, null);
                reply.add("Data", obj("Message", field + " is required"));
                return reply;
            }
        }
        JsonObject training = data.deepCopy();
        String id = "TRN-" + nextId++;
        training.addProperty("sfid", id);
        user.getAsJsonArray("trainings").add(training);
        return withData(obj("sfid", id));
    }

    // ---- state helpers ----

    JsonObject signedIn(String userName, String encryptedPassword) {
        JsonObject user = userName == null ? null : user(userName);
        String password = decrypt(encryptedPassword);
        return user != null && password != null && password.equals(user.get("password").getAsString()) ? user : null;
    }

    String plotName(String id) {
        for (JsonElement p : state.getAsJsonArray("plots")) {
            if (p.getAsJsonObject().get("id").getAsString().equals(id))
                return p.getAsJsonObject().get("name").getAsString();
        }
        return id;
    }

    JsonObject report(JsonObject user, String id) {
        for (JsonElement e : state.getAsJsonArray("reports")) {
            JsonObject report = e.getAsJsonObject();
            if (report.get("Id").getAsString().equals(id)
                    && report.get("owner").getAsString().equals(user.get("userName").getAsString()))
                return report;
        }
        return null;
    }

    static JsonArray images(JsonArray encoded) {
        JsonArray images = new JsonArray();
        for (int i = 0; encoded != null && i < encoded.size(); i++) {
            JsonObject image = encoded.get(i).getAsJsonObject();
            if (!isEmpty(str(image, "image")))
                images.add(obj("image", str(image, "image")));
        }
        return images;
    }

    /**
     * The app sends "dd/MM/yyyy HH:mm"; the backend answers "yyyy-MM-dd HH:mm:ss".
     */
    static String reformat(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                    .format(new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US).parse(date));
        } catch (ParseException e) {
            throw new IllegalArgumentException("SubmissionDate " + date);
        }
    }

    static double number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static String decrypt(String base64) {
        if (isEmpty(base64))
            return null;
        try {
            byte[] key = MessageDigest.getInstance("MD5").digest(PWD_KEY.getBytes(StandardCharsets.UTF_8));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value))
                return true;
        }
        return false;
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    static JsonObject obj(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return o;
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", 200);
        if (message != null)
            o.addProperty("message", message);
        return o;
    }

    static JsonObject withData(JsonElement data) {
        JsonObject o = ok(null);
        o.add("data", data.deepCopy());
        return o;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        if (message != null)
            o.addProperty("message", message);
        return o;
    }
}
