// Stands in for the conference's server: the mobile API the app calls, with its state in memory.
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Loads a JSON file (first argument) into memory, seeds passwords, emails, registrations and the
 * next question and approval numbers from it, then serves HTTPS on port 443 with the PKCS12 key
 * store and password named by the other two arguments. Every request goes through the synchronized
 * handle, so requests run one at a time. handle merges query and form-body parameters, with the
 * body winning on a duplicate key, and dispatches on the path. An unknown path gets 404 and a
 * RuntimeException gets 400 with its text. All state stays in static fields and is gone when the
 * process ends.
 */
public class ConferenceServer {
    /** file name -> reply key, server table */
    static final String[][] TABLE_ROUTES = {{"getDay.php", "day", "prog_day"}, {"getHall.php", "hall", "prog_hall"},
            {"getDayHall.php", "day_hall", "prog_day_hall"}, {"getSection.php", "session", "prog_session"},
            {"getPresentation.php", "presentation", "prog_presentation"}, {"getParticipant.php", "participant", "participant"},
            {"getInstitution.php", "institution", "institution"},
            {"getPresentationParticipant.php", "presentation_participant", "prog_presentation_participant"},
            {"getSessionParticipant.php", "session_participant", "prog_session_participant"},
            {"getParticipantInstitution.php", "participant_institution", "participant_institution"},
            {"getPostersSection.php", "poster_topic", "poster_topic"},
            {"getPosterParticipant.php", "poster_participant", "poster_poster_participant"}};

    static JsonObject data, versions, tables;
    static final Map<String, String> passwords = new HashMap<>(), emails = new HashMap<>();
    static final Set<String> tokens = new LinkedHashSet<>();
    static final Map<String, String[]> pins = new HashMap<>();                    // user -> {pin, email}
    static final Map<String, JsonObject> registrations = new LinkedHashMap<>();  // by email
    static final Map<String, Set<String>> answers = new HashMap<>();             // "kind|question|who"
    static final Map<String, Boolean> likeVotes = new HashMap<>();               // "question|who" -> like
    static final SecureRandom random = new SecureRandom();
    static int nextUser = 1000, nextQuestion, nextApproved;

    public static void main(String[] args) throws Exception {
        data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(args[0])), UTF_8)).getAsJsonObject();
        versions = data.getAsJsonObject("versions");
        tables = data.getAsJsonObject("tables");
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            if (a.has("email")) emails.put(s(a, "id"), s(a, "email"));
            if (a.has("password")) passwords.put(s(a, "id"), s(a, "password"));
        }
        for (JsonElement e : data.getAsJsonArray("registrations"))
            registrations.put(s(e.getAsJsonObject(), "email"), e.getAsJsonObject());
        for (JsonObject q : groupQuestions()) {
            nextQuestion = Math.max(nextQuestion, q.get("id").getAsInt() + 1);
            nextApproved = Math.max(nextApproved, q.get("approved").getAsInt() + 1);
        }

        char[] password = args[2].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ConferenceServer::handle);
        https.start();
        System.out.println("stand-in ready");
    }

    static synchronized void handle(HttpExchange x) throws IOException {
        int code = 200;
        JsonElement reply;
        try {
            Map<String, String> p = new HashMap<>();
            parse(x.getRequestURI().getRawQuery(), p);
            parse(new String(x.getRequestBody().readAllBytes(), UTF_8), p);
            reply = route(x.getRequestURI().getPath(), p);
            if (reply == null) {
                code = 404;
                reply = obj("error", "no such route");
            } else if (reply.isJsonArray() && x.getRequestHeaders().getFirst("Host").startsWith("www.conference-api.")) {
                // the API host (Communicator's) answers the voting list as an object
                reply = obj("voting", reply);
            }
        } catch (RuntimeException e) {
            code = 400;
            reply = obj("error", String.valueOf(e));
        }
        byte[] body = reply.toString().getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        x.sendResponseHeaders(code, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    static void parse(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF_8));
        }
    }

    static JsonElement route(String path, Map<String, String> p) {
        String user = p.getOrDefault("user_id", "");
        JsonObject r;
        switch (path) {
            case "/mobile/api_v2/tables.php": {
                String posted = p.get("versions");
                JsonObject known = posted == null || posted.isEmpty() ? new JsonObject() : JsonParser.parseString(posted).getAsJsonObject();
                r = obj("update", false);
                r.add("versions", versions.deepCopy());
                for (String table : versions.keySet()) {
                    JsonElement v = known.get(table);
                    if (v == null || v.isJsonNull() || !v.getAsString().equals(versions.get(table).getAsString())) {
                        r.addProperty("update", true);
                        r.add(table, rows(table).deepCopy());
                    }
                }
                return r;
            }
            case "/mobile/api/appRegistration.php":
                tokens.add(p.get("token"));
                return obj("id", nextUser++);
            case "/mobile/api_v2/registration.php":
                if (!"updateToken".equals(p.get("action"))) throw new IllegalArgumentException("action");
                tokens.remove(p.get("old"));
                tokens.add(p.get("token"));
                return obj("success", 1);
            case "/mobile/api/registration.php":
                return registration(user, p);
            case "/mobile/api/networking.php": {
                if (!access(p)) return obj("access", false);
                JsonArray list = new JsonArray();
                for (JsonObject reg : registrations.values())
                    list.add(pick(reg, "firstname", "surname", "company", "country", "email"));
                r = obj("access", true);
                r.add("participants", list);
                return r;
            }
            case "/mobile/api/sendRegistration.php": {
                String email = p.get("email");
                if (email == null || email.isEmpty()) throw new IllegalArgumentException("email");
                r = new JsonObject();
                for (String k : new String[]{"email", "firstname", "surname", "country", "company", "phone"})
                    r.addProperty(k, p.getOrDefault(k.equals("surname") ? "lastname" : k, ""));
                registrations.put(email, r);
                return obj("success", 1);
            }
            case "/mobile/api/getQuestionsGroup.php":
                return obj("question", list(data.getAsJsonArray("question_groups"), "id", "name", "type"));
            case "/mobile/api/getQuestions.php": {
                JsonObject group = find(data.getAsJsonArray("question_groups"), p.get("id"));
                List<JsonObject> qs = objects(group.getAsJsonArray("questions"));
                String key = "likes".equals(p.get("sorting")) ? "likes" : "approved";
                qs.sort(Comparator.comparingInt((JsonObject q) -> -q.get(key).getAsInt())
                        .thenComparingInt(q -> -q.get("approved").getAsInt()));
                JsonArray out = new JsonArray();
                for (JsonObject q : qs) out.add(pick(q, "id", "original", "likes", "dislikes"));
                r = obj("questions", out);
                r.add("likes", group.get("likes"));
                r.add("playing", group.get("playing"));
                return r;
            }
            case "/mobile/api/manageQuestion.php": {
                JsonObject q = obj("id", nextQuestion++);
                q.addProperty("original", p.getOrDefault("question", ""));
                q.addProperty("likes", 0);
                q.addProperty("dislikes", 0);
                q.addProperty("approved", nextApproved++);
                q.addProperty("id_participant", p.get("id_participant"));
                find(data.getAsJsonArray("question_groups"), p.get("id")).getAsJsonArray("questions").add(q);
                return obj("success", 1);
            }
            case "/mobile/api/getQuestion.php":
                return pick(find(groupQuestions(), p.get("id")), "id", "original", "likes", "dislikes");
            case "/mobile/api/likeQuestion.php": {
                JsonObject q = find(groupQuestions(), p.get("id"));
                boolean like = "1".equals(p.get("like"));
                Boolean before = likeVotes.put(p.get("id") + "|" + p.get("id_participant"), like);
                if (before != null) add(q, before ? "likes" : "dislikes", -1);
                add(q, like ? "likes" : "dislikes", 1);
                return pick(q, "id", "original", "likes", "dislikes");
            }
            case "/mobile/api/getSurvey.php":
                return obj("survey", list(data.getAsJsonArray("surveys"), "id", "name", "type"));
            case "/mobile/api/getSelectedSurvey.php": {
                JsonArray out = new JsonArray();
                for (JsonObject q : objects(find(data.getAsJsonArray("surveys"), p.get("id_survey")).getAsJsonArray("questions"))) {
                    JsonObject o = pick(q, "id", "question", "maximum", "options");
                    o.add("answers", strings(answers("s", s(q, "id"), p.get("email"))));
                    out.add(o);
                }
                return obj("questions", out);
            }
            case "/mobile/api/sendSurveyAnswer.php": {
                find(children("surveys"), p.get("id_question"));
                Set<String> mine = answers("s", p.get("id_question"), p.get("email"));
                if ("true".equals(p.get("delete"))) mine.remove(p.get("answer"));
                else mine.add(p.getOrDefault("answer", ""));
                return obj("success", 1);
            }
            case "/mobile/api/voting.php": {
                JsonArray out = new JsonArray();
                for (JsonObject v : objects(data.getAsJsonArray("votings"))) out.add(pick(v, "id", "hall", "anonymous", "ssid"));
                return out;
            }
            case "/mobile/api/getVoteOptions.php": {
                JsonObject q = current(p.getOrDefault("id_vote", p.get("idvote")));
                r = obj("playing", q == null ? 0 : 1);
                r.addProperty("question", q == null ? "" : s(q, "id"));
                r.addProperty("maximum", q == null ? 0 : q.get("maximum").getAsInt());
                r.add("options", q == null ? new JsonArray() : q.get("options").deepCopy());
                r.add("answers", strings(q == null ? List.of() : answers("v", s(q, "id"), voter(p))));
                return r;
            }
            case "/mobile/api/sendAnswer.php": {
                String id = p.get("id_question");
                if (id == null) {
                    JsonObject q = current(p.get("idvote"));
                    if (q == null) throw new IllegalArgumentException("nothing playing");
                    id = s(q, "id");
                }
                find(children("votings"), id);
                Set<String> mine = answers("v", id, voter(p));
                if ("true".equals(p.get("delete"))) mine.clear();
                else if (p.containsKey("deleteAnswer")) mine.remove(p.get("answer"));
                else mine.add(p.getOrDefault("answer", ""));
                return obj("success", 1);
            }
            case "/mobile/api/version.php":
                return obj("versions", versions.deepCopy());
            case "/mobile/api/getPostersNew.php":
                return "getAll".equals(p.get("tag")) ? obj("posters", posters()) : obj("poster", rows("poster").deepCopy());
            case "/mobile/api/justTry.php":
                return obj("success", 1);
        }
        for (String[] t : TABLE_ROUTES)
            if (path.equals("/mobile/api/" + t[0])) return obj(t[1], rows(t[2]).deepCopy());
        return null;
    }

    static JsonObject registration(String user, Map<String, String> p) {
        if ("registrationClick".equals(p.get("getData"))) {
            boolean speaker = false;
            for (JsonObject row : objects(rows("prog_presentation_participant")))
                speaker |= s(row, "id_participant").equals(user) && row.get("status").getAsInt() == 0;
            JsonObject reg = registrations.get(emails.get(user));
            JsonObject r = obj("access", access(p));
            r.addProperty("participation", speaker ? "active" : reg != null ? "passive" : "other");
            if (!speaker && reg != null) r.add("data", reg.deepCopy());
            return r;
        }
        if ("sendPin".equals(p.get("action"))) {
            String email = p.get("email");
            if (email == null || email.isEmpty()) email = emails.get(user);
            if (email == null) return obj("sent", false);
            String pin = String.format("%04d", random.nextInt(10000));
            pins.put(user, new String[]{pin, email});
            System.out.println("MAIL to " + email + ": PIN " + pin);
            return obj("sent", true);
        }
        if ("checkPin".equals(p.get("action"))) {
            String[] sent = pins.get(user);
            if (sent == null || !sent[0].equals(p.get("pin"))) return obj("access", false);
            pins.remove(user);
            String password = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            passwords.put(user, password);
            emails.put(user, sent[1]);
            JsonObject r = obj("access", true);
            r.addProperty("password", password);
            return r;
        }
        throw new IllegalArgumentException("action");
    }

    static boolean access(Map<String, String> p) {
        return p.getOrDefault("user_password", "").equals(passwords.getOrDefault(p.getOrDefault("user_id", ""), ""));
    }

    static String voter(Map<String, String> p) {
        return p.getOrDefault("id_participant", p.get("email"));
    }

    /** The vote's question that is playing now, or null. */
    static JsonObject current(String vote) {
        for (JsonObject q : objects(find(data.getAsJsonArray("votings"), vote).getAsJsonArray("questions")))
            if (q.get("playing").getAsInt() == 1) return q;
        return null;
    }

    static JsonArray posters() {
        JsonArray out = new JsonArray();
        for (JsonObject poster : objects(rows("poster"))) {
            List<String> authors = new ArrayList<>();
            for (JsonObject pp : objects(rows("poster_poster_participant")))
                if (s(pp, "id_poster").equals(s(poster, "id"))) {
                    JsonObject who = find(rows("participant"), s(pp, "id_participant"));
                    authors.add(s(who, "firstname") + " " + s(who, "surname"));
                }
            JsonObject o = pick(poster, "id", "name");
            o.addProperty("topic", s(find(rows("poster_topic"), s(poster, "id_topic")), "name"));
            o.addProperty("authors", String.join(", ", authors));
            out.add(o);
        }
        return out;
    }

    static Set<String> answers(String kind, String question, String who) {
        return answers.computeIfAbsent(kind + "|" + question + "|" + who, k -> new LinkedHashSet<>());
    }

    static List<JsonObject> groupQuestions() {
        return objects(children("question_groups"));
    }

    /** All "questions" of the live part's entries. */
    static JsonArray children(String part) {
        JsonArray all = new JsonArray();
        for (JsonObject o : objects(data.getAsJsonArray(part))) all.addAll(o.getAsJsonArray("questions"));
        return all;
    }

    static JsonArray rows(String table) {
        return tables.getAsJsonArray(table);
    }

    static JsonObject find(Iterable<? extends JsonElement> in, String id) {
        for (JsonElement e : in)
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        throw new IllegalArgumentException("unknown id " + id);
    }

    static List<JsonObject> objects(JsonArray a) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : a) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonArray list(JsonArray a, String... keys) {
        JsonArray out = new JsonArray();
        for (JsonObject o : objects(a)) out.add(pick(o, keys));
        return out;
    }

    static JsonObject pick(JsonObject o, String... keys) {
        JsonObject out = new JsonObject();
        for (String k : keys) out.add(k, o.get(k).deepCopy());
        return out;
    }

    static JsonArray strings(Collection<String> values) {
        JsonArray out = new JsonArray();
        values.forEach(out::add);
        return out;
    }

    static void add(JsonObject o, String key, int by) {
        o.addProperty(key, o.get(key).getAsInt() + by);
    }

    static String s(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    static JsonObject obj(String key, Object value) {
        JsonObject o = new JsonObject();
        if (value instanceof JsonElement) o.add(key, (JsonElement) value);
        else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
        return o;
    }
}
