/*
 * Stand-in for the watch server: the in-memory state it keeps. Nothing is written to disk; a
 * new server starts empty. Accounts, sessions, watches, the user-to-watch bindings, files and
 * the records of every other kind ("topics": settings, contacts, positions, alarms, chat...)
 * live here. Records are plain maps whose keys are the field names the app sends and reads.
 */
package standin.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Store {

    static final String CATALOG = "catalog";

    private long seq = 1000;

    /** loginname -> account (keys as the app's User bean reads them, plus "password"). */
    final Map<String, Map<String, Object>> users = new LinkedHashMap<>();
    /** session id -> user id. */
    final Map<String, Long> sessions = new HashMap<>();
    /** did -> watch profile (did, did_id, imei, model, config, online...). */
    final Map<String, Map<String, Object>> watches = new LinkedHashMap<>();
    /** One entry per user and watch: type 1 admin / 2 member, status 1 waiting / 2 agreed / 3 refused. */
    final List<Map<String, Object>> bindings = new ArrayList<>();
    /** scope + "/" + topic -> records. A scope is a did, "u" + user id, or CATALOG. */
    final Map<String, List<Map<String, Object>>> topics = new HashMap<>();
    /** did -> command code -> the data the watch answers with. */
    final Map<String, Map<String, List<String>>> replies = new HashMap<>();
    /** Stored files by path. */
    final Map<String, byte[]> files = new HashMap<>();
    /** Captcha uid -> code, and account/e-mail -> mailed code. */
    final Map<String, String> captchas = new LinkedHashMap<>();
    final Map<String, String> mailCodes = new HashMap<>();

    long nextId() {
        return ++seq;
    }

    static String now() {
        return format(new Date());
    }

    static String format(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    /**
     * The did the app keeps for a code it was given: a 15 character registration code or IMEI
     * keeps characters 1-2, 4-5, 7-9 and 11-13, a 14 character one is read with a leading "0",
     * anything else is the did itself (StringHelper.toDid on the app side).
     */
    static String toDid(String code) {
        if (code == null) {
            return null;
        }
        String c = code.trim();
        if (c.length() == 14) {
            c = "0" + c;
        }
        if (c.length() == 15) {
            return c.substring(1, 3) + c.substring(4, 6) + c.substring(7, 10) + c.substring(11, 14);
        }
        return c;
    }

    // ---- accounts ----

    Map<String, Object> userById(long id) {
        for (Map<String, Object> u : users.values()) {
            if (id == ((Number) u.get("id")).longValue()) {
                return u;
            }
        }
        return null;
    }

    /** By login name or e-mail address. */
    Map<String, Object> userByAccount(String account) {
        if (account == null) {
            return null;
        }
        Map<String, Object> u = users.get(account);
        if (u != null) {
            return u;
        }
        for (Map<String, Object> user : users.values()) {
            if (account.equalsIgnoreCase(String.valueOf(user.get("email")))) {
                return user;
            }
        }
        return null;
    }

    String newSession(long userId) {
        String sid = Long.toHexString(Double.doubleToLongBits(Math.random())) + Long.toHexString(nextId());
        sessions.put(sid, userId);
        return sid;
    }

    // ---- watches and bindings ----

    Map<String, Object> watch(String code) {
        if (code == null) {
            return null;
        }
        Map<String, Object> w = watches.get(code);
        if (w == null) {
            w = watches.get(toDid(code));
        }
        if (w == null) {
            for (Map<String, Object> watch : watches.values()) {
                if (code.equals(watch.get("imei")) || code.equals(String.valueOf(watch.get("did_id")))) {
                    return watch;
                }
            }
        }
        return w;
    }

    Map<String, Object> binding(long userId, String did) {
        for (Map<String, Object> b : bindings) {
            if (userId == ((Number) b.get("user_id")).longValue() && did.equals(b.get("did"))) {
                return b;
            }
        }
        return null;
    }

    /** Bindings of one watch (did) or one user (userId >= 0) with the given status (0 = any). */
    List<Map<String, Object>> bindings(String did, long userId, int status) {
        List<Map<String, Object>> result = new ArrayList<>();
        for (Map<String, Object> b : bindings) {
            if (did != null && !did.equals(b.get("did"))) {
                continue;
            }
            if (userId >= 0 && userId != ((Number) b.get("user_id")).longValue()) {
                continue;
            }
            if (status != 0 && status != ((Number) b.get("status")).intValue()) {
                continue;
            }
            result.add(b);
        }
        return result;
    }

    Map<String, Object> admin(String did) {
        for (Map<String, Object> b : bindings(did, -1, 2)) {
            if (((Number) b.get("type")).intValue() == 1) {
                return b;
            }
        }
        return null;
    }

    // ---- records ----

    List<Map<String, Object>> list(String scope, String topic) {
        String key = scope + "/" + topic;
        List<Map<String, Object>> list = topics.get(key);
        if (list == null) {
            list = new ArrayList<>();
            topics.put(key, list);
        }
        return list;
    }

    /** The one record of a topic that holds a single record per scope, made on first use. */
    Map<String, Object> single(String scope, String topic) {
        List<Map<String, Object>> list = list(scope, topic);
        if (list.isEmpty()) {
            Map<String, Object> record = new LinkedHashMap<>();
            record.put("id", nextId());
            list.add(record);
        }
        return list.get(0);
    }

    Map<String, Object> find(String scope, String topic, String key, Object value) {
        for (Map<String, Object> record : list(scope, topic)) {
            if (value != null && String.valueOf(value).equals(String.valueOf(record.get(key)))) {
                return record;
            }
        }
        return null;
    }

    /** Adds a record with a new id (and, under timeKey, the time now unless the values have one). */
    Map<String, Object> append(String scope, String topic, Map<String, ?> values, String timeKey) {
        Map<String, Object> record = new LinkedHashMap<>();
        long id = nextId();
        if (timeKey != null) {
            record.put(timeKey, now());
        }
        record.putAll(values);
        // the server numbers its records; an "id" the app sends (often the did) is not one
        record.put("id", id);
        list(scope, topic).add(record);
        return record;
    }

    /**
     * Updates the record whose key field has the sent value, or adds one. Without a sent key the
     * record gets the next free number (1, 2, ...) in that field.
     */
    Map<String, Object> upsert(String scope, String topic, String key, Map<String, ?> values) {
        Object value = values.get(key);
        Map<String, Object> record = value == null || "".equals(value) ? null : find(scope, topic, key, value);
        if (record == null) {
            record = new LinkedHashMap<>();
            record.put("id", nextId());
            if (value == null || "".equals(value)) {
                value = String.valueOf(nextNumber(scope, topic, key));
            }
            list(scope, topic).add(record);
        }
        Object id = record.get("id");
        record.putAll(values);
        record.put("id", id);
        record.put(key, value);
        return record;
    }

    int nextNumber(String scope, String topic, String key) {
        int max = 0;
        for (Map<String, Object> record : list(scope, topic)) {
            try {
                max = Math.max(max, Integer.parseInt(String.valueOf(record.get(key))));
            } catch (NumberFormatException e) {
                // not a number: does not take a slot
            }
        }
        return max + 1;
    }

    boolean remove(String scope, String topic, String key, Object value) {
        boolean removed = false;
        for (Iterator<Map<String, Object>> it = list(scope, topic).iterator(); it.hasNext(); ) {
            if (value != null && String.valueOf(value).equals(String.valueOf(it.next().get(key)))) {
                it.remove();
                removed = true;
            }
        }
        return removed;
    }
}
