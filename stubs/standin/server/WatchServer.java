/*
 * Stand-in for the watch server (the real one commands the watches and is not rebuilt): a plain
 * program on the JDK's http server that keeps in memory what the app sends and answers the
 * endpoints the app calls (app.device.api.DeviceApi, app.request.ApiService / ApiRequest) from
 * that state, in the JSON shape of the matching com.lanlerio.securitysdk.response class.
 *
 * Paths: /app/{sid}/S10APP/<name>, /S10APP/<name>, /app/public/S10APP/<name>,
 * /app/public/S10PHONEINFO/<name>, /push/msg/bindUser, /upload, and /files/... for stored files.
 * Requests to S10APP and S10PHONEINFO must carry the signature SignInterceptor / HashUtil.sign
 * make (status -3 otherwise). The login answers a session id ("sid", also set as the JSESSIONID
 * cookie); an unknown {sid} in a path answers status 607. An unknown endpoint answers HTTP 404
 * with status -2 and is logged.
 *
 * The public methods below the server's own are what a test (or the start command) calls to act
 * as the watches: register a watch, report a position, send a photo, an alarm, a chat message,
 * set what a watch answers to a command, store any other record the watch reports. With a broker
 * configured (system property watch.mqtt.url), a new chat message or verification code from a
 * watch is also pushed to the apps (Push).
 *
 * Run: java -cp <classes>:<gson.jar> standin.server.WatchServer [port (8088)] [CODE[,MODEL[,CONFIG]]...]
 * where each CODE (an IMEI or registration code) registers a watch.
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WatchServer {

    /** The secrets the app signs with: SignInterceptor's, and HashUtil.sign's in ApiClient. */
    private static final List<String> SIGN_SECRETS = Arrays.asList("SIGN_SECRET_PLACEHOLDER", "SECRPRO");

    /** Endpoints answering with the file's bytes: a failure there is an HTTP error, not JSON to save. */
    private static final List<String> DOWNLOADS = Arrays.asList("v2_file_download", "v2_get_file", "v2_get_record_file",
            "v2_downloadPictrueDoor", "yeh_showAvatar");
    private static final List<String> MESSAGE_IS_LIST = Arrays.asList("v2_get_audiorecord", "v2_get_audiorecord_count", "v2_get_record");

    private final HttpServer http;
    private final ExecutorService executor;
    private final Store store = new Store();
    private final Endpoints endpoints = new Endpoints(store);
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private WatchServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port (see port()). */
    public static WatchServer start(int port) throws IOException {
        WatchServer server = new WatchServer(port);
        server.http.start();
        return server;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:port, the base URL to point the app at. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        WatchServer server = start(port);
        // each further argument registers a watch: CODE[,MODEL[,CONFIG]]
        for (int i = 1; i < args.length; i++) {
            String[] watch = args[i].split(",", 3);
            String did = server.addWatch(watch[0], watch.length > 1 ? watch[1] : null, watch.length > 2 ? watch[2] : null);
            log("watch " + watch[0] + " registered as did " + did);
        }
        System.out.println("Watch server stand-in listening on " + server.baseUrl());
    }

    static void log(String line) {
        System.out.println("[watch-server] " + line);
    }

    // ---------------------------------------------------------------- http

    private void serve(HttpExchange exchange) throws IOException {
        int httpStatus = 200;
        byte[] body;
        String type = "application/json;charset=UTF-8";
        Request r = null;
        try {
            r = Request.read(exchange);
            Object result;
            synchronized (store) {
                result = dispatch(r);
                if (result instanceof Endpoints.FileReply) {
                    body = ((Endpoints.FileReply) result).bytes;
                    type = "application/octet-stream";
                } else {
                    body = gson.toJson(result).getBytes(StandardCharsets.UTF_8);
                    if (DOWNLOADS.contains(r.name) || r.path.startsWith("/files/")) {
                        httpStatus = 403;
                    }
                }
            }
            if (r.sid != null && "v2_new_userLogin2".equals(r.name) && r.sessionUser != null) {
                exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + r.sid + "; Path=/");
            }
            log(r.method + " " + r.path + " -> " + (result instanceof Map ? summary((Map<?, ?>) result) : body.length + " bytes"));
        } catch (Endpoints.NotFound e) {
            httpStatus = 404;
            Map<String, Object> error = Endpoints.answer(-2, "not found: " + e.getMessage());
            error.put("code", 404);
            body = gson.toJson(error).getBytes(StandardCharsets.UTF_8);
            log((r == null ? "" : r.method + " " + r.path) + " -> 404 unknown " + e.getMessage());
        } catch (RuntimeException e) {
            httpStatus = 500;
            body = gson.toJson(Endpoints.answer(-1, "server error: " + e)).getBytes(StandardCharsets.UTF_8);
            log((r == null ? "" : r.method + " " + r.path) + " -> 500 " + e);
            e.printStackTrace();
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(httpStatus, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private Object dispatch(Request r) {
        Object result = answer(r);
        // these answers carry their records under "message" (AudioRecordResponse,
        // RemoteRecordResponse), so a failure leaves its text out
        if (result instanceof Map && MESSAGE_IS_LIST.contains(r.name) && ((Map<?, ?>) result).get("message") instanceof String) {
            ((Map<?, ?>) result).remove("message");
        }
        return result;
    }

    private Object answer(Request r) {
        try {
            if (r.path.startsWith("/files/")) {
                return endpoints.file(Request.decode(r.path));
            }
            if (r.module != null && !signed(r)) {
                throw new Endpoints.Fail(-3, "sign error");
            }
            if (r.pathSid != null && !"public".equals(r.pathSid)) {
                Long userId = store.sessions.get(r.pathSid);
                if (userId == null) {
                    Map<String, Object> expired = Endpoints.answer(607, "session expired, please log in again");
                    expired.put("code", 607);
                    return expired;
                }
                r.sid = r.pathSid;
                r.sessionUser = store.userById(userId);
            } else if (r.cookieSid != null && store.sessions.containsKey(r.cookieSid)) {
                r.sid = r.cookieSid;
                r.sessionUser = store.userById(store.sessions.get(r.cookieSid));
            }
            return endpoints.handle(r);
        } catch (Endpoints.Fail fail) {
            return fail.body;
        }
    }

    private static String summary(Map<?, ?> answer) {
        Object code = answer.get("code");
        return "status " + answer.get("status") + (code != null ? " code " + code : "")
                + (Integer.valueOf(1).equals(answer.get("status")) ? "" : " (" + answer.get("message") + ")");
    }

    /**
     * The sign the app sent against the one made here the same way: the names sorted (a name sent
     * twice counts twice, with its last value), each followed by its value, the secret before and
     * after, then SHA-256 of three rounds of MD5.
     */
    private boolean signed(Request r) {
        if (r.sign == null) {
            log("unsigned request " + r.path);
            return false;
        }
        Map<String, String> values = new LinkedHashMap<>();
        List<String> names = new ArrayList<>();
        for (String[] pair : r.signed) {
            names.add(pair[0]);
            values.put(pair[0], pair[1]);
        }
        Collections.sort(names);
        StringBuilder text = new StringBuilder();
        for (String name : names) {
            text.append(name).append(values.get(name));
        }
        for (String secret : SIGN_SECRETS) {
            if (r.sign.equalsIgnoreCase(hash(secret + text + secret))) {
                return true;
            }
        }
        log("bad sign for " + r.path + " over " + text);
        return false;
    }

    private static String hash(String text) {
        return hex("SHA-256", hex("MD5", hex("MD5", hex("MD5", text, Charset.defaultCharset()), Charset.defaultCharset()),
                Charset.defaultCharset()), StandardCharsets.UTF_8);
    }

    private static String hex(String algorithm, String text, Charset charset) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(charset));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- the watch side

    /**
     * Registers a watch as it is when it first reaches the server. code is its IMEI or
     * registration code (15 characters; the app keeps the did made from it) or a did. model and
     * config (feature flags "k:v_k:v") go to the app on bind and login; null leaves them empty.
     * The watch is online. Returns the did.
     */
    public String addWatch(String code, String model, String config) {
        synchronized (store) {
            String did = Store.toDid(code);
            Map<String, Object> watch = store.watches.get(did);
            if (watch == null) {
                watch = new LinkedHashMap<>();
                watch.put("did", did);
                watch.put("did_id", store.nextId());
                watch.put("imei", code);
                watch.put("online", "1");
                store.watches.put(did, watch);
            }
            if (model != null) {
                watch.put("model", model);
            }
            if (config != null) {
                watch.put("config", config);
            }
            return did;
        }
    }

    /**
     * An account as sign-up makes it (a setup step, as if the user had signed up before), with the
     * password as typed: it is kept the way the app sends it (SHA-256 hex of the MD5 hex). The
     * phone it was signed up on is one of its own: its id (as the app sends it where it may not
     * read the IMEI: an ANDROID_ID, 16 hex digits) is made here. Returns the user id.
     */
    public long addAccount(String loginName, String password) {
        synchronized (store) {
            if (store.userByAccount(loginName) != null) {
                throw new IllegalArgumentException("account exists: " + loginName);
            }
            String sent = hex("SHA-256", hex("MD5", password, Charset.defaultCharset()), StandardCharsets.UTF_8);
            return ((Number) endpoints.newAccount(loginName, sent, String.format("%016x", store.nextId())).get("id")).longValue();
        }
    }

    /**
     * The account binds the watch, as the app's bind does: the first account of a watch becomes
     * its administrator, a later one waits for the administrator to agree. Returns the did.
     */
    public String bindWatch(String loginName, String watchCode, String nickname, String rolename) {
        synchronized (store) {
            Map<String, Object> user = store.userByAccount(loginName);
            if (user == null) {
                throw new IllegalArgumentException("no account " + loginName);
            }
            Map<String, Object> watch = watch(watchCode);
            endpoints.bindUser(user, watch, nickname, rolename, null);
            return String.valueOf(watch.get("did"));
        }
    }

    /** The watch's administrator agrees to the account's waiting binding (as answering its request in the app does). */
    public void agreeBinding(String loginName, String watchCode) {
        synchronized (store) {
            Map<String, Object> user = store.userByAccount(loginName);
            Map<String, Object> binding = user == null ? null : store.binding(((Number) user.get("id")).longValue(),
                    String.valueOf(watch(watchCode).get("did")));
            if (binding == null) {
                throw new IllegalArgumentException(loginName + " has not bound " + watchCode);
            }
            binding.put("status", 2);
        }
    }

    /** An offline watch gets no commands: they wait in its cache until it is online again. */
    public void setOnline(String watchCode, boolean online) {
        synchronized (store) {
            Map<String, Object> watch = watch(watchCode);
            watch.put("online", online ? "1" : "0");
            if (online) {
                String did = String.valueOf(watch.get("did"));
                List<Map<String, Object>> cache = store.list(did, "UdpCache");
                for (Map<String, Object> command : cache) {
                    store.append(did, "Command", command, null);
                }
                cache.clear();
            }
        }
    }

    /** What the watch answers to command com (e.g. "D127"): the data of the command's answer. */
    public void setCommandReply(String watchCode, String com, String... data) {
        synchronized (store) {
            String did = String.valueOf(watch(watchCode).get("did"));
            Map<String, List<String>> replies = store.replies.get(did);
            if (replies == null) {
                replies = new LinkedHashMap<>();
                store.replies.put(did, replies);
            }
            replies.put(com, new ArrayList<>(Arrays.asList(data)));
        }
    }

    /** A GPS position the watch reports; time "yyyy-MM-dd HH:mm:ss" (null: now). */
    public void reportPosition(String watchCode, double lat, double lng, String time) {
        synchronized (store) {
            endpoints.addPosition(String.valueOf(watch(watchCode).get("did")), lat, lng, time, 1);
        }
    }

    /** A photo the watch took: it shows on the photo wall and in the cloud album. */
    public void putWatchPhoto(String watchCode, byte[] jpeg) {
        synchronized (store) {
            String did = String.valueOf(watch(watchCode).get("did"));
            String stored = endpoints.storeFile(did, "photo.jpg", jpeg);
            // the app keeps a photo under the last part of its path: each photo has a name of its own
            String path = stored.replace(".jpg", "-" + store.nextId() + ".jpg");
            store.files.put(path, store.files.remove(stored));
            Map<String, Object> photo = Endpoints.mapOf("did", did, "path", path, "type", "1");
            store.append(did, "PictrueDoor", photo, "createtime");
            // the cloud album carries the picture itself, in Base64
            Map<String, Object> album = Endpoints.mapOf("did", did, "path", java.util.Base64.getEncoder().encodeToString(jpeg),
                    "timestamppp", String.valueOf(System.currentTimeMillis()));
            store.append(did, "CloudPhoto", album, null);
        }
    }

    /** A recording the watch made (after the app's remote-record command D58): it lists under v2_get_record. */
    public void putWatchRecording(String watchCode, byte[] amr) {
        synchronized (store) {
            String did = String.valueOf(watch(watchCode).get("did"));
            String path = endpoints.storeFile(did, "record.amr", amr);
            store.append(did, "Record", Endpoints.mapOf("did", did, "path", path, "size", amr.length), "create_time");
        }
    }

    /**
     * An alarm of the watch, made now, with type as the watch reports it: for the message center
     * (AlarmLoader) 8 hex digits of alarm bits, e.g. 00010000 SOS, 00020000 low battery,
     * 00040000 / 00080000 out of / into a safe zone, 00100000 watch taken off, 00200000 fall,
     * 00800000 / 01000000 home-school in / out, 20000000 a verification code. A verification code
     * is also pushed to the apps (push type 70) when a broker is configured (see Push).
     */
    public void addAlarm(String watchCode, String type, String message) {
        String did;
        String name;
        synchronized (store) {
            did = String.valueOf(watch(watchCode).get("did"));
            store.append(did, "AlarmInfo", Endpoints.mapOf("did", did, "type", type, "message", message), "createtime");
            name = watchName(did);
        }
        if (type != null && type.matches("[0-9a-fA-F]{8}") && (Long.parseLong(type, 16) & 0x20000000L) != 0) {
            Push.send(Push.TYPE_AUTH_CODE, did, name + ": " + message);
        }
    }

    /**
     * A chat message from the watch: fileType 1 voice, 2 picture, 3 text (content is then the
     * text in UTF-8), 4 emoji; flag is the conversation (0 the single chat with the watch, 1 its
     * family group, as the app sends it). It is also
     * pushed to the apps when a broker is configured (see Push).
     */
    public void addChatFromWatch(String watchCode, int flag, int fileType, byte[] content) {
        String did;
        String name;
        synchronized (store) {
            Map<String, Object> watch = watch(watchCode);
            did = String.valueOf(watch.get("did"));
            Map<String, Object> message = new LinkedHashMap<>();
            message.put("did", did);
            message.put("device_info_id", watch.get("did_id"));
            message.put("type", 1);
            message.put("user_id", 0);
            message.put("file_type", fileType);
            message.put("flag", flag);
            if (fileType == 3) {
                message.put("path", new String(content, StandardCharsets.UTF_8));
            } else {
                message.put("path", endpoints.storeFile(did, fileType == 1 ? "voice.amr" : "photo.jpg", content));
            }
            message.put("size", content.length);
            store.append(did, "Chat", message, "create_time");
            name = watchName(did);
        }
        Push.send(Push.TYPE_CHAT, did, "New message from " + name);
    }

    /**
     * The watch calls the app's user: room roomNum (type "0" one to one, "1" the family group)
     * with the watch in it, started now (ticket: the Juphoon call's ticket, or null), and the push
     * of the call (type 38). Returns the push as the app reads it (to hand to the app when no
     * broker runs).
     */
    public String callFromWatch(String watchCode, String roomNum, String type, String ticket) {
        String did;
        String name;
        synchronized (store) {
            did = String.valueOf(watch(watchCode).get("did"));
            store.upsert(did, "Room", "room_num", Endpoints.mapOf("room_num", roomNum, "type", type, "count", 1, "ticket", ticket,
                    "start_time", Store.now(), "start_man", did));
            name = watchName(did);
        }
        return push(Push.TYPE_VIDEO_CALL, did, name + ": video call", Endpoints.mapOf("room_num", roomNum, "ticket", ticket));
    }

    /** The watch hangs up its call in roomNum before it is answered: the room is empty, push type 39. */
    public String cancelCall(String watchCode, String roomNum) {
        String did;
        String name;
        synchronized (store) {
            did = String.valueOf(watch(watchCode).get("did"));
            Map<String, Object> room = store.find(did, "Room", "room_num", roomNum);
            if (room != null) {
                room.put("count", 0);
            }
            name = watchName(did);
        }
        return push(Push.TYPE_VIDEO_CANCEL, did, name + ": call cancelled", Endpoints.mapOf("room_num", roomNum));
    }

    /** The watch refuses the app's call in roomNum: push type 40. Returns the push as the app reads it. */
    public String refuseCall(String watchCode, String roomNum) {
        String did;
        String name;
        synchronized (store) {
            did = String.valueOf(watch(watchCode).get("did"));
            name = watchName(did);
        }
        return push(Push.TYPE_VIDEO_REFUSE, did, name + ": call refused", Endpoints.mapOf("room_num", roomNum));
    }

    private String push(int type, String did, String title, Map<String, Object> more) {
        String json = Push.notify(type, did, title, more);
        Push.sendJson(type, did, json);
        return json;
    }

    /** The name the watch's administrator gave it, else its did. */
    private String watchName(String did) {
        Map<String, Object> admin = store.admin(did);
        Object name = admin == null ? null : admin.get("nickname");
        return name == null || "".equals(name) ? did : String.valueOf(name);
    }

    /**
     * Any other record the watch reports or holds, under the topic its endpoint reads: e.g.
     * "HealthInfo" (step, turnover, currentday yyyy-MM-dd), "BpInfo" (pcp, pdp, pm, createtime),
     * "BpOxyInfo" (oxy, c_time), "BodyTemp" (bt °C, create_time / c_time, type), "AiSport" (type,
     * duration, calory, heart_rate...), "ChildSport" (date, type, child_type, milesortimes, time,
     * calory), "CallLog", "FriendInfo", "AppFn",
     * "DidMessage", "Record" (remote recordings), or "Watch" to change the watch's own profile
     * (battery, signal, max_count.VoiceTMClock...). A record without a time gets one.
     */
    public void putRecord(String watchCode, String topic, Map<String, ?> record) {
        synchronized (store) {
            Map<String, Object> watch = watch(watchCode);
            if ("Watch".equals(topic)) {
                watch.putAll(record);
                return;
            }
            store.append(String.valueOf(watch.get("did")), topic, record, "create_time");
        }
    }

    /** An entry of the shared lists: "Notice", "AdInfo", "DsApp", "DsAppCategory", "Dial", "DialClass", "MemberLevel", "Apn"...; returns the id the server gave it. */
    public long putCatalog(String topic, Map<String, ?> record) {
        synchronized (store) {
            return ((Number) store.append(Store.CATALOG, topic, record, null).get("id")).longValue();
        }
    }

    /** Copies of the entries of a shared list (e.g. "Report/v2_appAdReport", the advert reports the app sent). */
    public List<Map<String, Object>> catalog(String topic) {
        synchronized (store) {
            List<Map<String, Object>> copy = new ArrayList<>();
            for (Map<String, Object> record : store.list(Store.CATALOG, topic)) {
                copy.add(new LinkedHashMap<>(record));
            }
            return copy;
        }
    }

    /** A file the server serves (an advert's picture or page...); returns its URL. */
    public String putFile(String fileName, byte[] bytes) {
        synchronized (store) {
            return baseUrl() + endpoints.storeFile("public", fileName, bytes);
        }
    }

    /** Empties a shared list (the catalog outlives a test: what one test put there is seen by the next). */
    public void clearCatalog(String topic) {
        synchronized (store) {
            store.list(Store.CATALOG, topic).clear();
        }
    }

    /** Makes the account a paying member (the only way a purchase becomes true). */
    public void setPurchase(String loginName, int level, String endTime) {
        synchronized (store) {
            Map<String, Object> user = store.userByAccount(loginName);
            if (user == null) {
                throw new IllegalArgumentException("no account " + loginName);
            }
            List<Map<String, Object>> member = store.list(Endpoints.userScope(user), "Member");
            member.clear();
            member.add(Endpoints.mapOf("level", level, "begin_time", Store.now(), "end_time", endTime, "over_flag", 0, "issub", 0, "isever", 0));
            // and its record, as the purchase records list it
            store.append(Endpoints.userScope(user), "PayRecord", Endpoints.mapOf("trade_no", "T" + store.nextId(), "level", level,
                    "months", 12, "pay_price", 999, "pay_type", 4, "curr_code", "USD", "state", 2, "or_status", 2, "m_type", "0",
                    "title", "Member", "begin_time", Store.now(), "end_time", endTime, "pay_time", Store.now()), null);
        }
    }

    // ---------------------------------------------------------------- reading the state

    /** Copies of the records of a watch under a topic (e.g. "SetInfo", "Command", "Rail", "Chat"). */
    public List<Map<String, Object>> records(String watchCode, String topic) {
        synchronized (store) {
            List<Map<String, Object>> copy = new ArrayList<>();
            for (Map<String, Object> record : store.list(String.valueOf(watch(watchCode).get("did")), topic)) {
                copy.add(new LinkedHashMap<>(record));
            }
            return copy;
        }
    }

    /** A copy of an account, or null. */
    public Map<String, Object> account(String loginName) {
        synchronized (store) {
            Map<String, Object> user = store.userByAccount(loginName);
            return user == null ? null : new LinkedHashMap<>(user);
        }
    }

    /** The code shown in captcha uid, and the code mailed to an account or e-mail address. */
    public String captchaCode(String uid) {
        synchronized (store) {
            return store.captchas.get(uid);
        }
    }

    /** The code shown in the latest captcha image not used yet, or null. */
    public String latestCaptchaCode() {
        synchronized (store) {
            String code = null;
            for (String shown : store.captchas.values()) {
                code = shown;
            }
            return code;
        }
    }

    public String mailCode(String account) {
        synchronized (store) {
            return store.mailCodes.get(account);
        }
    }

    private Map<String, Object> watch(String code) {
        Map<String, Object> watch = store.watch(code);
        if (watch == null) {
            throw new IllegalArgumentException("no watch " + code + " (addWatch first)");
        }
        return watch;
    }
}
