package com.alveren.habits.backend;

import static com.alveren.habits.backend.Records.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had: one server for all its hosts (mapped to 127.0.0.1 by
 * -Djdk.net.hosts.file), HTTPS on 127.0.0.1:443 and plain HTTP on 127.0.0.1:5000 (the report service). It keeps
 * users, their API keys and the records they post, and answers from them. Images (images.example) answer 404;
 * payments are recorded but never verified. Seed data (educator, cohorts, targets, insulin types, collection, lessons) comes
 * from stubs/backend/seed.json (system property backend.seed). Run main() to serve a run of the app.
 */
public class BackendStandIn {
    /** A user of the backend; tests read its fields. */
    public static final class Account {
        public final int id, profileId;
        public final String username, apiKey;
        public String email, password, firstName = "", lastName = "", cohort;
        final long joined = System.currentTimeMillis();
        long lastLogin = joined;
        final JsonObject profile = new JsonObject();
        final Set<String> paid = new HashSet<>();

        Account(int id, int profileId, String username, String email, String password, String cohort) {
            this.id = id;
            this.profileId = profileId;
            this.username = username;
            this.email = email;
            this.password = password;
            this.cohort = cohort;
            byte[] key = new byte[20];
            new SecureRandom().nextBytes(key);
            apiKey = String.format("%040x", new java.math.BigInteger(1, key));
        }

        public String uri() {
            return "/api/v1/user/" + id + "/";
        }
    }

    private record Reply(int status, String type, String body) {}

    /** Values read as floats (float_value) in the obs store; other concepts are int_value. */
    private static final Set<Integer> FLOAT_CONCEPTS = Set.of(2, 6, 7, 14, 16, 22, 25, 26, 28);
    private static final Pattern REST = Pattern.compile("(/api/v\\d+/([a-z_-]+)/)(\\d+)?/?");
    private final int httpsPort, reportPort;
    private final JsonObject seed;
    private final Records store = new Records();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> resetTokens = new HashMap<>();
    private final List<JsonObject> outbox = new ArrayList<>();
    /** Every request received, as "METHOD host/path?query". */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Account educator;
    private final long started = System.currentTimeMillis();
    private HttpServer https, reports;
    private ExecutorService pool;
    private int profileSeq;

    public BackendStandIn() throws IOException {
        this(443, 5000);
    }

    public BackendStandIn(int httpsPort, int reportPort) throws IOException {
        this.httpsPort = httpsPort;
        this.reportPort = reportPort;
        try (Reader r = Files.newBufferedReader(Path.of(System.getProperty("backend.seed", "stubs/backend/seed.json")))) {
            seed = JsonParser.parseReader(r).getAsJsonObject();
        }
        JsonObject e = seed.getAsJsonObject("educator");
        educator = newAccount(str(e, "username"), str(e, "email"), str(e, "password"), null);
        educator.firstName = str(e, "first_name");
        educator.lastName = str(e, "last_name");
    }

    public static void main(String[] args) throws Exception {
        new BackendStandIn().start();
        System.out.println("Backend stand-in: https://127.0.0.1:443, https://127.0.0.1:5000");
        Thread.currentThread().join();
    }

    public synchronized BackendStandIn start() throws Exception {
        InetAddress lo = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
        HttpsServer s = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
        s.setHttpsConfigurator(new HttpsConfigurator(tls()));
        https = s;
        HttpsServer r = HttpsServer.create(new InetSocketAddress(lo, reportPort), 0);
        r.setHttpsConfigurator(s.getHttpsConfigurator());
        reports = r;
        pool = Executors.newCachedThreadPool();
        for (HttpServer x : List.of(https, reports)) {
            x.createContext("/", this::exchange);
            x.setExecutor(pool);
            x.start();
        }
        return this;
    }

    public synchronized void stop() {
        https.stop(0);
        reports.stop(0);
        pool.shutdownNow();
    }

    private static SSLContext tls() throws Exception {
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("test.tls.keystore", "target/test-tls/server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        // Under Robolectric Conscrypt is provider #1 and the JDK's SunJSSE then fails, so the server uses Conscrypt too.
        SSLContext ssl = Security.getProvider("Conscrypt") != null
                ? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    // ---- test helpers ----

    /** A user as sign-up makes it, with optional profile fields as update-profile takes them (age, height, weight...). */
    public synchronized Account createUser(String email, String password, JsonObject profile) {
        Account a = newAccount(email.trim().toLowerCase(Locale.US), email.trim(), password, str(cohort(null), "name"));
        if (profile != null) update(a, profile);
        return a;
    }

    public synchronized Account user(String nameOrEmail) {
        return find(nameOrEmail);
    }

    /** The records a user holds in a resource (obs, foodinfo, message, medication-reminder...), as GETs return them. */
    public synchronized List<JsonObject> records(String user, String resource) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : store.of(find(user).id, resource)) out.add(Records.render(resource, r));
        return out;
    }

    /** Stores a record for a user as if the user had posted it (e.g. data made on another device). */
    public synchronized JsonObject add(String user, String resource, JsonObject record) {
        Account a = find(user);
        return Records.render(resource, store.upsert(a.id, a.uri(), resource, "/api/v1/" + resource + "/", record, true));
    }

    /** A message from the user's educator to the user. */
    public synchronized JsonObject coachMessage(String user, String body) {
        JsonObject m = new JsonObject();
        m.addProperty("body", body);
        m.addProperty("sender", educator.uri());
        m.addProperty("recipient", find(user).uri());
        m.addProperty("sent_at", Records.format(System.currentTimeMillis(), true));
        return add(user, "message", m);
    }

    /** Records a verified payment for a bundle (only tests can: the payment service verifies none). */
    public synchronized void markPaid(String user, String bundleId) {
        find(user).paid.add(bundleId);
    }

    /** Mails sent: reports, Mandrill messages, password-reset links. */
    public synchronized List<JsonObject> outbox() {
        return new ArrayList<>(outbox);
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        URI u = ex.getRequestURI();
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add(ex.getRequestMethod() + " " + host + u);
        Reply r;
        try {
            synchronized (this) {
                r = route(host, ex.getRequestMethod(), u.getPath(), query(u.getRawQuery()), text,
                        ex.getRequestHeaders().getFirst("Authorization"));
            }
        } catch (RuntimeException e) {
            r = json(400, fail("Bad request: " + e));
        }
        byte[] b = r.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", r.type);
        ex.sendResponseHeaders(r.status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(b);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) for (String p : raw.split("&")) {
            int i = p.indexOf('=');
            if (!p.isEmpty()) q.put(URLDecoder.decode(i < 0 ? p : p.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(p.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    private Reply route(String host, String m, String path, Map<String, String> q, String text, String auth) {
        if (host.startsWith("images.")) return json(404, fail("No such image"));
        JsonObject in = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        switch (path) {
            case "/dmanager/v5/login/": return login(in);
            case "/dmanager/v5/signup/": return signUp(in);
            case "/habits-report-service": return report(in);
            case "/api/1.0/messages/send.json": return mail(in);
            case "/blog/api/get_post/": return blogPost(q.get("post_id"));
        }
        if (path.startsWith("/activation/validate/")) {
            boolean valid = cohortByCode(URLDecoder.decode(path.substring(21).replaceAll("/$", ""), StandardCharsets.UTF_8)) != null;
            JsonObject o = new JsonObject();
            o.addProperty("status", valid ? "true" : "false");
            o.addProperty("reason", valid ? "" : "Invalid activation code");
            return json(200, o);
        }
        if (path.startsWith("/dmanager/password-reset/")) return reset(host, m, path.substring(25).replaceAll("/$", ""), query(text));
        Account me = auth(auth);
        if (me == null) return json(401, fail("Authentication failed"));
        String who = q.containsKey("user__username") ? q.get("user__username") : q.get("user__id");
        boolean mine = who == null || who.equalsIgnoreCase(me.username) || who.equalsIgnoreCase(me.email) || who.equals("" + me.id);
        switch (path) {
            case "/api/v1/userprofile/": case "/api/v5/userprofile/": return list(mine ? List.of(profile(me)) : List.of());
            case "/api/v1/target/": return list(mine ? targets(me) : List.of());
            case "/dmanager/v5/updateprofile/": update(me, in); return json(200, ok("data", accountData(me)));
            case "/dmanager/change-password/": return changePassword(me, in);
            case "/dmanager/get-doctor-config": return doctor(q.get("doctor_cohort_info"));
            case "/dmanager/update_food_aggregates/": return foodAggregates(me, in);
            case "/dmanager/daily_obs/": return dailyObs(me, in);
            case "/learning/progress/": return progress(me, m, in);
            case "/learning/content/": return json(200, seed.getAsJsonObject("learning_content"));
            case "/dmanager/v1/collection": return collection(me, q.get("id"));
            case "/dmanager/v1/user/upgrade/bundle": return upgrade(me, in);
            case "/dmanager/v5/econsultation/": return econsultation(me, in);
            case "/payment/v1/razorpay/initiate": return initiatePayment(me, in);
            case "/payment/v1/razorpay/finish": return finishPayment(me, in);
            case "/social/conversation/mark_read/": return markRead(me, in);
            case "/api/v5/insulin-type/": return list(insulinTypes());
        }
        Matcher r = REST.matcher(path);
        return r.matches() ? rest(me, m, r.group(1), r.group(2), r.group(3), q, in, mine) : json(404, fail("Not found: " + path));
    }

    /** A generic tastypie resource of the user's records: list GET (filtered), POST/PATCH of one or {"objects":[...]}. */
    private Reply rest(Account me, String m, String base, String res, String id, Map<String, String> q, JsonObject in, boolean mine) {
        if (id != null) {
            JsonObject rec = store.of(me.id, res).stream().filter(o -> id.equals(str(o, "id"))).findFirst().orElse(null);
            if (rec == null) return json(404, fail("Not found"));
            if (!m.equals("GET")) {
                in.remove("uuid");
                in.addProperty("resource_uri", base + id + "/");
                store.upsert(me.id, me.uri(), res, base, in, false);
            }
            return json(200, Records.render(res, rec));
        }
        if (m.equals("GET")) return mine ? json(200, store.list(me.id, res, q, base)) : list(List.of());
        JsonArray objects = in.has("objects") ? in.getAsJsonArray("objects") : new JsonArray(), out = new JsonArray();
        if (!in.has("objects")) objects.add(in);
        for (JsonElement o : objects) {
            JsonObject rec = store.upsert(me.id, me.uri(), res, base, o.getAsJsonObject(), !m.equals("PATCH"));
            if (rec != null) out.add(Records.render(res, rec));
        }
        if (res.equals("notification-configuration")) return json(201, ok("data", out.get(0)));
        if (in.has("objects")) {
            JsonObject list = new JsonObject();
            list.add("objects", out);
            return json(m.equals("POST") ? 201 : 200, list);
        }
        return json(201, out.get(0));
    }

    // ---- users ----

    private Account newAccount(String username, String email, String password, String cohort) {
        Account a = new Account(accounts.size() + 1, ++profileSeq, username, email, password, cohort);
        for (String k : new String[] {"age", "height"}) a.profile.addProperty(k, 0);
        a.profile.addProperty("weight", 0.0);
        for (String k : new String[] {"gender", "region", "phone_number", "metadata"}) a.profile.addProperty(k, "");
        a.profile.addProperty("enable_glucose_monitoring", true);
        a.profile.addProperty("first_login", Records.format(a.joined, true));
        accounts.put(username, a);
        return a;
    }

    private Account find(String nameOrEmail) {
        for (Account a : accounts.values())
            if (a.username.equalsIgnoreCase(nameOrEmail) || a.email.equalsIgnoreCase(nameOrEmail)) return a;
        return null;
    }

    /** "ApiKey user:key", or Basic user:password (URL-safe or plain Base64). */
    private Account auth(String h) {
        if (h == null) return null;
        if (h.startsWith("ApiKey ")) {
            int i = h.lastIndexOf(':');
            Account a = i < 7 ? null : find(h.substring(7, i));
            return a != null && a.apiKey.equals(h.substring(i + 1)) ? a : null;
        }
        if (!h.startsWith("Basic ")) return null;
        String v = new String(Base64.getDecoder().decode(h.substring(6).trim().replace('-', '+').replace('_', '/')), StandardCharsets.UTF_8);
        int i = v.indexOf(':');
        Account a = i < 0 ? null : find(v.substring(0, i));
        return a != null && a.password.equals(v.substring(i + 1)) ? a : null;
    }

    private Reply login(JsonObject in) {
        Account a = find(String.valueOf(str(in, "identifier")));
        if (a == null || !a.password.equals(str(in, "password"))) return json(401, fail("Invalid username or password"));
        a.lastLogin = System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("api_key", a.apiKey);
        o.addProperty("username", a.username);
        o.addProperty("user_id", a.id);
        return json(200, o);
    }

    private Reply signUp(JsonObject in) {
        String email = str(in, "email"), password = str(in, "password"), code = str(in, "activation_key");
        if (email == null || email.isBlank() || password == null || password.isEmpty()) return json(200, fail("Email and password are required"));
        if (find(email.trim()) != null) return json(400, fail("This email is already registered"));
        JsonObject cohort = code == null ? cohort(null) : cohortByCode(code);
        if (cohort == null) return json(200, fail("Invalid activation key"));
        Account a = createUser(email, password, null);
        a.cohort = str(cohort, "name");
        if (in.has("region")) a.profile.add("region", in.get("region"));
        JsonObject d = accountData(a);
        d.addProperty("key", a.password);
        d.addProperty("api_key", a.apiKey);
        return json(200, ok("data", d));
    }

    /** Update-profile: the fields sent replace the stored ones (age/height as int, weight as number). */
    private void update(Account a, JsonObject in) {
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            String k = e.getKey(), v = e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : null;
            switch (k) {
                case "email": a.email = v; break;
                case "first_name": a.firstName = v; break;
                case "last_name": a.lastName = v; break;
                case "password": if (v != null && !v.isEmpty()) a.password = v; break;
                case "user_id": case "key": break;
                case "age": case "height": a.profile.addProperty(k, (int) Double.parseDouble(v)); break;
                case "weight": a.profile.addProperty(k, Double.parseDouble(v)); break;
                default: a.profile.add(k, e.getValue());
            }
        }
    }

    private Reply changePassword(Account me, JsonObject in) {
        String p = str(in, "new_password");
        if (p == null || p.isEmpty()) return json(400, fail("A new password is required"));
        me.password = p;
        return json(200, ok(null, null));
    }

    private static JsonObject userJson(Account a) {
        JsonObject u = new JsonObject();
        u.addProperty("id", a.id);
        u.addProperty("username", a.username);
        u.addProperty("resource_uri", a.uri());
        u.addProperty("email", a.email);
        u.addProperty("first_name", a.firstName);
        u.addProperty("last_name", a.lastName);
        u.addProperty("date_joined", Records.format(a.joined, true));
        u.addProperty("last_login", Records.format(a.lastLogin, true));
        return u;
    }

    private JsonObject profile(Account a) {
        JsonObject p = a.profile.deepCopy(), c = new JsonObject();
        p.addProperty("id", a.profileId);
        p.addProperty("resource_uri", "/api/v1/userprofile/" + a.profileId + "/");
        p.add("user", userJson(a));
        c.addProperty("name", a.cohort);
        JsonArray cohorts = new JsonArray();
        if (a.cohort != null) cohorts.add(c);
        p.add("cohort", cohorts);
        p.add("educator", userJson(educator));
        p.addProperty("feature_metadata", features(a).toString());
        return p;
    }

    /** The data block of sign-up and update-profile answers. */
    private JsonObject accountData(Account a) {
        JsonObject d = new JsonObject(), p = profile(a);
        d.add("user", p.remove("user"));
        d.add("cohort", p.remove("cohort").getAsJsonArray().get(0));
        d.add("educator", p.remove("educator"));
        d.add("profile", p);
        d.addProperty("is_free", a.paid.isEmpty());
        return d;
    }

    /** Daily targets from the profile: Mifflin-St Jeor energy x 1.2, split 50% carbs, 20% protein, 30% fat. */
    private List<JsonObject> targets(Account a) {
        JsonObject p = a.profile;
        double w = p.get("weight").getAsDouble(), h = p.get("height").getAsDouble(), age = p.get("age").getAsDouble();
        if (w <= 0 || h <= 0 || age <= 0) return List.of();
        double kcal = (10 * w + 6.25 * h - 5 * age + ("F".equals(str(p, "gender")) ? -161 : 5)) * 1.2;
        JsonObject t = seed.getAsJsonObject("targets").deepCopy();
        t.addProperty("calorie", Math.round(kcal));
        t.addProperty("carbs", Math.round(kcal * .5 / 4));
        t.addProperty("protein", Math.round(kcal * .2 / 4));
        t.addProperty("fat", Math.round(kcal * .3 / 9));
        return List.of(t);
    }

    private JsonObject cohort(String name) {
        for (JsonElement c : seed.getAsJsonArray("cohorts"))
            if (name == null || name.equals(str(c.getAsJsonObject(), "name"))) return c.getAsJsonObject();
        return null;
    }

    private JsonObject cohortByCode(String code) {
        for (JsonElement c : seed.getAsJsonArray("cohorts"))
            if (code.equalsIgnoreCase(String.valueOf(str(c.getAsJsonObject(), "activation_code")))) return c.getAsJsonObject();
        return null;
    }

    private Reply doctor(String cohortName) {
        JsonObject c = cohortName == null ? null : cohort(cohortName);
        return c == null || !c.has("doctor") ? json(404, fail("No doctor for this cohort")) : json(200, c.getAsJsonObject("doctor"));
    }

    // ---- other resources ----

    private Reply foodAggregates(Account me, JsonObject in) {
        for (JsonElement e : in.getAsJsonArray("food_summary"))
            store.upsert(me.id, me.uri(), "food-aggregate", "/dmanager/food-aggregate/", e.getAsJsonObject(), true);
        return json(200, ok(null, null));
    }

    /** Steps (concept 3), weight (2)...: one obs per user, concept and day. */
    private Reply dailyObs(Account me, JsonObject in) {
        int c = in.get("concept_id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("concept", "/api/v1/concept/" + c + "/");
        o.add(FLOAT_CONCEPTS.contains(c) ? "float_value" : "int_value", in.get("value"));
        o.add("date_recorded", in.get("date_recorded"));
        if (in.has("metadata")) o.add("metadata", in.get("metadata"));
        return json(201, Records.render("obs", store.upsert(me.id, me.uri(), "obs", "/api/v1/obs/", o, true)));
    }

    private Reply progress(Account me, String m, JsonObject in) {
        List<JsonObject> done = store.of(me.id, "learning-progress");
        JsonObject o = new JsonObject();
        if (m.equals("POST")) {
            store.upsert(me.id, me.uri(), "learning-progress", "/learning/progress/", in, true);
            o.addProperty("status", true);
        } else if (done.isEmpty()) {
            o.addProperty("status", false);
            o.addProperty("reason", "No progress yet");
        } else {
            JsonObject last = done.get(done.size() - 1);
            o.add("content_id", last.get("content_id"));
            o.add("week", last.get("week"));
        }
        return json(200, o);
    }

    private JsonObject features(Account a) {
        JsonArray f = new JsonArray();
        for (JsonElement b : seed.getAsJsonObject("collection").getAsJsonArray("bundles"))
            if (a.paid.contains(str(b.getAsJsonObject(), "id"))) f.addAll(b.getAsJsonObject().getAsJsonArray("configs"));
        JsonObject o = new JsonObject();
        o.add("features", f);
        return o;
    }

    private Reply collection(Account me, String id) {
        JsonObject c = seed.getAsJsonObject("collection").deepCopy(), o = new JsonObject();
        if (!c.get("id").getAsString().equals(id)) {
            JsonObject e = new JsonObject();
            e.addProperty("code", "not_found");
            e.addProperty("message", "No collection " + id);
            o.add("error", e);
            return json(404, o);
        }
        for (JsonElement b : c.getAsJsonArray("bundles"))
            b.getAsJsonObject().addProperty("purchased", me.paid.contains(str(b.getAsJsonObject(), "id")));
        o.add("data", c);
        o.add("error", JsonNull.INSTANCE);
        return json(200, o);
    }

    /** A bundle is granted only when its payment was verified (markPaid, so only tests pay) and its order was paid here. */
    private Reply upgrade(Account me, JsonObject in) {
        boolean order = store.of(me.id, "payment").stream().anyMatch(p -> "SUCCESS".equals(str(p, "payment_state"))
                && String.valueOf(str(p, "payment_gateway_transaction_id")).equals(str(in, "razorpay_order_id"))
                && String.valueOf(str(p, "payment_id")).equals(str(in, "razorpay_payment_id")));
        if (!me.paid.contains(str(in, "bundle_id")) || !order) return json(400, fail("Payment not verified"));
        return json(200, ok("feature_meta_data", features(me)));
    }

    /** The payment service: a "payment" record per order (its gateway order id), finished with the state the app reports. */
    private Reply initiatePayment(Account me, JsonObject in) {
        if (!in.has("amount") || str(in, "currency") == null) return json(400, fail("amount and currency are required"));
        in.addProperty("payment_state", "INITIATED");
        JsonObject rec = store.upsert(me.id, me.uri(), "payment", "/payment/v1/razorpay/", in, true), o = new JsonObject();
        rec.addProperty("payment_gateway_transaction_id", "order_" + rec.get("id").getAsString());
        o.add("payment_transaction_id", rec.get("uuid"));
        o.add("payment_gateway_transaction_id", rec.get("payment_gateway_transaction_id"));
        return json(200, o);
    }

    private Reply finishPayment(Account me, JsonObject in) {
        in.add("uuid", in.get("payment_transaction_id"));
        return store.upsert(me.id, me.uri(), "payment", "/payment/v1/razorpay/", in, false) == null
                ? json(404, fail("No such payment")) : json(200, ok(null, null));
    }

    private Reply econsultation(Account me, JsonObject in) {
        if (str(in, "body") == null || str(in, "subject") == null) return json(400, fail("Subject and message are required"));
        in.addProperty("requested_at", System.currentTimeMillis());
        in.addProperty("status", "requested");
        JsonObject rec = store.upsert(me.id, me.uri(), "econsultation-log", "/api/v5/econsultation-log/", in, true), meta = new JsonObject();
        meta.addProperty("docpulse_reference_id", "EC" + rec.get("id").getAsString());
        rec.addProperty("metadata", meta.toString());
        return json(200, ok("data", meta));
    }

    private Reply markRead(Account me, JsonObject in) {
        int n = 0;
        for (JsonObject msg : store.of(me.id, "message"))
            if (msg.get("read_at").isJsonNull() && String.valueOf(str(in, "sender_id")).equals(Records.plain(msg.get("sender")))
                    && String.valueOf(str(in, "recipient_id")).equals(Records.plain(msg.get("recipient")))) {
                msg.addProperty("read_at", System.currentTimeMillis());
                msg.addProperty("date_modified", System.currentTimeMillis());
                n++;
            }
        return json(200, ok("marked", new JsonPrimitive(n)));
    }

    private List<JsonObject> insulinTypes() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("insulin_types")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("resource_uri", "/api/v5/insulin-type/" + t.get("id").getAsInt() + "/");
            t.addProperty("date_created", Records.format(started, false));
            t.addProperty("date_modified", Records.format(started, false));
            out.add(t);
        }
        return out;
    }

    // ---- mail ----

    private void send(String subject, String text, JsonElement to, JsonElement cc) {
        JsonObject m = new JsonObject();
        m.add("to", to);
        m.add("cc", cc == null ? new JsonArray() : cc);
        m.addProperty("subject", subject);
        m.addProperty("text", text);
        outbox.add(m);
    }

    /** The report service: mails a summary of the user's records between start_date and end_date (dd-MM-yyyy). */
    private Reply report(JsonObject in) {
        Account a = find(String.valueOf(str(in, "username")));
        if (a == null) return json(404, fail("Unknown user"));
        long from, to;
        try {
            SimpleDateFormat f = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
            from = f.parse(str(in, "start_date")).getTime();
            to = f.parse(str(in, "end_date")).getTime() + 86400000L;
        } catch (Exception e) {
            return json(400, fail("start_date and end_date must be dd-MM-yyyy"));
        }
        Map<String, double[]> sums = new TreeMap<>();
        store.all(a.id).forEach((res, list) -> {
            for (JsonObject r : list) {
                JsonElement d = r.get("date_recorded");
                if (d == null || !d.isJsonPrimitive() || !d.getAsJsonPrimitive().isNumber() || d.getAsLong() < from || d.getAsLong() >= to) continue;
                String key = res.equals("obs") ? "obs concept " + Records.plain(r.get("concept")) : res;
                JsonElement v = r.has("float_value") ? r.get("float_value") : r.get("int_value");
                double[] s = sums.computeIfAbsent(key, k -> new double[2]);
                s[0]++;
                s[1] += v == null ? 0 : v.getAsDouble();
            }
        });
        StringBuilder t = new StringBuilder("Report for " + a.username + ", " + str(in, "start_date") + " to " + str(in, "end_date") + "\n");
        sums.forEach((k, s) -> t.append(k).append(": ").append((int) s[0]).append(" entries")
                .append(k.startsWith("obs") ? String.format(Locale.US, ", average %.1f", s[1] / s[0]) : "").append('\n'));
        send("Habits report " + str(in, "start_date") + " - " + str(in, "end_date"), t.toString(), in.get("email_list"), in.get("cc_list"));
        return json(200, ok(null, null));
    }

    /** Mandrill messages/send: queues the message, answers one status per recipient. */
    private Reply mail(JsonObject in) {
        // Any non-empty key is accepted in this stub, and every recipient is answered "sent" with
        // no _id or reject_reason. The Mandrill API itself rejects an unknown key and can answer
        // queued, rejected or invalid per recipient.
        if (str(in, "key") == null || str(in, "key").isEmpty()) return json(500, fail("Invalid_Key"));
        JsonObject msg = in.getAsJsonObject("message");
        JsonArray to = new JsonArray(), out = new JsonArray();
        for (JsonElement r : msg.getAsJsonArray("to")) {
            to.add(r.getAsJsonObject().get("email"));
            JsonObject s = new JsonObject();
            s.add("email", r.getAsJsonObject().get("email"));
            s.addProperty("status", "sent");
            out.add(s);
        }
        send(str(msg, "subject"), str(msg, msg.has("text") ? "text" : "html"), to, null);
        JsonArray images = new JsonArray();
        if (msg.has("images")) for (JsonElement i : msg.getAsJsonArray("images")) images.add(i.getAsJsonObject().get("name"));
        outbox.get(outbox.size() - 1).add("images", images);
        return new Reply(200, "application/json; charset=utf-8", out.toString());
    }

    /** The password-reset pages: e-mail form, mailed link with a token, new-password form. */
    private Reply reset(String host, String m, String token, Map<String, String> form) {
        String page;
        if (token.isEmpty() && m.equals("POST")) {
            Account a = find(String.valueOf(form.get("email")));
            if (a != null) {
                String t = Long.toHexString(new SecureRandom().nextLong());
                resetTokens.put(t, a);
                JsonArray to = new JsonArray();
                to.add(a.email);
                send("Reset your password", "https://" + host + "/dmanager/password-reset/" + t + "/", to, null);
            }
            page = "<p>If that address is registered, a reset link has been sent to it.</p>";
        } else if (token.isEmpty()) {
            page = "<form method='post'>E-mail <input name='email'><button>Send reset link</button></form>";
        } else if (!resetTokens.containsKey(token)) {
            return new Reply(404, "text/html; charset=utf-8", "<p>This reset link is not valid.</p>");
        } else if (m.equals("POST") && form.getOrDefault("password", "").length() > 0) {
            resetTokens.remove(token).password = form.get("password");
            page = "<p>Your password has been changed.</p>";
        } else {
            page = "<form method='post'>New password <input type='password' name='password'><button>Save</button></form>";
        }
        return new Reply(200, "text/html; charset=utf-8", "<html><body>" + page + "</body></html>");
    }

    // ---- replies ----

    private static Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", body.toString());
    }

    private static Reply list(List<JsonObject> objects) {
        JsonObject o = new JsonObject(), meta = new JsonObject();
        JsonArray a = new JsonArray();
        objects.forEach(a::add);
        meta.addProperty("limit", 0);
        meta.add("next", JsonNull.INSTANCE);
        meta.addProperty("offset", 0);
        meta.add("previous", JsonNull.INSTANCE);
        meta.addProperty("total_count", objects.size());
        o.add("meta", meta);
        o.add("objects", a);
        return json(200, o);
    }

    /** A post of the blog (seed "blog_posts") by id, as the blog's JSON API gives it. */
    private Reply blogPost(String id) {
        for (JsonElement e : seed.getAsJsonArray("blog_posts"))
            if (str(e.getAsJsonObject(), "id").equals(id)) return json(200, ok("post", e));
        return json(404, fail("No such post"));
    }

    private static JsonObject ok(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        if (key != null) o.add(key, value);
        return o;
    }

    private static JsonObject fail(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "failure");
        o.addProperty("message", message);
        o.addProperty("reason", message);
        return o;
    }
}
