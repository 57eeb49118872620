/*
 * Keeps posted JSON records in memory per user id and resource name, numbering new records from
 * one counter shared by every user and resource. upsert turns object-valued metadata into a string
 * and parseable date fields into epoch millis, then matches an existing record by uuid,
 * resource_uri id or the resource's natural key fields, or creates one with id, resource_uri,
 * random uuid and created time, before overlaying the fields and stamping user and modified time.
 * list filters with double-underscore operators, sorts by order_by and pages by offset and limit
 * into a meta and objects shape. It emits copies through render, which writes stored millis back
 * as text, while upsert and of hand out the stored objects and lists themselves.
 */
package com.alveren.habits.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend stand-in's record store: per user and resource, the objects posted, each with id, resource_uri, uuid,
 * user and dates; tastypie-style filters, ordering and paging; dates kept as epoch millis.
 */
final class Records {
    static final Set<String> DATES = Set.of("date_recorded", "date_created", "date_modified", "last_modified",
            "start_time", "end_time", "date_taken", "sent_at", "read_at", "requested_at", "client_date_created",
            "client_date_updated", "schedule_start_date", "schedule_end_date", "aina_start_time", "aina_end_time");
    /** Fields (and resources) the app parses as UTC; all other dates go out in the server's zone, which is the app's. */
    static final Set<String> UTC = Set.of("date_taken", "sent_at", "read_at", "insulin-prescription");
    /** Fields that identify a record posted without a uuid (a medication log carries its reminder's uuid). */
    static final Map<String, List<String>> NATURAL = Map.of("obs", List.of("concept", "date_recorded"),
            "food-aggregate", List.of("date_recorded"), "notification-configuration", List.of("player_id"),
            "medication-logger", List.of("uuid", "date_taken"));
    private static final Set<String> SKIP = Set.of("format", "limit", "offset", "order_by", "user", "user_id");
    private static final Set<String> OPS = Set.of("gte", "gt", "lte", "lt", "in", "exact");
    private static final Pattern URI_ID = Pattern.compile("/.*/(\\d+)/?");
    private static final Pattern ISO = Pattern.compile(
            "(\\d{4}-\\d\\d-\\d\\d)(?:[T ](\\d\\d:\\d\\d:\\d\\d)(?:\\.(\\d+))?(Z|[+-]\\d\\d:?\\d\\d)?)?");
    private final Map<Integer, Map<String, List<JsonObject>>> byUser = new HashMap<>();
    private int seq;

    List<JsonObject> of(int user, String res) {
        return byUser.computeIfAbsent(user, k -> new HashMap<>()).computeIfAbsent(res, k -> new ArrayList<>());
    }

    Map<String, List<JsonObject>> all(int user) {
        return byUser.getOrDefault(user, Map.of());
    }

    /** Stores one posted object: a known uuid, resource_uri or natural key updates that record, else one is created. */
    JsonObject upsert(int user, String userUri, String res, String base, JsonObject in, boolean create) {
        JsonObject n = new JsonObject();
        for (Map.Entry<String, JsonElement> e : in.entrySet()) {
            JsonElement v = e.getValue();
            if (e.getKey().equals("metadata") && !v.isJsonPrimitive() && !v.isJsonNull()) v = new JsonPrimitive(v.toString());
            else if (DATES.contains(e.getKey()) && v.isJsonPrimitive()) {
                Long t = parseDate(v.getAsString());
                if (t != null) v = new JsonPrimitive(t);
            }
            n.add(e.getKey(), v);
        }
        List<JsonObject> list = of(user, res);
        JsonObject rec = find(list, res, n);
        long now = System.currentTimeMillis();
        if (rec == null) {
            if (!create) return null;
            int id = ++seq;
            rec = new JsonObject();
            rec.addProperty("id", id);
            rec.addProperty("resource_uri", base + id + "/");
            rec.addProperty("uuid", UUID.randomUUID().toString());
            rec.addProperty("date_created", now);
            if (res.equals("message")) {
                rec.add("read_at", JsonNull.INSTANCE);
                rec.add("thread", JsonNull.INSTANCE);
            }
            if (res.equals("insulin-prescription")) rec.addProperty("is_deleted", false);
            list.add(rec);
        }
        for (Map.Entry<String, JsonElement> e : n.entrySet())
            if (!e.getKey().equals("id") && !e.getKey().equals("resource_uri")) rec.add(e.getKey(), e.getValue());
        rec.addProperty("user", userUri);
        rec.addProperty(res.equals("foodinfo") ? "last_modified" : "date_modified", now);
        return rec;
    }

    private static JsonObject find(List<JsonObject> list, String res, JsonObject n) {
        String uuid = str(n, "uuid"), id = plain(n.get("resource_uri"));
        List<String> natural = uuid == null || res.equals("medication-logger") ? NATURAL.get(res) : null;
        for (JsonObject r : list) {
            if (natural == null && uuid != null && uuid.equals(str(r, "uuid")) || id != null && id.equals(str(r, "id"))) return r;
            if (natural != null && natural.stream().allMatch(k -> n.has(k) && n.get(k).equals(r.get(k)))) return r;
        }
        return null;
    }

    /** A GET on a list: filters, order_by, offset/limit, in the tastypie list shape. */
    JsonObject list(int user, String res, Map<String, String> q, String path) {
        List<JsonObject> hits = new ArrayList<>();
        for (JsonObject r : of(user, res)) if (matches(r, q)) hits.add(r);
        String order = q.get("order_by");
        if (order != null) {
            String f = order.replace("-", "");
            Comparator<JsonObject> c = (a, b) -> cmp(a.get(f), b.get(f));
            hits.sort(order.startsWith("-") ? c.reversed() : c);
        }
        int off = Math.max(0, num(q.get("offset"))), lim = num(q.get("limit")), total = hits.size();
        int end = lim > 0 ? Math.min(total, off + lim) : total;
        JsonObject meta = new JsonObject(), out = new JsonObject();
        meta.addProperty("limit", lim);
        meta.add("next", end < total ? new JsonPrimitive(page(path, q, end)) : JsonNull.INSTANCE);
        meta.addProperty("offset", off);
        meta.add("previous", off > 0 && lim > 0 ? new JsonPrimitive(page(path, q, Math.max(0, off - lim))) : JsonNull.INSTANCE);
        meta.addProperty("total_count", total);
        JsonArray objects = new JsonArray();
        for (JsonObject r : hits.subList(Math.min(off, end), end)) objects.add(render(res, r));
        out.add("meta", meta);
        out.add("objects", objects);
        return out;
    }

    private static boolean matches(JsonObject r, Map<String, String> q) {
        for (Map.Entry<String, String> p : q.entrySet()) {
            String[] k = p.getKey().split("__");
            String v = p.getValue(), op = k.length > 1 && OPS.contains(k[k.length - 1]) ? k[k.length - 1] : "exact";
            if (SKIP.contains(k[0]) || v.isEmpty() || !r.has(k[0])) continue; // a field the resource lacks filters nothing
            JsonElement f = r.get(k[0]);
            if (op.equals("in")) {
                if (!Arrays.asList(v.split(",")).contains(plain(f))) return false;
                continue;
            }
            Long t = DATES.contains(k[0]) ? parseDate(v) : null;
            int c = plain(f) == null ? -2 : t != null && f.isJsonPrimitive() && f.getAsJsonPrimitive().isNumber() ? Long.compare(f.getAsLong(), t)
                    : cmp(new JsonPrimitive(plain(f)), new JsonPrimitive(v));
            if (!(op.equals("gte") ? c >= 0 : op.equals("gt") ? c > 0 : op.equals("lte") ? c <= 0 && c > -2
                    : op.equals("lt") ? c < 0 && c > -2 : c == 0)) return false;
        }
        return true;
    }

    /** Numbers compare as numbers, everything else as text; missing values first. */
    static int cmp(JsonElement a, JsonElement b) {
        String x = plain(a), y = plain(b);
        if (x == null || y == null) return x == null ? (y == null ? 0 : -1) : 1;
        try {
            return Double.compare(Double.parseDouble(x), Double.parseDouble(y));
        } catch (NumberFormatException e) {
            return x.compareTo(y);
        }
    }

    private static String page(String path, Map<String, String> q, int offset) {
        StringBuilder b = new StringBuilder(path).append("?offset=").append(offset);
        q.forEach((k, v) -> {
            if (!k.equals("offset")) b.append('&').append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8));
        });
        return b.toString();
    }

    /** A copy of a record as the app reads it: dates as text in the zone the app parses them in. */
    static JsonObject render(String res, JsonObject rec) {
        JsonObject o = rec.deepCopy();
        for (String k : DATES) {
            JsonElement e = o.get(k);
            if (e != null && e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber())
                o.addProperty(k, format(e.getAsLong(), UTC.contains(k) || UTC.contains(res)));
        }
        return o;
    }

    static String format(long millis, boolean utc) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
        if (utc) f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /**
     * The date forms the app sends: a day (server zone), ISO date-times (UTC unless an offset is given; the fraction's
     * digits are milliseconds, as the app's SimpleDateFormat writes and reads them) and Date.toString().
     */
    static Long parseDate(String s) {
        Matcher m = ISO.matcher(s.trim());
        try {
            if (!m.matches()) return new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(s).getTime();
            if (m.group(2) == null) return LocalDate.parse(m.group(1)).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
            ZoneOffset z = m.group(4) == null || m.group(4).equals("Z") ? ZoneOffset.UTC : ZoneOffset.of(m.group(4));
            return LocalDateTime.parse(m.group(1) + "T" + m.group(2)).toInstant(z).toEpochMilli()
                    + (m.group(3) == null ? 0 : Long.parseLong(m.group(3)));
        } catch (Exception e) {
            return null;
        }
    }

    /** A value as text; a resource URI stands for its id, so "concept=1" and "sender__id__in=5" compare ids. */
    static String plain(JsonElement e) {
        if (e == null || e.isJsonNull()) return null;
        String s = e.isJsonPrimitive() ? e.getAsString() : e.toString();
        Matcher m = URI_ID.matcher(s);
        return m.matches() ? m.group(1) : s;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
