/*
 * STAND-IN for the app's backend, which cannot be reached here: the API server on backup-server.example
 * (port 9052: /api/MAccount, Detect, DetectPhoto, DetectDefine, Creater; port 9058: /photos/) and the pay
 * server at a fixed IP (/api/WxReportPay). Written from what the app sends and reads; state is in memory and
 * holds only what a run enters (through the app, or through the test hooks at the bottom).
 * The SMS gateway is a device: verification codes are printed on the console and readable with smsCode().
 * Billing answers unpaid: a record becomes paid only through a test's own call to markPaid().
 * The app reaches it through the JVM's http proxy setting (http.proxyHost=127.0.0.1, http.proxyPort=port());
 * the JDK's HttpServer then gets absolute URIs, so requests are routed by path alone, whatever the host or port.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {
    static final String DENIED = "已拒绝为此请求授权。";
    static final String FINISHED = "检测完成";
    static final String PHOTOS = "http://backup-server.example:9058/photos/"; // ApiConfig.photosUrl
    static final String DOWNLOADS = "http://backup-server.example:9052/download/";
    static final int PAGE_SIZE = 10;            // AutoListView's page size
    static final double COMMISSION_RATE = 0.2; // share of a paid report fee credited to its user

    static class User {
        JsonObject account = new JsonObject();  // RegisterData as registered (password kept current)
        JsonObject profile = new JsonObject();  // SelfData
        List<JsonObject> messages = new ArrayList<>();   // MsgData (+ Deleted)
        List<JsonObject> pushRegs = new ArrayList<>();   // JPushData
        List<double[]> cash = new ArrayList<>();         // {amount, settled 0/1}
        String referrer;
    }

    static class Rec {
        String owner;
        JsonObject data = new JsonObject();               // XNJCMBData
        Map<String, String> answers = new LinkedHashMap<>();  // keyandvalue of teams 10 and 20
        Map<String, String> photos = new LinkedHashMap<>();   // FileColumn -> photo name
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();   // token -> phone
    private final Map<String, String> codes = new HashMap<>();    // "reg:"/"pwd:" + phone -> code; phone -> last code sent
    private final Map<String, Rec> records = new LinkedHashMap<>(); // DetectTID -> record, oldest first
    private final Map<String, JsonObject> brands = new LinkedHashMap<>(); // BrandValue -> {BrandValue,Brand,Models}
    private final Map<String, byte[]> photos = new HashMap<>();   // name -> bytes, served at /photos/name
    private String version = "1.0";
    private int seq;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    public static BackendServer start(int port) throws IOException {
        BackendServer s = new BackendServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stubserver"); t.setDaemon(true); return t; });
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); executor.shutdownNow(); }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9052);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port()
                + " (run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port() + ")");
        System.out.println("Console: model <brand> <model> <tons> | version <v> | settle <phone> | revoke <phone>");
        java.io.BufferedReader console = new java.io.BufferedReader(new java.io.InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            String[] a = line.trim().split("\\s+");
            try {
                switch (a[0]) {
                    case "model": System.out.println("brand " + s.addModel(a[1], a[2], a.length > 3 ? a[3] : "")); break;
                    case "version": s.publishVersion(a[1]); System.out.println("published " + a[1]); break;
                    case "settle": s.settleWithdrawals(a[1]); System.out.println("settled " + a[1]); break;
                    case "revoke": s.revokeTokens(a[1]); System.out.println("revoked " + a[1]); break;
                    default: if (!a[0].isEmpty()) System.out.println("unknown command " + a[0]);
                }
            } catch (RuntimeException e) { System.out.println("error: " + e); }
        }
    }

    // ---------------------------------------------------------------- HTTP

    static class Reply extends RuntimeException {
        final int status; final Object body;
        Reply(int status, Object body) { super(null, null, false, false); this.status = status; this.body = body; }
    }

    static Reply error(int status, String message) {
        JsonObject o = new JsonObject(); o.addProperty("Message", message); return new Reply(status, o);
    }

    private void handle(HttpExchange ex) throws IOException {
        int status; Object body; String type = "application/json; charset=utf-8";
        try {
            byte[] in = readAll(ex.getRequestBody());
            synchronized (this) { body = route(ex, in); }
            status = ex.getRequestMethod().equals("POST") ? 201 : 200;
            if (body instanceof Reply) throw (Reply) body;
        } catch (Reply r) {
            status = r.status; body = r.body;
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 400; body = error(400, "请求无效：" + e).body;
        }
        byte[] out;
        if (body instanceof byte[]) {
            out = (byte[]) body;
            type = ex.getRequestURI().getPath().endsWith(".apk") ? "application/vnd.android.package-archive"
                    : ex.getRequestURI().getPath().contains("GetReport") ? "application/pdf" : "image/jpeg";
        } else out = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Returns the body of a success answer (GET 200, POST 201) or a Reply with its own status; throws a Reply on error. */
    private Object route(HttpExchange ex, byte[] in) {
        String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        if (method.equals("GET") && path.startsWith("/photos/")) return found(photos.get(path.substring(8)));
        if (method.equals("GET") && path.startsWith("/download/")) return found(path.equals("/download/" + apkName()) ? apk() : null);
        String key = method + " " + path.toLowerCase();
        switch (key) {
            case "POST /api/maccount/sendvalicode": return sendCode("reg:", json(in), false);
            case "POST /api/maccount/sendmodifypasswordvalicode": return sendCode("pwd:", json(in), true);
            case "POST /api/maccount/reg": return register(json(in));
            case "POST /api/maccount/modifypassword": return modifyPassword(json(in));
            case "POST /api/maccount/login": return login(json(in));
            case "GET /api/maccount/getqrbase64": return qr(q.get("chrs"));
            case "POST /api/wxreportpay": return payOrder(json(in));
        }
        String phone = tokens.get(bearer(ex));
        if (phone == null) throw error(401, DENIED);
        User u = users.get(phone);
        switch (key) {
            case "GET /api/maccount/getversion": {
                JsonObject a = new JsonObject();
                a.addProperty("APIVersion", version);
                a.addProperty("APIVersionAddr", DOWNLOADS + apkName());
                return array(a);
            }
            case "GET /api/detect/getjush": {
                JsonArray a = new JsonArray();
                for (JsonObject r : u.pushRegs)
                    if (s(r, "Mobile").equals(q.get("mobile")) && s(r, "DeviceId").equals(q.get("deviceid"))) a.add(r);
                return a;
            }
            case "POST /api/maccount/regjpush": return regPush(u, json(in));
            case "GET /api/detectdefine/getbrandmodel": {
                JsonArray a = new JsonArray();
                for (JsonObject b : brands.values()) a.add(b);
                return a;
            }
            case "POST /api/detect/postnewdetectnew": return newRecord(phone, json(in));
            case "POST /api/detect/postdetectteamnew": return teamAnswers(phone, json(in));
            case "GET /api/detect/getdetectheadsnew": return recordPage(phone, q);
            case "POST /api/detect/setdisplay": {
                JsonObject b = json(in);
                own(phone, s(b, "DetectTID")).data.addProperty("Display", s(b, "Display").isEmpty() ? "N" : s(b, "Display"));
                return null;
            }
            case "POST /api/detectphoto/putdetectphoto": {
                Map<String, Object> form = multipart(ex, in);
                Rec r = own(phone, (String) form.get("DetectTID"));
                String column = (String) form.get("FileColumn");
                if (column == null || column.isEmpty() || !(form.get("file") instanceof byte[])) throw error(400, "缺少照片或照片项");
                String name = r.data.get("DetectTID").getAsString() + "_" + column + ".jpg";
                photos.put(name, (byte[]) form.get("file"));
                r.photos.put(column, name);
                return null;
            }
            case "POST /api/detect/postdetectphotonew": {
                Rec r = own(phone, s(json(in), "DetectTID"));
                if (r.photos.isEmpty()) throw error(400, "该检测还没有上传照片");
                r.data.addProperty("PhotoFinsh", "Y");
                return null;
            }
            case "GET /api/creater/getcreater": return array(u.profile);
            case "POST /api/creater/postcreater": {
                for (Map.Entry<String, JsonElement> e : json(in).entrySet())
                    if (!e.getValue().isJsonNull() && !e.getKey().equals("UserCode") && !e.getKey().equals("Face"))
                        u.profile.add(e.getKey(), e.getValue());
                regionTexts(u.profile);
                return null;
            }
            case "POST /api/detectphoto/putface": {
                Object file = multipart(ex, in).get("file");
                if (!(file instanceof byte[]) || ((byte[]) file).length == 0) throw error(400, "没有收到头像文件");
                String name = "face_" + phone + "_" + (++seq) + ".jpg";
                photos.put(name, (byte[]) file);
                u.profile.addProperty("Face", PHOTOS + name);
                return null;
            }
            case "GET /api/creater/getcreaterincome": return array(income(phone));
            case "POST /api/creater/getcash": {
                double amount;
                try { amount = Double.parseDouble(s(json(in), "Amount")); } catch (NumberFormatException e) { amount = 0; }
                if (!(amount > 0)) throw error(400, "提现金额无效");
                if (amount > Double.parseDouble(s(income(phone), "DPI")) + 1e-9) throw error(400, "提现金额超出可提现金额");
                u.cash.add(new double[]{amount, 0});
                log(u, "已收到您的提现申请：" + money(amount) + "元，审核通过后将汇入您的账户。");
                return null;
            }
            case "GET /api/creater/getjpushlog": return messages(phone);
            case "POST /api/creater/deletejpushlog": {
                String id = s(json(in), "ID");
                for (JsonObject m : u.messages)
                    if (s(m, "ID").equals(id) && !m.has("Deleted")) { m.addProperty("Deleted", "Y"); return null; }
                throw error(400, "消息不存在");
            }
            case "GET /api/detectphoto/getreport": {
                Rec r = records.get(q.get("detecttid"));
                if (r == null || !r.owner.equals(phone) || !FINISHED.equals(s(r.data, "DStatus")) || !"Y".equals(s(r.data, "Paid")))
                    throw error(404, "报告未生成或未支付");
                return ReportPdf.make(r.data, r.answers);
            }
        }
        throw error(404, "找不到与请求 URI 匹配的 HTTP 资源：" + method + " " + path);
    }

    // ---------------------------------------------------------------- accounts

    private Object sendCode(String purpose, JsonObject body, boolean mustExist) {
        String phone = "";   // YZMData(phone): the phone number is its value
        for (Map.Entry<String, JsonElement> e : body.entrySet())
            if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().matches("1\\d{10}")) phone = e.getValue().getAsString();
        if (phone.isEmpty()) throw error(400, "手机号码不正确");
        if (mustExist && !users.containsKey(phone)) throw error(400, "该手机号尚未注册");
        if (!mustExist && users.containsKey(phone)) throw error(400, "该手机号已注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + phone, code);
        codes.put(phone, code);
        System.out.println("[SMS to " + phone + "] 验证码 " + code);
        return null;
    }

    private void checkCode(String purpose, JsonObject body) {
        String phone = s(body, "UserName");
        if (!codes.containsKey(purpose + phone) || !codes.get(purpose + phone).equals(s(body, "Validatecode")))
            throw error(400, "验证码不正确");
        codes.remove(purpose + phone);
    }

    private Object register(JsonObject b) {
        String phone = s(b, "UserName");
        if (users.containsKey(phone)) throw error(400, "该手机号已注册");
        if (s(b, "Password").isEmpty()) throw error(400, "密码不能为空");
        checkCode("reg:", b);
        User u = new User();
        u.account = b.deepCopy();
        u.account.remove("Validatecode");
        u.profile.addProperty("UserCode", phone);
        u.profile.addProperty("TrueName", s(b, "UserRealName"));
        users.put(phone, u);
        return null;
    }

    private Object modifyPassword(JsonObject b) {
        User u = users.get(s(b, "UserName"));
        if (u == null) throw error(400, "该手机号尚未注册");
        if (s(b, "Password").isEmpty()) throw error(400, "密码不能为空");
        checkCode("pwd:", b);
        u.account.addProperty("Password", s(b, "Password"));
        return null;
    }

    private Object login(JsonObject b) {
        User u = users.get(s(b, "Account"));
        if (u == null || !s(u.account, "Password").equals(s(b, "Password"))) throw error(400, "用户名或密码不正确");
        String token = hex(24);
        tokens.put(token, s(b, "Account"));
        JsonObject o = new JsonObject();
        o.addProperty("UserMobile", s(b, "Account"));
        o.addProperty("UserRealName", s(u.account, "UserRealName"));
        o.addProperty("Access_token", token);
        o.addProperty("Token_type", "bearer");
        o.addProperty("APIVersion", version);
        o.addProperty("APIVersionAddr", DOWNLOADS + apkName());
        return new Reply(200, o);
    }

    private Object regPush(User u, JsonObject b) {
        if (s(b, "NewId").isEmpty()) throw error(400, "缺少推送别名");
        String mobile = s(b, "UserCode").isEmpty() ? s(u.account, "UserName") : s(b, "UserCode");
        u.pushRegs.removeIf(r -> s(r, "Mobile").equals(mobile) && s(r, "DeviceId").equals(s(b, "DeviceId")));
        JsonObject r = new JsonObject();
        r.addProperty("JPushAlias", s(b, "NewId"));
        r.addProperty("Mobile", mobile);
        r.addProperty("DeviceId", s(b, "DeviceId"));
        r.addProperty("DeviceType", s(b, "DeviceType"));
        r.addProperty("DeviceTypeS", s(b, "DeviceTypeS"));
        r.addProperty("RegDate", now());
        u.pushRegs.add(r);
        return null;
    }

    /** SRTJData of the user, worked out from the state (also a test hook). */
    public synchronized JsonObject income(String phone) {
        User u = users.get(phone);
        double income = 0, frozen = 0, got = 0;
        int referred = 0;
        for (Rec r : records.values())
            if (r.owner.equals(phone) && "Y".equals(s(r.data, "Paid"))) income += Double.parseDouble(s(r.data, "Commission"));
        for (double[] c : u.cash) { if (c[1] == 0) frozen += c[0]; else got += c[0]; }
        for (User o : users.values()) if (phone.equals(o.referrer)) referred++;
        JsonObject o = new JsonObject();
        o.addProperty("UserCode", phone);
        o.addProperty("DPI", money(income - got - frozen));
        o.addProperty("ReferencerNum", String.valueOf(referred));
        o.addProperty("Income", money(income));
        o.addProperty("Frozen", money(frozen));
        o.addProperty("Balance", money(income - got));
        o.addProperty("GotCash", money(got));
        return o;
    }

    private Object qr(String link) {
        if (link == null || link.isEmpty()) throw error(400, "缺少二维码内容");
        try {
            Map<EncodeHintType, Object> hints = new HashMap<>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.MARGIN, 1);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(link, BarcodeFormat.QR_CODE, 300, 300, hints), "png", png);
            JsonObject o = new JsonObject();
            o.addProperty("Imgstr", Base64.getEncoder().encodeToString(png.toByteArray()));
            return array(o);
        } catch (Exception e) {
            throw error(500, "二维码生成失败：" + e.getMessage());
        }
    }

    // ---------------------------------------------------------------- valuation records

    private Object newRecord(String phone, JsonObject b) {
        JsonObject brand = brands.get(s(b, "BrandNew"));
        if (brand == null) throw error(400, "请选择品牌");
        if (s(b, "ModelNew").isEmpty()) throw error(400, "请选择型号");
        boolean listed = false;   // an unlisted model (typed on the "model missing" form) joins the brand's list
        for (JsonElement m : brand.getAsJsonArray("Models")) listed |= s(m.getAsJsonObject(), "Model").equals(s(b, "ModelNew"));
        if (!listed) brand.getAsJsonArray("Models").add(model(s(b, "ModelNew"), s(b, "PHeight")));
        Rec r = new Rec();
        r.owner = phone;
        r.data = b.deepCopy();
        String tid = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%04d", ++seq);
        r.data.addProperty("DetectTID", tid);
        r.data.addProperty("Brand", s(brand, "Brand"));
        r.data.addProperty("EqType", eqTypeName(s(b, "EqTypeNew")));
        r.data.addProperty("Team", "10");
        r.data.addProperty("DStatus", "待第10组检测");
        r.data.addProperty("Display", "Y");
        r.data.addProperty("Paid", "N");
        r.data.addProperty("PhotoFinsh", "N");
        r.data.addProperty("DTime", now());
        r.data.addProperty("DetectMan", phone);
        records.put(tid, r);
        JsonObject o = new JsonObject();
        o.addProperty("DetectTID", tid);
        o.addProperty("Team", "10");
        return o;
    }

    private Object teamAnswers(String phone, JsonObject b) {
        Rec r = own(phone, s(b, "DetectTID"));
        String team = s(r.data, "Team");
        if (team.isEmpty() || !team.equals(s(b, "Team"))) throw error(400, "该组已检测完成或不是当前待检测组");
        JsonArray kv = b.has("keyandvalue") && b.get("keyandvalue").isJsonArray() ? b.getAsJsonArray("keyandvalue") : new JsonArray();
        if (kv.size() == 0) throw error(400, "没有检测数据");
        for (JsonElement e : kv) r.answers.put(s(e.getAsJsonObject(), "Field"), s(e.getAsJsonObject(), "Value"));
        JsonObject o = new JsonObject();
        if (team.equals("10")) {
            r.data.addProperty("Team", "20");
            r.data.addProperty("DStatus", "待第20组检测");
            o.addProperty("Team", "20");
            return o;
        }
        double tons = num(s(r.data, "PHeight")), fee = tons <= 10 ? 30 : tons <= 30 ? 50 : 80;
        r.data.addProperty("Team", "");
        r.data.addProperty("DStatus", FINISHED);
        r.data.addProperty("DTime2", now());
        r.data.addProperty("Amount", money(fee));
        r.data.addProperty("Commission", money(fee * COMMISSION_RATE));
        r.data.addProperty("ListPrice", listPrice(r));
        log(users.get(phone), "您的估价（编号 " + s(r.data, "DetectTID") + "，" + s(r.data, "Brand") + " " + s(r.data, "ModelNew")
                + "）已检测完成，支付报告费 " + money(fee) + " 元后即可查看估价报告。");
        o.addProperty("Team", "");
        o.addProperty("Amount", money(fee));
        return o;
    }

    /** In 万 yuan: 4.5万 a ton new, less 10% a year of age, up to half for hours worked, 4% a fault. */
    static String listPrice(Rec r) {
        double tons = num(s(r.data, "PHeight")), hours = num(s(r.data, "WHoursNew"));
        double age = Math.max(0, Calendar.getInstance().get(Calendar.YEAR) - num(s(r.data, "FTime")));
        int faults = 0;
        for (String v : r.answers.values()) if ("Y".equals(v)) faults++;   // ticked fault checkboxes
        double price = tons * 4.5 * Math.pow(0.9, age) * (hours > 0 ? Math.max(0.5, 1 - hours / 40000) : 1) * Math.pow(0.96, faults);
        return money(price);
    }

    private Object recordPage(String phone, Map<String, String> q) {
        List<Rec> mine = new ArrayList<>();
        for (Rec r : records.values()) {
            boolean match = r.owner.equals(phone);
            for (String[] f : new String[][]{{"detecttid", "DetectTID"}, {"jqxlh", "JQXLH"}, {"dstatus", "DStatus"},
                    {"photofinsh", "PhotoFinsh"}, {"display", "Display"}, {"paid", "Paid"}, {"cid", "CID"}})
                match &= q.getOrDefault(f[0], "").isEmpty() || q.get(f[0]).equals(s(r.data, f[1]));
            if (match) mine.add(r);
        }
        Collections.reverse(mine);   // newest first
        int page = Math.max(1, (int) num(q.getOrDefault("pageindex", "1")));
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) a.add(mine.get(i).data);
        return a;
    }

    private Object payOrder(JsonObject b) {
        Rec r = records.get(s(b, "DetectTID"));
        if (r == null) throw error(400, "检测记录不存在");
        if (!FINISHED.equals(s(r.data, "DStatus"))) throw error(400, "检测尚未完成，不能支付");
        if ("Y".equals(s(r.data, "Paid"))) throw error(400, "该报告已支付");
        Map<String, String> p = new TreeMap<>();
        // The appid, partnerid and the signing key below are fixed placeholders, whereas a WeChat
        // Pay server fills in the merchant's own values. The sign is still built the way WeChat
        // Pay's MD5 scheme builds it: the fields sorted by key, joined as key=value&, then key=
        // appended, hashed and written in uppercase hex.
        p.put("appid", "YOUR_WX_APP_ID");          // the app's WeChat id, a placeholder like the app's own
        p.put("partnerid", "YOUR_WX_PARTNER_ID");
        // The prepay id is made up here from the time and random hex. Under WeChat Pay the server
        // gets it from WeChat's unified order API, so WeChat does not know this id, and a PayReq
        // built from it cannot complete a payment.
        p.put("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(8));
        p.put("noncestr", hex(16));
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        p.put("package", "Sign=WXPay");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
        sb.append("key=YOUR_WX_API_KEY");
        JsonObject o = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) o.addProperty(e.getKey(), e.getValue());
        o.addProperty("sign", md5(sb.toString()));
        return new Reply(200, o);
    }

    // ---------------------------------------------------------------- helpers

    private Rec own(String phone, String tid) {
        Rec r = records.get(tid);
        if (r == null || !r.owner.equals(phone)) throw error(400, "检测记录不存在");
        return r;
    }

    private void log(User u, String text) {
        JsonObject m = new JsonObject();
        m.addProperty("ID", String.valueOf(++seq));
        m.addProperty("JPTime", now());
        m.addProperty("Direction", text);
        u.messages.add(m);
    }

    static String eqTypeName(String id) {   // the app's own sblx.json asset names the types
        File f = new File(System.getProperty("stubserver.assets", "src/main/assets"), "sblx.json");
        try {
            for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray())
                if (s(e.getAsJsonObject(), "ItemClassId").equals(id)) return s(e.getAsJsonObject(), "ItemClassDesc");
        } catch (Exception ignored) { }
        return "";
    }

    /** The names of the profile's region codes (CountryText..CountyText), which the app selects its spinners by. */
    static void regionTexts(JsonObject p) {   // looked up in the app's own assx.json asset
        String[] keys = {"Country", "Province", "City", "County"};
        for (String k : keys) p.addProperty(k + "Text", "");
        File f = new File(System.getProperty("stubserver.assets", "src/main/assets"), "assx.json");
        try {
            JsonArray level = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
            for (int i = 0; i < keys.length && level != null; i++) {
                JsonArray next = null;
                for (JsonElement e : level)
                    if (s(e.getAsJsonObject(), "ID").equals(s(p, keys[i]))) {
                        p.addProperty(keys[i] + "Text", s(e.getAsJsonObject(), "Value"));
                        next = e.getAsJsonObject().getAsJsonArray("detail" + (i + 1));
                    }
                level = next;
            }
        } catch (Exception ignored) { }
    }

    static JsonObject model(String model, String pheight) {
        JsonObject m = new JsonObject();
        m.addProperty("Model", model);
        m.addProperty("PHeight", pheight == null ? "" : pheight);
        return m;
    }

    private String apkName() { return "app-" + version + ".apk"; }

    private byte[] apk() {   // any bytes stand for the package; 64 KiB so a download shows progress
        byte[] b = new byte[64 * 1024];
        byte[] v = ("APK " + version + "\n").getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < b.length; i++) b[i] = v[i % v.length];
        return b;
    }

    private static Object found(byte[] b) { if (b == null) throw error(404, "文件不存在"); return b; }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.toLowerCase().startsWith("bearer ") ? h.substring(7).trim() : "";
    }

    private static JsonObject json(byte[] in) {
        try {
            return JsonParser.parseString(new String(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            throw error(400, "请求内容不是有效的 JSON");
        }
    }

    static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(String v) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("-?\\d+(\\.\\d+)?").matcher(v == null ? "" : v);
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }

    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    static JsonArray array(JsonObject o) { JsonArray a = new JsonArray(); a.add(o); return a; }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02X", x));
            return sb.toString();
        } catch (Exception e) { throw new IllegalStateException(e); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) for (String part : raw.split("&")) {
            int i = part.indexOf('=');
            try {
                q.put(URLDecoder.decode(i < 0 ? part : part.substring(0, i), "UTF-8").toLowerCase(),
                        i < 0 ? "" : URLDecoder.decode(part.substring(i + 1), "UTF-8"));
            } catch (Exception e) { q.put(part, ""); }
        }
        return q;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** multipart/form-data as HttpUtil.sendMultipart writes it: text fields as String, file parts as byte[]. */
    static Map<String, Object> multipart(HttpExchange ex, byte[] in) {
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int bi = ct.indexOf("boundary=");
        if (bi < 0) throw error(400, "不是 multipart/form-data 请求");
        String boundary = ct.substring(bi + 9).split(";")[0].trim().replace("\"", "");
        String body = "\r\n" + new String(in, StandardCharsets.ISO_8859_1);   // one char per byte
        Map<String, Object> form = new HashMap<>();
        String[] parts = body.split(java.util.regex.Pattern.quote("\r\n--" + boundary), -1);
        for (int i = 1; i < parts.length; i++) {
            String p = parts[i];
            if (p.startsWith("--")) break;
            int h = p.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = p.substring(0, h), content = p.substring(h + 4);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            form.put(name.group(1), head.contains("filename=") ? bytes : new String(bytes, StandardCharsets.UTF_8));
        }
        return form;
    }

    // ---------------------------------------------------------------- test hooks

    /** The last verification code sent to this phone (registration or password reset), or null. */
    public synchronized String smsCode(String phone) { return codes.get(phone); }

    /** Publishes another app version; GetVersion and the APK address follow it. Default "1.0". */
    public synchronized void publishVersion(String v) { version = v; }

    /** The APK bytes served at the published APIVersionAddr. */
    public synchronized byte[] apkBytes() { return apk(); }

    /** The billing side: marks a finished record paid (its commission then counts as income). */
    public synchronized void markPaid(String detectTid) {
        Rec r = records.get(detectTid);
        if (r == null || !FINISHED.equals(s(r.data, "DStatus"))) throw new IllegalStateException("no finished record " + detectTid);
        r.data.addProperty("Paid", "Y");
    }

    /** Enters a catalogue model (the brand is created on first use); returns the brand's BrandValue. */
    public synchronized String addModel(String brand, String model, String pheight) {
        JsonObject b = null;
        for (JsonObject x : brands.values()) if (s(x, "Brand").equals(brand)) b = x;
        if (b == null) {
            b = new JsonObject();
            b.addProperty("BrandValue", String.format("B%03d", brands.size() + 1));
            b.addProperty("Brand", brand);
            b.add("Models", new JsonArray());
            brands.put(s(b, "BrandValue"), b);
        }
        b.getAsJsonArray("Models").add(model(model, pheight));
        return s(b, "BrandValue");
    }

    /** A registration made through a referrer's invite link (the web page outside the app). */
    public synchronized void refer(String referrerPhone, String phone) { users.get(phone).referrer = referrerPhone; }

    /** Pays out the user's requested withdrawals: frozen moves to GotCash. */
    public synchronized void settleWithdrawals(String phone) { for (double[] c : users.get(phone).cash) c[1] = 1; }

    /** Drops the user's tokens, so the next authenticated call answers 401 "已拒绝为此请求授权。". */
    public synchronized void revokeTokens(String phone) { tokens.values().removeIf(phone::equals); }

    /** RegisterData as stored (UserName, UserRealName, Password, SIMID), or null. */
    public synchronized JsonObject account(String phone) { User u = users.get(phone); return u == null ? null : u.account.deepCopy(); }

    /** SelfData of the user, or null. */
    public synchronized JsonObject profile(String phone) { User u = users.get(phone); return u == null ? null : u.profile.deepCopy(); }

    /** The user's records (XNJCMBData), newest first, hidden ones included. */
    public synchronized JsonArray records(String phone) {
        List<Rec> l = new ArrayList<>(records.values());
        JsonArray a = new JsonArray();
        for (int i = l.size() - 1; i >= 0; i--) if (l.get(i).owner.equals(phone)) a.add(l.get(i).data.deepCopy());
        return a;
    }

    /** The inspection answers (Field -> Value) stored for a record. */
    public synchronized Map<String, String> answers(String detectTid) { return new LinkedHashMap<>(records.get(detectTid).answers); }

    /** The inspection photos stored for a record: FileColumn -> image bytes. */
    public synchronized Map<String, byte[]> detectPhotos(String detectTid) {
        Map<String, byte[]> m = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : records.get(detectTid).photos.entrySet()) m.put(e.getKey(), photos.get(e.getValue()));
        return m;
    }

    /** A served image by its URL or name (e.g. the profile's Face), or null. */
    public synchronized byte[] photo(String urlOrName) { return photos.get(urlOrName.substring(urlOrName.lastIndexOf('/') + 1)); }

    /** The user's messages (MsgData), newest first, deleted ones left out. */
    public synchronized JsonArray messages(String phone) {
        JsonArray a = new JsonArray();
        List<JsonObject> l = users.get(phone).messages;
        for (int i = l.size() - 1; i >= 0; i--) if (!l.get(i).has("Deleted")) a.add(l.get(i).deepCopy());
        return a;
    }

    /** JPushData registered for the user. */
    public synchronized JsonArray pushRegistrations(String phone) {
        JsonArray a = new JsonArray();
        for (JsonObject r : users.get(phone).pushRegs) a.add(r.deepCopy());
        return a;
    }
}
