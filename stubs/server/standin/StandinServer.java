// Stand-in for the app's backend (the HTTP API behind ConfigurationApi/Request): JDK only, state in memory.
// Run alone from the repo root: java standin.StandinServer  (reads src/main/assets/configure.properties or -Dstandin.config=FILE)
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend: one HTTP context, endpoints dispatched by the paths that configure.properties names, replies
 * {success, errorcode, description, obj}. GET /robot/&lt;path&gt; serves uploaded files and the three pages.
 */
public class StandinServer {
    static final String ADMIN = "机器人管理员", MEMBER = "家庭成员";
    static final String[] DOC_NAMES = {"音乐", "趣学", "故事", "儿歌", "阅读", "英语"};
    /** FileLimitSize field of each document type (type 1, 趣学, counts only against the total). */
    static final String[] SIZE_FIELDS = {"music_size", null, "story_size", "song_size", "poetry_size", "english_size"};
    static final Map<String, String> ERRORS = Map.of(
            "30100002", "登录已失效，请重新登录",
            "30300001", "该手机号已注册",
            "30300002", "该手机号未注册",
            "30300003", "密码错误",
            "30300004", "验证码错误",
            "30500001", "机器人尚未绑定",
            "30500002", "只有机器人管理员可以操作",
            "30500003", "该用户已是家庭成员",
            "30500007", "机器人已解绑",
            "30500010", "机器人存储空间已满");
    static final Map<String, String> PAGES = Map.of(
            "userservetreaty.htm", page("用户服务协议", "使用本应用即表示您同意按本协议使用机器人及其服务。请妥善保管账号和密码。"),
            "copyrightdeclare.htm", page("版权声明", "分享到广场的音频须为您本人拥有版权或已获授权的内容。"),
            "frequentlyaskedquestions.htm", page("常见问题", "机器人连不上网络？请确认手机和机器人在同一个Wi-Fi下，再重新绑定。"));

    private static StandinServer running;

    // Settings the server holds.
    final long storage = Long.getLong("standin.robotStorage", 64L * 1024 * 1024);
    final String robotIp = System.getProperty("standin.robotIp", "127.0.0.1");
    int versionCode = Integer.getInteger("standin.versionCode", 3);
    String versionUrl = System.getProperty("standin.versionUrl", "");
    final String updateUrl = versionUrl;   // the set update's address: its download is bytes that are not a signed app
    String versionDescription = System.getProperty("standin.versionDescription", "");
    final List<Map<String, Object>> params = new ArrayList<>();

    final String baseUrl;
    final HttpServer http;
    final Map<String, Api> apis = new HashMap<>();
    final Map<String, User> users = new HashMap<>();          // by phone
    final Map<String, User> sessions = new HashMap<>();       // by cookie value
    final Map<String, String> codes = new HashMap<>();        // SMS code by phone
    final Map<String, Robot> robots = new LinkedHashMap<>();  // by serial
    final Map<String, Doc> docs = new HashMap<>();            // by id
    final Map<Integer, List<Map<String, Object>>> plaza = new HashMap<>();
    final List<Map<String, Object>> reports = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();        // uploads by relative path
    int seq;

    /** Starts the server on the configured port, or returns the one already running. */
    public static synchronized StandinServer start() throws IOException {
        if (running == null) running = new StandinServer();
        return running;
    }

    /** Stops the server; the next start begins with empty state. */
    public static synchronized void stop() {
        if (running != null) running.http.stop(0);
        running = null;
    }

    /** The last SMS code issued to a phone (what the SMS gateway would have delivered). */
    public static String smsCode(String phone) {
        synchronized (running) { return running.codes.get(phone); }
    }

    /** Binds a robot as connectionRobot does: the serial to the phone's user as admin, heard code findCode. */
    public static void connectRobot(String findCode, String deviceSN, String phone, String ip) throws Fail {
        synchronized (running) { running.bind(findCode, deviceSN, phone, ip); }
    }

    /** Whether the serial is bound to anyone. */
    public static boolean bound(String deviceSN) {
        synchronized (running) { return running.robots.containsKey(deviceSN) && !running.robots.get(deviceSN).members.isEmpty(); }
    }

    /** Test hook: the newest version getLastVersions offers from now on (at start it comes from -Dstandin.version*). */
    public static void version(int code, String url, String description) {
        synchronized (running) { running.versionCode = code; running.versionUrl = url; running.versionDescription = description; }
    }

    /** Test hook: the reports warningAudioOutOfLine has taken, oldest first ({ipct_sid, warn_type, user_id}). */
    public static List<Map<String, Object>> reports() {
        synchronized (running) { return new ArrayList<>(running.reports); }
    }

    public String baseUrl() { return baseUrl; }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in server listening on " + start().baseUrl);
    }

    StandinServer() throws IOException {
        Properties conf = new Properties();
        try (InputStream in = new FileInputStream(System.getProperty("standin.config", "src/main/assets/configure.properties"))) {
            conf.load(in);
        }
        baseUrl = conf.getProperty("baseUrl");
        param("buyrobot", "购买机器人", "buyrobot", baseUrl);
        param("officalipaddr", "官方网站", "officalipaddr", baseUrl);
        param("connectionserve", "客服QQ", "qqserve", "10000");
        param("connectionserve", "客服电话", "phoneserve", "400-000-0000");
        param("connectionserve", "客服邮箱", "emailserve", "service@localhost");
        param("sound", "嗓门", "1", "童声");
        param("sound", "嗓门", "2", "女声");
        param("sound", "嗓门", "3", "男声");
        param("speed", "步伐", "1", "慢");
        param("speed", "步伐", "2", "中");
        param("speed", "步伐", "3", "快");
        param("warn", "举报", "1", "内容不适合儿童");
        param("warn", "举报", "2", "音质差");
        param("warn", "举报", "3", "侵犯版权");
        endpoints();
        for (String key : conf.stringPropertyNames()) {
            if (apis.containsKey(key)) apis.put(conf.getProperty(key), apis.remove(key));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(baseUrl).getPort()), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    private void param(String type, String name, String code, String value) {
        params.add(map("param_type", type, "param_name", name, "param_code", code, "param_value", value));
    }

    // ---------------------------------------------------------------- endpoints (registered by key, then by path)

    private void endpoints() {
        // Accounts
        apis.put("getAuthorCode", c -> {
            if (users.containsKey(c.p("userid"))) throw fail("30300001");
            return sms(c.p("userid"));
        });
        apis.put("getAuthorCodeToForget", c -> sms(c.account(c.p("userid")).phone));
        apis.put("registerAccount", c -> {
            String phone = c.p("userid");
            if (users.containsKey(phone)) throw fail("30300001");
            checkCode(phone, c.p("authCode"));
            User u = new User();
            u.sid = "" + (++seq);
            u.phone = phone;
            u.name = phone;
            u.password = c.p("password");
            u.regionId = c.p("mobileZoneId");
            users.put(phone, u);
            c.session = UUID.randomUUID().toString();   // registering logs the new user in
            sessions.put(c.session, u);
            return info(u);
        });
        apis.put("forgetPassword", c -> {
            User u = c.account(c.p("userid"));
            checkCode(u.phone, c.p("authCode"));
            u.password = c.p("password");
            return null;
        });
        apis.put("login", c -> {
            User u = c.account(c.p("userid"));
            if (!u.password.equals(c.p("password"))) throw fail("30300003");
            sessions.values().removeIf(s -> s == u);     // one session per user: older ones are logged out
            c.session = UUID.randomUUID().toString();
            sessions.put(c.session, u);
            Map<String, Object> m = info(u);
            m.putAll(map("user_passwd", u.password, "user_status", 1, "user_regionid", u.regionId, "user_level", "1"));
            return m;
        });
        apis.put("logout", c -> {
            sessions.remove(c.cookie());
            return null;
        });
        apis.put("isRegister", c -> info(c.account(c.p("userid"))));
        apis.put("getUserInfo", c -> {
            c.me();
            return info(c.account(c.p("userid")));
        });
        apis.put("updatePassword", c -> {
            User u = c.me();
            if (!u.password.equals(c.p("oldPassword"))) throw fail("30300003");
            u.password = c.p("newPassword");
            return null;
        });
        apis.put("updateUserInfo", c -> {
            User u = c.me();
            if (c.p("name") != null) u.name = c.p("name");
            if (c.p("sex") != null) u.sex = Integer.parseInt(c.p("sex"));
            if (c.p("facePictureUrl") != null) u.face = c.p("facePictureUrl");
            return null;
        });

        // Binding
        apis.put("connectionRobot", c -> {
            bind(c.p("findCode"), c.p("deviceSN"), c.p("userid"), c.p("ip"));
            return null;
        });
        apis.put("checkIsBinding", c -> {
            User u = c.me();
            for (Robot r : robots.values()) {
                if (r.members.containsKey(u.phone) && r.findCode.equals(c.p("findCode"))) return r.sn;
            }
            throw fail("30500001");
        });
        apis.put("getUserBindingRobotList", c -> {
            User u = c.me();
            List<Object> list = new ArrayList<>();
            for (Robot r : robots.values()) {
                Member m = r.members.get(u.phone);
                if (m != null) {
                    list.add(map("user_sid", u.sid, "name", r.name, "devicesn", r.sn, "role_name", m.role, "ip", r.ip, "state", "1"));
                }
            }
            return list;
        });
        apis.put("findIpByDeviceSn", c -> c.robot(c.p("deviceSN")).ip);
        apis.put("forceDisBindingDevice", c -> {
            Robot r = c.robot(c.p("deviceSN"));
            String me = c.me().phone, who = c.p("userid");
            if (!ADMIN.equals(r.members.get(me).role) && !me.equals(who)) throw fail("30500002");
            if (me.equals(who) && ADMIN.equals(r.members.get(me).role)) r.members.clear();   // the admin unbinds the robot
            else r.members.remove(who);
            return null;
        });

        // Family
        apis.put("getRobotUserList", c -> {
            Robot r = c.robot(c.p("deviceSN"));
            List<Object> list = new ArrayList<>();
            r.members.forEach((phone, m) -> {
                User u = users.get(phone);
                list.add(map("call", m.call, "user_name", u.name, "sex", u.sex, "user_id", phone, "role_name", m.role,
                        "face_picture_url", u.face, "device_sid", r.sn));
            });
            if (!r.babyName.isEmpty()) {
                list.add(map("call", "宝宝", "user_name", r.babyName, "sex", r.babySex, "user_id", "", "role_name", "",
                        "face_picture_url", r.babyFace, "device_sid", r.sn));
            }
            list.add(map("call", "机器人", "user_name", r.name, "sex", 0, "user_id", r.sn, "role_name", "",
                    "face_picture_url", "", "device_sid", r.sn));
            return list;
        });
        apis.put("addFamilyMember", c -> {
            Robot r = c.admin(c.p("deviceSN"));
            User u = c.account(c.p("userid"));
            if (r.members.containsKey(u.phone)) throw fail("30500003");
            r.members.put(u.phone, new Member(c.p("call"), MEMBER));
            return null;
        });
        apis.put("changeRelationName", c -> {
            c.robot(c.p("deviceSN")).members.get(c.me().phone).call = c.p("call");
            return null;
        });

        // Baby and robot
        apis.put("getBabyInfo", c -> {
            Robot r = c.robot(c.p("deviceSN"));
            return map("index_id", r.index, "sex", r.babySex, "face_picture_url", r.babyFace, "age", r.babyAge,
                    "user_sid", c.me().sid, "name", r.babyName, "device_sid", r.sn);
        });
        apis.put("updateBabyInfo", c -> {
            Robot r = c.robot(c.p("deviceSN"));
            r.babyName = c.p("name");
            r.babyAge = Integer.parseInt(c.p("age"));
            r.babySex = Integer.parseInt(c.p("sex"));
            if (c.p("face_picture_url") != null) r.babyFace = c.p("face_picture_url");
            return null;
        });
        apis.put("getRobotDeviceInfo", c -> {
            Robot r = c.robot(c.p("deviceSN"));
            return map("weight", null, "height", null, "nature", null, "birthplace", null, "tag", null, "name", r.name,
                    "device_sid", r.sn, "voice_type", param("sound", r.voice), "step_type", param("speed", r.step));
        });
        apis.put("updateRobotDeviceInfo", c -> {
            Robot r = c.robot(c.p("deviceSN"));
            r.name = c.p("name");
            r.voice = c.p("voice_type");
            r.step = c.p("step_type");
            return null;
        });
        apis.put("updateRobotName", c -> {
            c.robot(c.p("deviceSN")).name = c.p("name");
            return null;
        });
        apis.put("getParamList", c -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> p : params) if (p.get("param_type").equals(c.p("param_type"))) list.add(p);
            return list;
        });
        apis.put("getRobotSizeInfo", c -> sizes(c.robot(c.p("deviceSN"))));
        apis.put("getLastVersions", c -> map("version_code", versionCode, "url", versionUrl, "description", versionDescription));

        // Audio
        apis.put("getDocumentList", c -> {
            List<Object> list = new ArrayList<>();
            for (Doc d : c.robot(c.p("deviceSN")).docs) {
                list.add(map("id", d.id, "name", DOC_NAMES[d.type], "number", d.audios.size(), "type", d.type));
            }
            return list;
        });
        apis.put("getAudioList", c -> page(c.doc(c.p("documentID")).audios, c));
        apis.put("getfxgcAudioList", c -> {
            List<Map<String, Object>> all = plaza(c.doc(c.p("documentID")).type);
            return map("totalPage", (all.size() + c.i("pageRows") - 1) / c.i("pageRows"), "ipaiList", page(all, c));
        });
        apis.put("appVolumeUploadInfo", c -> {
            Doc d = c.doc(c.p("ipc_sid"));
            byte[] f = files.get(c.p("ipct_url"));
            take(d, List.of(audio(c.p("ipct_title"), c.p("ipct_url"), c.p("ipct_creator"), c.p("ipct_length"), f == null ? 0 : f.length)));
            return sizes(d.robot);
        });
        apis.put("removeipct", c -> {
            Doc d = c.doc(c.p("ipcsid"));
            d.audios.removeIf(a -> c.ids().contains(a.get("id")));
            return sizes(d.robot);
        });
        apis.put("shareToPlaza", c -> {
            Doc d = c.doc(c.p("documentID"));
            for (Map<String, Object> a : d.audios) if (c.ids().contains(a.get("id"))) plaza(d.type).add(copy(a));
            return null;
        });
        apis.put("plazaToShare", c -> {
            Doc d = c.doc(c.p("documentID"));
            List<Map<String, Object>> add = new ArrayList<>();
            // Added items keep their plaza ids: FindaudioActivity refuses plaza ids already in the category.
            for (Map<String, Object> a : plaza(d.type)) if (c.ids().contains(a.get("id"))) add.add(new LinkedHashMap<>(a));
            take(d, add);
            return null;
        });
        apis.put("warningAudioOutOfLine", c -> {
            c.doc(c.p("documentID"));
            reports.add(map("ipct_sid", c.p("ipct_sid"), "warn_type", c.p("warn_type"), "user_id", c.me().phone));
            return null;
        });

        // Files, pictures, videos
        apis.put("upload", c -> {
            c.me();
            String name = c.fileName, ext = name.contains(".") ? name.substring(name.lastIndexOf('.')) : "";
            String path = "upload/" + System.currentTimeMillis() + "_" + (++seq) + ext;
            files.put(path, c.fileData);
            return path;
        });
        apis.put("download", c -> new Raw(c.p("url"), files.getOrDefault(c.p("url"), !updateUrl.isEmpty() && updateUrl.equals(c.p("url"))
                ? ("stand-in update " + versionCode).getBytes(StandardCharsets.UTF_8) : null)));
        apis.put("uploadPictureInfo", c -> record(c, c.robot(c.p("device_sid")).pictures));
        apis.put("uploadVideoInfo", c -> record(c, c.robot(c.p("device_sid")).videos));
        apis.put("getPictureList", c -> records(c, "pictureListdata", c.robot(c.p("deviceSN")).pictures));
        apis.put("getVideoList", c -> records(c, "vedioListdata", c.robot(c.p("deviceSN")).videos));
        apis.put("removePictures", c -> removeRecords(c, true));
        apis.put("removeVideos", c -> removeRecords(c, false));
        apis.put("getRecordUIInfo", c -> {
            Robot r = c.robot(c.p("deviceSN"));
            return List.of(map("number", r.pictures.size(), "type", 1), map("number", r.videos.size(), "type", 2), map("number", 0, "type", 3));
        });
    }

    // ---------------------------------------------------------------- state helpers

    private String sms(String phone) {
        String code = String.format("%06d", new Random().nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[SMS to " + phone + "] 验证码 " + code);
        return null;
    }

    private void checkCode(String phone, String code) throws Fail {
        if (code == null || !code.equals(codes.get(phone))) throw fail("30300004");
        codes.remove(phone);
    }

    private Map<String, Object> info(User u) {
        return map("user_sid", u.sid, "user_name", u.name, "sex", u.sex, "face_picture_url", u.face, "user_id", u.phone);
    }

    private Robot robot(String sn) {
        return robots.computeIfAbsent(sn, k -> {
            Robot r = new Robot();
            r.sn = k;
            r.index = ++seq;
            r.ip = robotIp;
            r.voice = (String) params.stream().filter(p -> p.get("param_type").equals("sound")).findFirst().get().get("param_code");
            r.step = (String) params.stream().filter(p -> p.get("param_type").equals("speed")).findFirst().get().get("param_code");
            for (int t = 0; t < DOC_NAMES.length; t++) {
                Doc d = new Doc();
                d.id = "" + (++seq);
                d.type = t;
                d.robot = r;
                r.docs.add(d);
                docs.put(d.id, d);
            }
            return r;
        });
    }

    private synchronized void bind(String findCode, String sn, String phone, String ip) throws Fail {
        if (!users.containsKey(phone)) throw fail("30300002");
        Robot r = robot(sn);
        r.findCode = findCode;
        if (ip != null) r.ip = ip;
        Member m = r.members.computeIfAbsent(phone, k -> new Member("", ADMIN));
        m.role = ADMIN;
    }

    private Map<String, Object> param(String type, String code) {
        for (Map<String, Object> p : params) if (p.get("param_type").equals(type) && p.get("param_code").equals(code)) return p;
        return null;
    }

    private List<Map<String, Object>> plaza(int type) {
        return plaza.computeIfAbsent(type, k -> new ArrayList<>());
    }

    private Map<String, Object> audio(String name, String url, String source, String length, long size) {
        String now = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        return map("id", "" + (++seq), "name", name, "url", url, "source", source, "creattime", now, "length", length, "size", size);
    }

    private Map<String, Object> copy(Map<String, Object> a) {
        Map<String, Object> m = new LinkedHashMap<>(a);
        m.put("id", "" + (++seq));
        return m;
    }

    /** Adds audio to a document if the robot has room for it. */
    private void take(Doc d, List<Map<String, Object>> add) throws Fail {
        long size = 0;
        for (Map<String, Object> a : add) size += (Long) a.get("size");
        if (size > (Long) sizes(d.robot).get("odd_size")) throw fail("30500010");
        d.audios.addAll(add);
    }

    private Map<String, Object> sizes(Robot r) {
        long[] used = new long[DOC_NAMES.length];
        long all = 0;
        for (Doc d : r.docs) for (Map<String, Object> a : d.audios) used[d.type] += (Long) a.get("size");
        Map<String, Object> m = map("all_size", storage, "device_sid", r.sn);
        for (int t = 0; t < used.length; t++) {
            all += used[t];
            if (SIZE_FIELDS[t] != null) {
                m.put(SIZE_FIELDS[t], used[t]);
                m.put("std_" + SIZE_FIELDS[t], 0L);
            }
        }
        m.put("odd_size", storage - all);
        return m;
    }

    private Object record(Call c, List<Map<String, Object>> list) {
        list.add(map("id", "" + (++seq), "takername", c.p("takername"), "takerid", c.p("takerid"), "taketime", c.p("taketime"),
                "length", "", "url", c.p("url"), "small_url", c.p("url"), "big_url", c.p("url")));
        return null;
    }

    private Object records(Call c, String key, List<Map<String, Object>> list) throws Fail {
        List<Map<String, Object>> sorted = new ArrayList<>(list);
        sorted.sort((a, b) -> String.valueOf(b.get("taketime")).compareTo(String.valueOf(a.get("taketime"))));
        return map("totalCount", sorted.size(), "totalPage", (sorted.size() + c.i("pageRows") - 1) / c.i("pageRows"), key, page(sorted, c));
    }

    private Object removeRecords(Call c, boolean pictures) throws Fail {
        String me = c.me().phone;
        for (Robot r : robots.values()) {
            if (!r.members.containsKey(me)) continue;
            for (Iterator<Map<String, Object>> it = (pictures ? r.pictures : r.videos).iterator(); it.hasNext(); ) {
                Map<String, Object> m = it.next();
                if (c.ids().contains(m.get("id"))) {
                    files.remove(m.get("url"));
                    it.remove();
                }
            }
        }
        return null;
    }

    private static List<Map<String, Object>> page(List<Map<String, Object>> all, Call c) {
        int rows = c.i("pageRows"), from = Math.min(all.size(), (c.i("pageNo") - 1) * rows);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + rows)));
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Api api = apis.get(path);
            if (api == null) {
                String rel = path.startsWith("/robot/") ? path.substring(7) : "";
                if (PAGES.containsKey(rel)) send(ex, 200, "text/html; charset=utf-8", PAGES.get(rel).getBytes(StandardCharsets.UTF_8));
                else if (files.containsKey(rel)) send(ex, 200, type(rel), files.get(rel));
                else send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            Call c = new Call(ex);
            Object obj;
            String code = "", description = "";
            try {
                obj = api.call(c);
            } catch (Fail f) {
                obj = null;
                code = f.getMessage();
                description = ERRORS.get(code);
            }
            if (obj instanceof Raw raw) {
                send(ex, raw.data == null ? 404 : 200, type(raw.name), raw.data == null ? new byte[0] : raw.data);
                return;
            }
            if (c.session != null) ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + c.session + "; Path=/");
            Map<String, Object> reply = map("success", code.isEmpty(), "errorcode", code, "description", description, "obj", obj);
            send(ex, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    private static String type(String name) {
        String t = URLConnection.guessContentTypeFromName(name);
        return t != null ? t : "application/octet-stream";
    }

    /** One request: its params (form or multipart), its uploaded file and its session. */
    class Call {
        final HttpExchange ex;
        final Map<String, List<String>> params = new HashMap<>();
        String fileName;
        byte[] fileData;
        String session;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            if (ex.getRequestURI().getRawQuery() != null) form(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
            if (ct.startsWith("multipart/form-data") && b.find()) {
                multipart(body, ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1));
            } else {
                form(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void form(String s) {
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int eq = kv.indexOf('=');
                add(URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private void multipart(byte[] body, byte[] delim) {
            byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
            for (int pos = indexOf(body, delim, 0); pos >= 0 && body[pos + delim.length] != '-'; ) {
                int head = pos + delim.length + 2, data = indexOf(body, blank, head) + 4, next = indexOf(body, delim, data);
                String h = new String(body, head, data - 4 - head, StandardCharsets.UTF_8);
                byte[] value = Arrays.copyOfRange(body, data, next - 2);
                Matcher name = Pattern.compile("[;\\s]name=\"([^\"]*)\"").matcher(h);
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(h);
                if (file.find()) {
                    fileName = file.group(1);
                    fileData = value;
                } else if (name.find()) {
                    add(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private void add(String k, String v) {
            params.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }

        String p(String k) {
            List<String> v = params.get(k);
            return v == null ? null : v.get(0);
        }

        int i(String k) {
            return Integer.parseInt(p(k));
        }

        /** The comma-separated ids of param did. */
        List<String> ids() {
            return Arrays.asList(p("did").split(","));
        }

        String cookie() {
            for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
                for (String kv : h.split(";")) if (kv.trim().startsWith("JSESSIONID=")) return kv.trim().substring(11);
            }
            return null;
        }

        /** The session's user. */
        User me() throws Fail {
            User u = sessions.get(String.valueOf(cookie()));
            if (u == null) throw fail("30100002");
            return u;
        }

        /** A registered user by phone. */
        User account(String phone) throws Fail {
            User u = users.get(phone);
            if (u == null) throw fail("30300002");
            return u;
        }

        /** A robot the session's user belongs to. */
        Robot robot(String sn) throws Fail {
            Robot r = robots.get(sn);
            if (r == null || !r.members.containsKey(me().phone)) throw fail("30500007");
            return r;
        }

        Robot admin(String sn) throws Fail {
            Robot r = robot(sn);
            if (!ADMIN.equals(r.members.get(me().phone).role)) throw fail("30500002");
            return r;
        }

        /** A document of a robot the session's user belongs to. */
        Doc doc(String id) throws Fail {
            Doc d = docs.get(id);
            if (d == null) throw fail("30500007");
            robot(d.robot.sn);
            return d;
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- JSON and small types

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map<?, ?> m) {
            for (Map.Entry<?, ?> e : m.entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (o instanceof Collection<?> c) {
            for (Object e : c) sb.append(sb.length() == 0 ? "[" : ",").append(json(e));
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        sb.append('"');
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') sb.append('\\').append(ch);
            else if (ch < 0x20) sb.append(String.format("\\u%04x", (int) ch));
            else sb.append(ch);
        }
        return sb.append('"').toString();
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
                + text + "</p></body></html>";
    }

    static Fail fail(String code) {
        return new Fail(code);
    }

    /** A failed call: its message is the errorcode. */
    public static class Fail extends Exception {
        Fail(String code) { super(code); }
    }

    interface Api {
        Object call(Call c) throws Fail;
    }

    record Raw(String name, byte[] data) { }

    static class User {
        String sid, phone, name, password, regionId, face = "";
        int sex = 1;
    }

    static class Member {
        String call, role;
        Member(String call, String role) { this.call = call; this.role = role; }
    }

    static class Robot {
        String sn, name = "", ip, voice, step, findCode = "", babyName = "", babyFace = "";
        int index, babyAge, babySex;
        final Map<String, Member> members = new LinkedHashMap<>();
        final List<Doc> docs = new ArrayList<>();
        final List<Map<String, Object>> pictures = new ArrayList<>(), videos = new ArrayList<>();
    }

    static class Doc {
        String id;
        int type;
        Robot robot;
        final List<Map<String, Object>> audios = new ArrayList<>();
    }
}
