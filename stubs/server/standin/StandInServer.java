// Stand-in for the conference app's backend (its server cannot be had): a small working server on
// 127.0.0.1:1344, http and https, for every endpoint the app calls (those that carry one-time codes,
// the profile or the directory over https only), with the Places nearby search on https 443. It
// starts from the seed data in stubs/server/seed.json, keeps what the app sends in memory and
// computes every answer from that data. Where a real server would send an SMS it prints the text.
// Run it alone with the command the README gives; tests start it in-process.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    public static final int PORT = 1344;
    static final File SEED = new File("stubs/server/seed.json");
    static final File ROOT = new File("stubs/server");
    /** The endpoints that answer only over https. */
    static final List<String> SECURE = Arrays.asList("/user/check-otp", "/user/update", "/api/v1/e-directory/list");

    private static StandInServer instance;

    private final SecureRandom random = new SecureRandom();
    /** The data the server answers from: the seed, then what the app sent. */
    public JSONObject data;
    /** The one-time code each user id was last sent. */
    final Map<String, String> codes = new HashMap<String, String>();
    /** The last SMS text sent to each cell number. */
    final Map<String, String> sms = new HashMap<String, String>();
    /** The photos the app uploaded, by the path they are served at. */
    public final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
    private int nextId;

    public static synchronized StandInServer start() throws IOException {
        if (instance == null) {
            StandInServer server = new StandInServer();
            server.reset();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            http.createContext("/", server::handle);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(PlacesSearch.ssl()));
            https.createContext("/", server::handle);
            https.start();
            SharedPort.start(PORT, http.getAddress().getPort(), https.getAddress().getPort());
            PlacesSearch.start(server);
            instance = server;
        }
        return instance;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in server on http and https://127.0.0.1:" + PORT + " and https://127.0.0.1:443");
    }

    /** Forgets everything the app sent and goes back to the seed data. */
    public synchronized void reset() throws IOException {
        try {
            data = new JSONObject(new String(Files.readAllBytes(SEED.toPath()), StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IOException(e);
        }
        codes.clear();
        sms.clear();
        uploads.clear();
        nextId = 1000;
    }

    /** The last SMS text sent to a cell number, or null. */
    public synchronized String lastSms(String cell) {
        return sms.get(cell);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        if (SECURE.contains(path) && !(exchange instanceof HttpsExchange)) {
            send(exchange, 403, "text/plain", "Use https".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object answer;
        try {
            synchronized (this) {
                answer = route(path, exchange.getRequestMethod(), exchange.getRequestHeaders().getFirst("Content-Type"), body);
            }
        } catch (JSONException e) {
            answer = "{\"flag\":false,\"message\":\"Bad request.\"}";
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else if (answer instanceof byte[]) {
            send(exchange, 200, "application/octet-stream", (byte[]) answer);
        } else {
            send(exchange, 200, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    Object route(String path, String method, String contentType, byte[] body) throws JSONException, IOException {
        JSONObject req = method.equals("POST") && contentType != null && contentType.startsWith("application/json")
                ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
        switch (path) {
            case "/api/v1/check-cell-number":
                return checkCellNumber(req);
            case "/user/check-otp":
                return checkOtp(req);
            case "/api/v1/register":
                return register(req);
            case "/user/update":
                return updateUser(Multipart.parse(contentType, body));
            case "/user/member-request":
                return memberRequest(req);
            case "/dashboard/list":
                return ok("Attachments.", new JSONObject().put("attachments", data.getJSONArray("attachments")));
            case "/sync-data":
                return syncData(req);
            case "/events-by-users":
                return eventsByUser(req);
            case "/attend-event":
                return attendEvent(req);
            case "/event/rating-comment/add":
                return addRatingComment(req);
            case "/event/comment/list":
                return commentList(req);
            case "/admin/event/view/":
                return eventRating(req);
            case "/admin/speaker/list":
                return ok("Speakers.", ofConference(data.getJSONArray("speakers"), req.optString("conference_id")));
            case "/admin/community/list":
                return data.getJSONObject("conference").getString("id").equals(req.optString("conference_id"))
                        ? ok("Committee.", data.getJSONArray("community")) : fail("No such conference.");
            case "/api/v1/e-directory/list":
                return directory(req);
            case "/admin/que-ans/list":
                return data.getJSONObject("conference").getString("id").equals(req.optString("conference_id"))
                        ? ok("Quiz.", data.getJSONArray("queAns")) : fail("No such conference.");
            case "/question-answer-result":
                return quizResult(req);
            case "/admin/meal_new/list":
                return mealsByDate(req);
            case "/user-allocated-accommodation/list":
                return accommodation(req);
            case "/admin/product/list":
                return ok("Exhibitors.", ofConference(data.getJSONArray("exhibitors"), req.optString("conference_id")));
            case "/exhibitor-contact/send-mail":
                return exhibitorContact(req);
            case "/contact-us":
                return contactUs(req);
            default:
                if (path.startsWith("/attend-event-user-list/")) {
                    return attendingUsers(path.substring("/attend-event-user-list/".length()));
                }
                return file(path);
        }
    }

    // ---- sign-in

    private JSONObject checkCellNumber(JSONObject req) throws JSONException {
        JSONObject conference = conferenceByIdentifier(req.optString("identifier"));
        if (conference == null) {
            return fail("Unknown conference.");
        }
        JSONObject result = new JSONObject().put("conference", conference);
        JSONObject user = find(data.getJSONArray("users"), "cell", req.optString("cell"));
        if (user == null) {
            return ok("Cell number is not registered.", result).put("flag", false);
        }
        sendCode(user);
        return ok("One-time code sent.", result.put("id", user.getString("id")));
    }

    private JSONObject checkOtp(JSONObject req) throws JSONException {
        String userId = req.optString("user_id");
        JSONObject user = find(data.getJSONArray("users"), "id", userId);
        String code = codes.get(userId);
        if (user == null || code == null || !code.equals(req.optString("code"))) {
            return fail("Invalid OTP code. Please try again.");
        }
        codes.remove(userId);
        return ok("Verified.", user);
    }

    // ---- sync

    /** Everything that changed or was deleted after "last_sync" (milliseconds). */
    private JSONObject syncData(JSONObject req) throws JSONException {
        long lastSync = Long.parseLong(req.optString("last_sync", "0"));
        JSONObject result = new JSONObject();
        JSONObject conference = data.getJSONObject("conference");
        if (conference.getLong("updated_at") > lastSync) {
            result.put("conference", conference);
        }
        result.put("event", changedSince(data.getJSONArray("events"), lastSync));
        result.put("meal", changedSince(data.getJSONArray("meals"), lastSync));
        result.put("queAns", changedSince(data.getJSONArray("queAns"), lastSync));
        result.put("community", changedSince(data.getJSONArray("community"), lastSync));
        JSONObject deleted = new JSONObject();
        JSONObject allDeleted = data.getJSONObject("deleted");
        for (String kind : new String[] {"event", "meal", "queAns", "speaker", "community"}) {
            JSONArray ids = new JSONArray();
            JSONArray gone = allDeleted.getJSONArray(kind);
            for (int i = 0; i < gone.length(); i++) {
                if (gone.getJSONObject(i).getLong("deleted_at") > lastSync) {
                    ids.put(gone.getJSONObject(i).getString("id"));
                }
            }
            deleted.put(kind, ids);
        }
        return ok("Changes.", result.put("deleted", deleted));
    }

    private static JSONArray changedSince(JSONArray items, long lastSync) throws JSONException {
        JSONArray changed = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getLong("updated_at") > lastSync) {
                changed.put(items.getJSONObject(i));
            }
        }
        return changed;
    }

    // ---- agenda

    private JSONArray attending(String userId) throws JSONException {
        JSONObject attendance = data.getJSONObject("attendance");
        if (!attendance.has(userId)) {
            attendance.put(userId, new JSONArray());
        }
        return attendance.getJSONArray(userId);
    }

    private static int indexOf(JSONArray array, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            if (array.getString(i).equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /** The conference's events, each marked with whether this user attends it. */
    private JSONObject eventsByUser(JSONObject req) throws JSONException {
        JSONArray attends = attending(req.optString("user_id"));
        JSONArray events = new JSONArray();
        JSONArray all = data.getJSONArray("events");
        for (int i = 0; i < all.length(); i++) {
            JSONObject event = new JSONObject(all.getJSONObject(i).toString());
            if (event.getString("conference").equals(req.optString("conference_id"))) {
                events.put(event.put("is_attend", indexOf(attends, event.getString("id")) >= 0));
            }
        }
        return ok("Events.", events);
    }

    private JSONObject attendEvent(JSONObject req) throws JSONException {
        String eventId = req.optString("eventId");
        if (find(data.getJSONArray("events"), "id", eventId) == null) {
            return fail("No such event.");
        }
        JSONArray attends = attending(req.optString("user_id"));
        int at = indexOf(attends, eventId);
        if (req.optBoolean("willAttend") && at < 0) {
            attends.put(eventId);
        } else if (!req.optBoolean("willAttend") && at >= 0) {
            attends.remove(at);
        }
        return ok(req.optBoolean("willAttend") ? "Attending." : "Not attending.", new JSONObject());
    }

    private JSONObject attendingUsers(String eventId) throws JSONException {
        JSONArray people = new JSONArray();
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (indexOf(attending(user.getString("id")), eventId) >= 0) {
                people.put(publicUser(user));
            }
        }
        return ok("Attending users.", people);
    }

    private static JSONObject publicUser(JSONObject user) throws JSONException {
        return new JSONObject().put("id", user.getString("id")).put("name", user.optString("name"))
                .put("cell", user.optString("cell")).put("email", user.optString("email"))
                .put("image", user.optString("image"));
    }

    /** Keeps the user's rating of the event (a new one replaces the old) and the comment. */
    private JSONObject addRatingComment(JSONObject req) throws JSONException {
        String eventId = req.optString("event");
        String userId = req.optString("user");
        if (find(data.getJSONArray("events"), "id", eventId) == null || find(data.getJSONArray("users"), "id", userId) == null) {
            return fail("No such event or user.");
        }
        if (req.has("rating")) {
            int rating = req.getInt("rating");
            if (rating < 1 || rating > 5) {
                return fail("Rating must be from 1 to 5.");
            }
            JSONArray ratings = data.getJSONArray("ratings");
            for (int i = ratings.length() - 1; i >= 0; i--) {
                JSONObject old = ratings.getJSONObject(i);
                if (old.getString("event").equals(eventId) && old.getString("user").equals(userId)) {
                    ratings.remove(i);
                }
            }
            ratings.put(new JSONObject().put("event", eventId).put("user", userId).put("rating", rating));
        }
        if (req.has("comment")) {
            java.text.SimpleDateFormat iso = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", java.util.Locale.US);
            iso.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
            data.getJSONArray("comments").put(new JSONObject().put("event", eventId).put("user", userId)
                    .put("comment", req.getString("comment")).put("is_public", req.optBoolean("is_public"))
                    .put("createdAt", iso.format(new java.util.Date())));
        }
        return ok("Saved.", new JSONObject());
    }

    /** A page of the event's public comments, newest first, each with its author. */
    private JSONObject commentList(JSONObject req) throws JSONException {
        JSONArray shown = new JSONArray();
        JSONArray comments = data.getJSONArray("comments");
        for (int i = comments.length() - 1; i >= 0; i--) {
            JSONObject comment = comments.getJSONObject(i);
            if (comment.getString("event").equals(req.optString("event")) && comment.optBoolean("is_public")) {
                shown.put(comment);
            }
        }
        int limit = req.optInt("limit", 10);
        int from = (req.optInt("page", 1) - 1) * limit;
        JSONArray page = new JSONArray();
        for (int i = from; i < Math.min(from + limit, shown.length()); i++) {
            JSONObject comment = new JSONObject(shown.getJSONObject(i).toString());
            JSONObject user = find(data.getJSONArray("users"), "id", comment.getString("user"));
            // a comment whose writer is no longer a user comes without one
            page.put(comment.put("user", user == null ? null : publicUser(user)));
        }
        return ok("Comments.", new JSONObject().put("count", String.valueOf(shown.length())).put("comments", page));
    }

    /** The user's own rating of the event and the average of all its ratings. */
    private JSONObject eventRating(JSONObject req) throws JSONException {
        int mine = 0;
        int sum = 0;
        int count = 0;
        JSONArray ratings = data.getJSONArray("ratings");
        for (int i = 0; i < ratings.length(); i++) {
            JSONObject rating = ratings.getJSONObject(i);
            if (rating.getString("event").equals(req.optString("event_id"))) {
                sum += rating.getInt("rating");
                count++;
                if (rating.getString("user").equals(req.optString("user_id"))) {
                    mine = rating.getInt("rating");
                }
            }
        }
        String average = count == 0 ? "0" : String.format(java.util.Locale.US, "%.1f", (double) sum / count);
        return ok("Event.", new JSONObject().put("user_rating", String.valueOf(mine))
                .put("rating", new JSONObject().put("total", average).put("rating", average)));
    }

    // ---- people

    private static JSONArray ofConference(JSONArray items, String conferenceId) throws JSONException {
        JSONArray found = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            if (items.getJSONObject(i).getString("conference").equals(conferenceId)) {
                found.put(items.getJSONObject(i));
            }
        }
        return found;
    }

    /** The conference's delegates: every registered user, with the fields a directory shows. */
    private JSONObject directory(JSONObject req) throws JSONException {
        if (!data.getJSONObject("conference").getString("id").equals(req.optString("conference_id"))) {
            return fail("No such conference.");
        }
        JSONArray delegates = new JSONArray();
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            delegates.put(publicUser(user).put("cell2", user.optString("cell2")).put("education", user.optString("education")));
        }
        return ok("Delegates.", delegates);
    }

    // ---- quiz, meals, accommodation

    /** Scores the answers against the category's questions and keeps the result. */
    private JSONObject quizResult(JSONObject req) throws JSONException {
        JSONArray questions = null;
        JSONArray quiz = data.getJSONArray("queAns");
        for (int i = 0; i < quiz.length(); i++) {
            if (quiz.getJSONObject(i).getJSONObject("category").getString("id").equals(req.optString("category_id"))) {
                questions = quiz.getJSONObject(i).getJSONArray("questions");
            }
        }
        if (questions == null || find(data.getJSONArray("users"), "id", req.optString("user_id")) == null) {
            return fail("No such quiz or user.");
        }
        int right = 0;
        JSONArray answers = req.getJSONArray("answers");
        for (int i = 0; i < answers.length(); i++) {
            JSONObject question = find(questions, "id", answers.getJSONObject(i).optString("que"));
            if (question != null && question.getString("ans").equals(answers.getJSONObject(i).optString("ans"))) {
                right++;
            }
        }
        JSONObject result = new JSONObject().put("user", req.getString("user_id")).put("category", req.getString("category_id"))
                .put("right", right).put("total", questions.length());
        data.getJSONArray("quizResults").put(result);
        return ok("You answered " + right + " of " + questions.length() + " right.", result);
    }

    /** The conference's meals, one entry a day in date order, each with that day's meals. */
    private JSONObject mealsByDate(JSONObject req) throws JSONException {
        java.util.TreeMap<Long, JSONArray> days = new java.util.TreeMap<Long, JSONArray>();
        JSONArray meals = ofConference(data.getJSONArray("meals"), req.optString("conference_id"));
        for (int i = 0; i < meals.length(); i++) {
            long date = meals.getJSONObject(i).getLong("date");
            if (!days.containsKey(date)) {
                days.put(date, new JSONArray());
            }
            days.get(date).put(meals.getJSONObject(i));
        }
        JSONArray byDate = new JSONArray();
        for (java.util.Map.Entry<Long, JSONArray> day : days.entrySet()) {
            byDate.put(new JSONObject().put("date", day.getKey()).put("data", day.getValue()));
        }
        return ok("Meals.", byDate);
    }

    /** The user's allocated rooms, each with its hotel. */
    private JSONObject accommodation(JSONObject req) throws JSONException {
        JSONArray rooms = new JSONArray();
        JSONArray allocations = data.getJSONArray("allocations");
        for (int i = 0; i < allocations.length(); i++) {
            JSONObject allocation = allocations.getJSONObject(i);
            if (allocation.getString("user").equals(req.optString("user_id"))) {
                rooms.put(new JSONObject().put("room_no", allocation.getString("room_no"))
                        .put("accommodation", find(data.getJSONArray("hotels"), "id", allocation.getString("hotel"))));
            }
        }
        return ok("Accommodation.", rooms);
    }

    // ---- exhibitors, contact us

    /** Passes the user's contact details on to the exhibitor and keeps the request. */
    private JSONObject exhibitorContact(JSONObject req) throws JSONException {
        JSONObject user = find(data.getJSONArray("users"), "id", req.optString("user_id"));
        JSONObject exhibitor = find(data.getJSONArray("exhibitors"), "id", req.optString("product_id"));
        if (user == null || exhibitor == null) {
            return fail("No such user or exhibitor.");
        }
        data.getJSONArray("contactRequests").put(new JSONObject().put("user", user.getString("id"))
                .put("product", exhibitor.getString("id")).put("details", publicUser(user)));
        return ok("Your details were sent to " + exhibitor.getString("name") + ".", new JSONObject());
    }

    private JSONObject contactUs(JSONObject req) throws JSONException {
        if (req.optString("query").trim().isEmpty() || find(data.getJSONArray("users"), "id", req.optString("user_id")) == null) {
            return fail("A query and a known user are needed.");
        }
        data.getJSONArray("queries").put(new JSONObject().put("user", req.getString("user_id"))
                .put("conference", req.optString("conference_id")).put("query", req.getString("query")));
        return ok("Thank you for contacting us.", new JSONObject());
    }

    // ---- registration, profile, membership

    /** Registers a new cell number for the conference and sends it a one-time code. */
    private JSONObject register(JSONObject req) throws JSONException {
        if (conferenceByIdentifier(req.optString("identifier")) == null) {
            return fail("Unknown conference.");
        }
        String cell = req.optString("cell");
        if (req.optString("name").trim().isEmpty() || !cell.matches("\\d{10}")) {
            return fail("A name and a cell number of 10 digits are needed.");
        }
        if (find(data.getJSONArray("users"), "cell", cell) != null) {
            return fail("This cell number is already registered.");
        }
        JSONObject user = new JSONObject().put("id", newId()).put("name", req.getString("name").trim()).put("cell", cell)
                .put("cell2", req.optString("cell2")).put("email", req.optString("email")).put("education", "")
                .put("reg_id", "").put("is_member", false);
        data.getJSONArray("users").put(user);
        sendCode(user);
        return ok("Registered. One-time code sent.", user);
    }

    /** Stores the profile form's fields and, when a new one is sent, the photo, served back at its path. */
    private JSONObject updateUser(Map<String, Object> form) throws JSONException {
        JSONObject user = find(data.getJSONArray("users"), "id", String.valueOf(form.get("user_id")));
        String cell = String.valueOf(form.get("cell"));
        String name = String.valueOf(form.get("name")).trim();
        if (user == null || name.isEmpty() || !cell.matches("\\d{10}")) {
            return fail("A known user, a name and a cell number of 10 digits are needed.");
        }
        user.put("name", name).put("cell", cell);
        for (String field : new String[] {"cell2", "email", "reg_id"}) {
            if (form.containsKey(field)) {
                user.put(field, form.get(field));
            }
        }
        if (form.get("image") instanceof byte[] && "true".equals(form.get("new_image"))) {
            String path = "files/uploads/" + user.getString("id") + "-" + newId() + ".jpg";
            uploads.put("/" + path, (byte[]) form.get("image"));
            user.put("image", path);
        }
        return ok("Profile updated.", user);
    }

    /** Keeps the request to be a member and answers from the user's data whether it is one. */
    private JSONObject memberRequest(JSONObject req) throws JSONException {
        JSONObject user = find(data.getJSONArray("users"), "id", req.optString("user_id"));
        if (user == null) {
            return fail("Unknown user.");
        }
        boolean member = user.optBoolean("is_member");
        user.put("req_as_member", req.optBoolean("req_as_member"));
        if (member) {
            sendCode(user);
        }
        return ok(member ? "One-time code sent." : "Your request is sent to the organisers for approval.",
                new JSONObject().put("is_member", member).put("is_authenticated", member)
                        .put("req_as_member", user.getBoolean("req_as_member")));
    }

    void sendCode(JSONObject user) throws JSONException {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(user.getString("id"), code);
        String text = "Your one-time code for the conference app is " + code;
        sms.put(user.getString("cell"), text);
        System.out.println("SMS to " + user.getString("cell") + ": " + text);
    }

    // ---- data helpers

    JSONObject conferenceByIdentifier(String identifier) throws JSONException {
        JSONObject conference = data.getJSONObject("conference");
        return conference.getString("identifier").equals(identifier) ? conference : null;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    static JSONObject find(JSONArray array, String key, String value) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            if (item.optString(key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    static JSONObject ok(String message, Object result) throws JSONException {
        return new JSONObject().put("flag", true).put("message", message).put("data", result);
    }

    static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("flag", false).put("message", message);
    }

    private byte[] file(String path) throws IOException {
        if (uploads.containsKey(path)) {
            return uploads.get(path);
        }
        File file = new File(ROOT, path);
        if (!path.startsWith("/files/") || path.contains("..") || !file.isFile()) {
            return null;
        }
        return Files.readAllBytes(file.toPath());
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
