// Stand-in for the services the SDK reaches over HTTP: the operator's account server (sign-in, SMS
// gateway, user centre page, agreement pages, icons), the billing answer, the JuHe ad server and the
// event upload endpoint. Not the real services: one small JDK HTTP server on localhost (port from the
// system property sdkserver.port, default 18080), state in memory, every answer computed from the
// request and that state. SMS codes are printed on System.out as "SMS to PHONE: CODE".
package sdkserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class SdkServer {

    private static SdkServer running;

    // init 接口返回的运营配置，测试可改
    public final Map<String, Object> initSettings = new ConcurrentHashMap<>();
    // getQQ 接口返回的客服信息
    public volatile String customerService = "800800800";

    private final String base;
    private final byte[] iconPng = png(96, 96, 0xF08C00);
    private final byte[] logoPng = png(240, 96, 0x1E88E5);
    private final Random random = new Random();

    private final Map<String, User> users = new LinkedHashMap<>();          // user_id -> user
    private final Map<String, String> smsCodes = new HashMap<>();           // phone/type -> unused code
    private final Map<String, String> lastSms = new HashMap<>();            // phone/type -> last code sent
    private final Map<String, Map<String, String>> devices = new HashMap<>(); // uuid -> active request
    private final Map<String, Map<String, String>> orders = new HashMap<>();  // order_id -> pay request
    private final Set<String> paidOrders = new HashSet<>();
    private final Map<String, Integer> adCodes = new HashMap<>();
    private final List<String> uploads = new ArrayList<>();
    private int nextUserId = 100001;

    private static class User {
        String id;
        String account;
        String password;
        String phone = "";
        String token = "";
        String realName = "";
        String idcard = "";
        String ageStatus = "0";
    }

    /**
     * 启动（已在运行则返回运行中的那个）
     */
    public static synchronized SdkServer start() {
        if (running == null) {
            int port = Integer.parseInt(System.getProperty("sdkserver.port", "18080"));
            try {
                running = new SdkServer(port);
            } catch (IOException e) {
                throw new IllegalStateException("sdkserver: cannot listen on port " + port, e);
            }
        }
        return running;
    }

    public static void main(String[] args) {
        SdkServer server = start();
        System.out.println("SdkServer listening on " + server.base);
    }

    private SdkServer(int port) throws IOException {
        base = "http://localhost:" + port + "/";
        initSettings.put("verification_status", 0);
        initSettings.put("version_code", 0);
        initSettings.put("version_title", "");
        initSettings.put("version_content", "");
        initSettings.put("version_url", "");
        initSettings.put("appid", "");
        initSettings.put("icon", base + "web/icon.png");
        initSettings.put("logo", base + "web/logo.png");
        initSettings.put("icon_place", 50);
        initSettings.put("pact_url", base + "web/pact");
        initSettings.put("privacy_url", base + "web/privacy");
        initSettings.put("activity_swith", 0);
        initSettings.put("login_status", "1");
        initSettings.put("register_status", "1");
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    // ---- test hooks ----

    public synchronized void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    /** The last code sent to that phone for that type, null when none. */
    public synchronized String lastSmsCode(String phone, String type) {
        return lastSms.get(phone + "/" + type);
    }

    public synchronized List<String> tagentUploads() {
        return new ArrayList<>(uploads);
    }

    public synchronized void setAdCode(String gid, int code) {
        adCodes.put(gid, code);
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
        Map<String, String> p = parseForm(exchange.getRequestURI().getRawQuery());
        p.putAll(parseForm(body));
        if (path.startsWith("/api/")) {
            Map<String, Object> answer = api(path.substring(5), p);
            if (answer == null) {
                send(exchange, 404, "application/json", json(fail("接口不存在")));
            } else {
                send(exchange, 200, "application/json", json(answer));
            }
        } else if (path.startsWith("/juhe/")) {
            Map<String, Object> answer = juhe(path.substring(6), p);
            send(exchange, answer == null ? 404 : 200, "application/json", json(answer == null ? fail("接口不存在") : answer));
        } else if (path.equals("/tagent/upload")) {
            synchronized (this) {
                uploads.add(body);
            }
            Map<String, Object> answer = new LinkedHashMap<>();
            answer.put("status", 1);
            send(exchange, 200, "application/json", json(answer));
        } else if (path.equals("/web/icon.png")) {
            send(exchange, 200, "image/png", iconPng);
        } else if (path.equals("/web/logo.png")) {
            send(exchange, 200, "image/png", logoPng);
        } else if (path.equals("/web/pact")) {
            send(exchange, 200, "text/html", page("用户协议", "<p>用户协议（测试服务器占位页）。</p>"));
        } else if (path.equals("/web/privacy")) {
            send(exchange, 200, "text/html", page("隐私政策", "<p>隐私政策（测试服务器占位页）。</p>"));
        } else if (path.equals("/web/UserCenter/index")) {
            send(exchange, 200, "text/html", userCenterPage(p));
        } else {
            send(exchange, 404, "text/html", page("404", "<p>页面不存在</p>"));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type + "; charset=utf-8", text.getBytes("UTF-8"));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    // ---- the account server ----

    private synchronized Map<String, Object> api(String key, Map<String, String> p) {
        switch (key) {
            case "init":
                return init(p);
            case "active":
                return active(p);
            case "rapid_register":
                return rapidRegister();
            case "user_register":
                return userRegister(p);
            case "user_phone_register":
                return userPhoneRegister(p);
            case "user_login":
                return userLogin(p);
            case "phone_login":
                return phoneLogin(p);
            case "user_info":
                return userInfo(p);
            case "user_phone":
                return userPhone(p);
            case "send_sms":
                return sendSms(p);
            case "sms_ver":
                return smsVer(p);
            case "user_update_data":
                return userUpdateData(p);
            case "user_phone_update":
                return userPhoneUpdate(p);
            case "idcard_change":
                return idcardChange(p);
            case "getQQ":
                Map<String, Object> qq = ok("获取成功");
                qq.put("customerService", customerService);
                return qq;
            case "pay":
                return pay(p);
            default:
                return null;
        }
    }

    private Map<String, Object> init(Map<String, String> p) {
        if (param(p, "game_id").isEmpty()) {
            return fail("游戏参数错误");
        }
        Map<String, Object> answer = ok("初始化成功");
        answer.putAll(initSettings);
        return answer;
    }

    private Map<String, Object> active(Map<String, String> p) {
        String uuid = param(p, "uuid");
        if (uuid.isEmpty()) {
            return fail("设备信息错误");
        }
        boolean known = devices.containsKey(uuid);
        devices.put(uuid, p);
        return ok(known ? "设备已激活" : "激活成功");
    }

    private Map<String, Object> rapidRegister() {
        String account;
        do {
            account = "yk" + (100000 + random.nextInt(900000));
        } while (findByAccount(account) != null);
        String password = randomString("abcdefghjkmnpqrstuvwxyz", 4) + randomString("0123456789", 4);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("account", account);
        data.put("password", password);
        Map<String, Object> answer = ok("获取成功");
        answer.put("data", data);
        return answer;
    }

    private Map<String, Object> userRegister(Map<String, String> p) {
        String account = param(p, "account");
        String password = param(p, "password");
        if (!account.matches("[A-Za-z0-9]{6,16}")) {
            return fail("账号格式错误");
        }
        if (!password.matches("[A-Za-z0-9]{6,16}")) {
            return fail("密码格式错误");
        }
        if (findByAccount(account) != null) {
            return fail("账号已存在");
        }
        User user = newUser(account, password);
        Map<String, Object> answer = ok("注册成功");
        answer.put("user_id", user.id);
        return answer;
    }

    private Map<String, Object> userPhoneRegister(Map<String, String> p) {
        String phone = param(p, "account");
        String password = param(p, "password");
        if (!phone.matches("\\d{11}")) {
            return fail("手机号格式错误");
        }
        if (!password.matches("[A-Za-z0-9]{6,16}")) {
            return fail("密码格式错误");
        }
        if (findByAccount(phone) != null || findByPhone(phone) != null) {
            return fail("该手机号已注册");
        }
        if (!takeCode(phone, "register", param(p, "code"))) {
            return fail("验证码错误");
        }
        User user = newUser(phone, password);
        user.phone = phone;
        Map<String, Object> answer = ok("注册成功");
        answer.put("user_id", user.id);
        return answer;
    }

    private Map<String, Object> userLogin(Map<String, String> p) {
        String account = param(p, "account");
        User user = findByAccount(account);
        if (user == null && !account.isEmpty()) {
            user = findByPhone(account);
        }
        if (user == null) {
            return fail("账号不存在");
        }
        if (!user.password.equals(param(p, "password"))) {
            return fail("密码错误");
        }
        user.token = newToken();
        Map<String, Object> answer = ok("登录成功");
        answer.put("user_id", user.id);
        answer.put("token", user.token);
        return answer;
    }

    private Map<String, Object> phoneLogin(Map<String, String> p) {
        String phone = param(p, "phone");
        if (!phone.matches("\\d{11}")) {
            return fail("手机号格式错误");
        }
        if (!takeCode(phone, "phone_login", param(p, "code"))) {
            return fail("验证码错误");
        }
        User user = findByPhone(phone);
        if (user == null) {
            user = findByAccount(phone);
        }
        if (user == null) {
            // 手机号首次登录即注册
            user = newUser(phone, randomString("abcdefghjkmnpqrstuvwxyz", 4) + randomString("0123456789", 4));
            user.phone = phone;
        }
        user.token = newToken();
        Map<String, Object> answer = ok("登录成功");
        answer.put("user_id", user.id);
        answer.put("password", user.password);
        answer.put("token", user.token);
        return answer;
    }

    private Map<String, Object> userInfo(Map<String, String> p) {
        String userId = param(p, "user_id");
        User user = userId.isEmpty() ? findByAccount(param(p, "account")) : users.get(userId);
        if (user == null) {
            return fail("用户不存在");
        }
        Map<String, Object> answer = ok("获取成功");
        answer.put("id", user.id);
        answer.put("account", user.account);
        answer.put("phone", user.phone);
        answer.put("age_status", user.ageStatus);
        answer.put("real_name", user.realName);
        answer.put("idcard", user.idcard);
        return answer;
    }

    private Map<String, Object> userPhone(Map<String, String> p) {
        User user = users.get(param(p, "user_id"));
        if (user == null) {
            return fail("用户不存在");
        }
        Map<String, Object> answer = ok("获取成功");
        answer.put("phone", user.phone);
        return answer;
    }

    private Map<String, Object> sendSms(Map<String, String> p) {
        String phone = param(p, "phone");
        String type = param(p, "type");
        if (!phone.matches("\\d{11}")) {
            return fail("手机号格式错误");
        }
        if (!type.matches("phone_login|register|verification|findpwd|binding|unbind")) {
            return fail("短信类型错误");
        }
        if (type.equals("register") && (findByAccount(phone) != null || findByPhone(phone) != null)) {
            return fail("该手机号已注册");
        }
        if (type.equals("binding") && findByPhone(phone) != null) {
            return fail("该手机号已绑定其他账号");
        }
        if (type.equals("findpwd") && findByPhone(phone) == null) {
            return fail("该手机号未绑定账号");
        }
        String code = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(phone + "/" + type, code);
        lastSms.put(phone + "/" + type, code);
        System.out.println("SMS to " + phone + ": " + code);
        return ok("发送成功");
    }

    private Map<String, Object> smsVer(Map<String, String> p) {
        String phone = param(p, "phone");
        String code = param(p, "code");
        if (!takeCode(phone, "verification", code) && !takeCode(phone, "unbind", code)) {
            return fail("验证码错误");
        }
        return ok("验证成功");
    }

    private Map<String, Object> userUpdateData(Map<String, String> p) {
        String code = param(p, "code");
        String type = param(p, "type");
        User user = users.get(param(p, "user_id"));
        if (user == null) {
            return fail("用户不存在");
        }
        if (code.equals("pwd") && (type.equals("resetpwd") || type.equals("findpwd"))) {
            String password = param(p, "password");
            if (!password.matches("[A-Za-z0-9]{6,16}")) {
                return fail("密码格式错误");
            }
            if (type.equals("resetpwd")) {
                if (!user.password.equals(param(p, "old_password"))) {
                    return fail("原密码错误");
                }
            } else {
                if (user.phone.isEmpty() || !user.phone.equals(param(p, "phone"))) {
                    return fail("手机号与绑定手机不一致");
                }
                if (!takeCode(user.phone, "findpwd", param(p, "sms_code"))) {
                    return fail("验证码错误");
                }
            }
            user.password = password;
            return ok("修改成功");
        }
        if (code.equals("phone")) {
            String phone = param(p, "phone");
            if (!phone.matches("\\d{11}")) {
                return fail("手机号格式错误");
            }
            if (findByPhone(phone) != null) {
                return fail("该手机号已绑定其他账号");
            }
            if (!takeCode(phone, "binding", param(p, "sms_code"))) {
                return fail("验证码错误");
            }
            user.phone = phone;
            return ok("绑定成功");
        }
        return fail("参数错误");
    }

    private Map<String, Object> userPhoneUpdate(Map<String, String> p) {
        User user = users.get(param(p, "user_id"));
        if (user == null) {
            return fail("用户不存在");
        }
        String phone = param(p, "phone");
        if (!phone.matches("\\d{11}")) {
            return fail("手机号格式错误");
        }
        if (!user.phone.equals(param(p, "old_phone"))) {
            return fail("原手机号不正确");
        }
        User owner = findByPhone(phone);
        if (owner != null) {
            return fail(owner == user ? "新手机号与原手机号相同" : "该手机号已绑定其他账号");
        }
        if (!takeCode(phone, "binding", param(p, "code"))) {
            return fail("验证码错误");
        }
        user.phone = phone;
        return ok("换绑成功");
    }

    private Map<String, Object> idcardChange(Map<String, String> p) {
        User user = users.get(param(p, "user_id"));
        if (user == null) {
            return fail("用户不存在");
        }
        String realName = param(p, "real_name");
        String idcard = param(p, "idcard");
        if (realName.isEmpty()) {
            return fail("请输入真实姓名");
        }
        if (!idcard.matches("\\d{17}[\\dXx]")) {
            return fail("身份证号格式错误");
        }
        user.realName = realName;
        user.idcard = idcard;
        user.ageStatus = "2";
        return ok("实名认证成功");
    }

    // 计费：记下订单；只有测试调用 markPaid 的订单才算已支付
    private Map<String, Object> pay(Map<String, String> p) {
        String orderId = param(p, "order_id");
        if (orderId.isEmpty()) {
            return fail("订单号不能为空");
        }
        User user = users.get(param(p, "user_id"));
        if (user == null || user.token.isEmpty() || !user.token.equals(param(p, "token"))) {
            return fail("登录已失效，请重新登录");
        }
        orders.put(orderId, p);
        if (!paidOrders.contains(orderId)) {
            return fail("未支付");
        }
        Map<String, Object> answer = ok("支付成功");
        answer.put("order_id", orderId);
        return answer;
    }

    // ---- the JuHe ad server ----

    private synchronized Map<String, Object> juhe(String key, Map<String, String> p) {
        Integer code = adCodes.get(param(p, "gid"));
        int n = code == null ? 0 : code;
        Map<String, Object> answer = new LinkedHashMap<>();
        switch (key) {
            case "ad_status":
                // 老网关格式：没有 gid 的查询被拒绝（status 0）
                if (param(p, "gid").isEmpty()) {
                    return fail("gid不能为空");
                }
                answer.put("status", 1);
                answer.put("code", n);
                return answer;
            case "ad_status_v2":
                answer.put("code", n);
                return answer;
            case "ad_pay_status":
                answer.put("code", paidOrders.contains(param(p, "order_id")) ? 1 : 0);
                return answer;
            default:
                return null;
        }
    }

    // ---- web pages ----

    private synchronized String userCenterPage(Map<String, String> p) {
        User user = users.get(param(p, "user_id"));
        String content;
        if (user == null || user.token.isEmpty() || !user.token.equals(param(p, "token"))) {
            content = "<p>登录已失效，请重新登录</p>";
        } else {
            content = "<p>账号：" + escape(user.account) + "</p>"
                    + "<p>手机：" + (user.phone.isEmpty() ? "未绑定" : escape(user.phone)) + "</p>"
                    + "<p>实名：" + (user.ageStatus.equals("2") ? "已认证" : "未认证") + "</p>";
        }
        return page("用户中心", content
                + "<script>if (window.android) { android.startTitle(JSON.stringify({title: document.title, isLasted: true})); }</script>");
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + content + "</body></html>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- helpers ----

    private User newUser(String account, String password) {
        User user = new User();
        user.id = String.valueOf(nextUserId++);
        user.account = account;
        user.password = password;
        users.put(user.id, user);
        return user;
    }

    private User findByAccount(String account) {
        for (User user : users.values()) {
            if (user.account.equals(account)) {
                return user;
            }
        }
        return null;
    }

    private User findByPhone(String phone) {
        for (User user : users.values()) {
            if (!phone.isEmpty() && user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    // 验证码用过即失效
    private boolean takeCode(String phone, String type, String code) {
        String key = phone + "/" + type;
        if (code.isEmpty() || !code.equals(smsCodes.get(key))) {
            return false;
        }
        smsCodes.remove(key);
        return true;
    }

    private String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private String randomString(String chars, int length) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    private static String param(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null || value.equals("null") ? "" : value.trim();
    }

    private static Map<String, Object> ok(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 1);
        answer.put("return_msg", msg);
        return answer;
    }

    private static Map<String, Object> fail(String msg) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 0);
        answer.put("return_msg", msg);
        return answer;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return form;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(decode(key), decode(value));
        }
        return form;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    // JSON 输出：非 ASCII 字符写成 unicode 转义，客户端用什么字符集读都不乱码
    private static String json(Object value) {
        StringBuilder builder = new StringBuilder();
        writeJson(builder, value);
        return builder.toString();
    }

    private static void writeJson(StringBuilder builder, Object value) {
        if (value == null) {
            builder.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            builder.append(value);
        } else if (value instanceof Map) {
            builder.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    builder.append(',');
                }
                first = false;
                writeJson(builder, String.valueOf(entry.getKey()));
                builder.append(':');
                writeJson(builder, entry.getValue());
            }
            builder.append('}');
        } else {
            String text = value.toString();
            builder.append('"');
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '"' || c == '\\') {
                    builder.append('\\').append(c);
                } else if (c < 0x20 || c > 0x7e) {
                    builder.append(String.format("\\u%04x", (int) c));
                } else {
                    builder.append(c);
                }
            }
            builder.append('"');
        }
    }

    // 纯色 PNG（RGB，每行不滤波），手工拼出，不依赖 java.awt
    private static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                pixels.write(0);
                for (int x = 0; x < width; x++) {
                    pixels.write(rgb >> 16);
                    pixels.write(rgb >> 8);
                    pixels.write(rgb);
                }
            }
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(zipped);
            deflater.write(pixels.toByteArray());
            deflater.close();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream headerData = new DataOutputStream(header);
            headerData.writeInt(width);
            headerData.writeInt(height);
            headerData.write(new byte[]{8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(data, "IHDR", header.toByteArray());
            chunk(data, "IDAT", zipped.toByteArray());
            chunk(data, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream data, String type, byte[] content) throws IOException {
        byte[] name = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(content);
        data.writeInt(content.length);
        data.write(name);
        data.write(content);
        data.writeInt((int) crc.getValue());
    }
}
