/*
 * Stand-in for the company server the app talks to (ConnectionUtil.SERVER): a replacement written
 * from the app's callers (retorfit.TorleviaRetrofit and the presenters), not the maker's server.
 * State lives in memory, seeded from stubs-server-seed.json. The app's AES (AESModule) is the
 * protocol for passwords, phones, coordinates, addresses and company names. SMS certification
 * codes and e-mail codes go to an outbox that runs and tests read.
 */
package com.torlevia.stubs.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    static final String SEED = "stubs-server-seed.json";
    static final long CODE_LIFE = 180 * 1000;
    static final List<String> ROUTE = Arrays.asList("WH", "RL", "SL", "TB");
    static final SecureRandom RANDOM = new SecureRandom();

    static class Company { int key; String name; String type; }

    static class Account {
        int key; int company; String id, password, name, phone, email, auth, token;
        int manageVer, personalVer;     // terms versions agreed to, 0 for none
    }

    static class Product {
        long sequence; String name; int maker;
        Long box;                       // the box this item is packed in
        List<Long> contents = new ArrayList<>();
        List<Event> events = new ArrayList<>();
    }

    static class Event { String menu, time, lat, lng, address, country, createdAt, releaseAt, timelimit; long at; int account, company; }

    static class Code { String code; long at; boolean confirmed; }

    static class Seed {
        String currentVersionName; int minVersionCode, manageTermsVersion, personalTermsVersion;
        List<Company> companies; List<Account> accounts; List<Product> products;
    }

    final Gson gson = new Gson();
    final String key;                   // the 16-byte AES key handed out as encryptedKey
    HttpServer http;
    Seed s;
    Map<String, Code> certCodes, mailCodes;
    List<String[]> outbox;
    boolean smsAvailable;
    long lastAt;

    StubServer() {
        StringBuilder k = new StringBuilder();
        for (int i = 0; i < 16; i++) k.append("abcdefghijkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(32)));
        key = k.toString();
        reset();
    }

    /** Starts on 127.0.0.1 with a free port. */
    public static StubServer start() throws IOException {
        final StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.http.createContext("/appInterface/", ex -> server.handle(ex));
        server.http.start();
        return server;
    }

    /** Base address to put in System property "cmarc.server" before ConnectionUtil loads. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Back to the seeded state; the AES key stays. */
    public synchronized void reset() {
        try (InputStream in = openSeed()) {
            s = gson.fromJson(new InputStreamReader(in, "UTF-8"), Seed.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (Account a : s.accounts) {
            a.manageVer = s.manageTermsVersion;
            a.personalVer = s.personalTermsVersion;
        }
        for (Product p : s.products) {
            p.contents = new ArrayList<>();
            p.events = new ArrayList<>();
        }
        certCodes = new HashMap<>();
        mailCodes = new HashMap<>();
        outbox = new ArrayList<>();
        smsAvailable = true;
    }

    static InputStream openSeed() throws IOException {
        InputStream in = StubServer.class.getClassLoader().getResourceAsStream(SEED);
        return in != null ? in : new FileInputStream(new File("stubs/host/resources", SEED));
    }

    // ---- settings and outbox for runs and tests ----

    public synchronized void setForceUpdate(boolean force) { s.minVersionCode = force ? Integer.MAX_VALUE : 0; }

    public synchronized void setCurrentVersionName(String name) { s.currentVersionName = name; }

    /** A version above what an account agreed to makes its login ask for re-agreement. */
    public synchronized void setTermsVersions(int manage, int personal) {
        s.manageTermsVersion = manage;
        s.personalTermsVersion = personal;
    }

    /** When false, certification requests get 503 with the server's message. */
    public synchronized void setSmsAvailable(boolean available) { smsAvailable = available; }

    /** Forgets every login, so the next call with a token gets 403. */
    public synchronized void dropTokens() {
        for (Account a : s.accounts) a.token = null;
    }

    /** The last code sent to a phone number or e-mail address, or null. */
    public synchronized String lastCode(String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) if (outbox.get(i)[0].equals(to)) return outbox.get(i)[1];
        return null;
    }

    /** Every message sent, as "to:code", oldest first. */
    public synchronized List<String> outbox() {
        List<String> list = new ArrayList<>();
        for (String[] m : outbox) list.add(m[0] + ":" + m[1]);
        return list;
    }

    /** Records a scan event for an account as the scan call does; returns the result code. */
    public synchronized int scan(String accountId, long sequence, String menu, double lat, double lng, String address) {
        Map<String, Object> r = distribute(byId(accountId), sequence, menu, String.valueOf(lat), String.valueOf(lng), address, "CN");
        return (Integer) r.get("resultCode");
    }

    /** The dates (createdAt, releaseAt, timelimit) the app sent with the item's latest route event. */
    public synchronized List<String> dates(long sequence) {
        Event e = last(product(sequence));
        return Arrays.asList(e.createdAt, e.releaseAt, e.timelimit);
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        Object reply;
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            Map<String, String> f = new HashMap<>();
            for (String pair : body.toString("UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) f.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
            String name = ex.getRequestURI().getPath().substring("/appInterface/".length());
            synchronized (this) {
                reply = f.get("ids") == null ? r(400, "ids missing") : call(name, f);
            }
        } catch (RuntimeException e) {
            reply = r(400, String.valueOf(e));
        }
        byte[] out = gson.toJson(reply).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(reply == null ? 404 : 200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    Object call(String name, Map<String, String> f) {
        switch (name) {
            case "GetAppInfo": return appInfo(f);
            case "CertificationCode": return certificationCode(f);
            case "Login": return login(f);
            case "ConfirmMail": return confirmMail(f);
            case "Confirm": return confirm(f);
            case "SignUp": return signUp(f);
        }
        Account a = s.accounts.stream().filter(x -> x.token != null && x.token.equals(f.get("token"))).findFirst().orElse(null);
        if (a == null) return r(403, "登录已过期，请重新登录");
        boolean active = a.auth.equals("AU01") || a.auth.equals("AU02");
        switch (name) {
            case "ReAgreeTerms": return reAgree(a, f);
            case "CheckToken": return a.key == num(f, "enterpriseUserKey") ? r(200, null) : r(401, "账号不一致");
            case "ModifyAccount": return modify(a, f);
        }
        if (!active) return r(401, "无权限");
        switch (name) {
            case "GetStaffList": return staffList(a);
            case "AddStaff": return addStaff(a, f);
            case "ModifyStaff": case "DisableStaff": case "EnableStaff": return changeStaff(a, name, f);
            case "HistroyList": return history(a, f);
            case "GetStockList": return stock(a);
            case "GetDistributionList": return route(f);
            case "SendDistributionInfo":
                Map<String, Object> r = distribute(a, num(f, "sequence"), f.get("menu"), dec(f.get("latitude")), dec(f.get("longitude")),
                        dec(f.get("address")), f.get("countryCode"));
                if (r.get("resultCode").equals(200)) {
                    Event e = last(product(num(f, "sequence")));
                    e.createdAt = f.get("createdAt");
                    e.releaseAt = f.get("releaseAt");
                    e.timelimit = f.get("timelimit");
                }
                return r;
            case "SendPackingInfo": return pack(a, f);
            case "SendUnpacking": return unpack(a, num(f, "sequence"));
        }
        return null;
    }

    // ---- calls ----

    Object appInfo(Map<String, String> f) {
        if (!"Android".equals(f.get("os"))) return r(400, "unknown os");
        return r(200, null, "forceUpdate", num(f, "versionCode") < s.minVersionCode,
                "currentVersionName", s.currentVersionName,
                "encryptedKey", aes(Cipher.ENCRYPT_MODE, "AES_KEY_16_BYTES", key));
    }

    Object certificationCode(Map<String, String> f) {
        Account a = byId(f.get("id"));
        if (a == null || !a.password.equals(dec(f.get("password")))) return r(412, "invalid login info");
        if (!smsAvailable) return r(503, "短信服务暂时不可用，请稍后再试");
        if (a.phone == null || a.phone.isEmpty()) return r(414, "no phone number");
        certCodes.put(a.id, send(a.phone));
        return r(200, null);
    }

    Object login(Map<String, String> f) {
        Account a = byId(f.get("id"));
        Code c = certCodes.get(f.get("id"));
        if (a == null || !valid(c) || !c.code.equals(f.get("certificationCode"))) return r(400, "certification code does not match");
        certCodes.remove(a.id);
        a.token = UUID.randomUUID().toString();
        // A term is changed when the current version was not agreed to; its Yn is then N.
        boolean manageChanged = a.manageVer < s.manageTermsVersion, personalChanged = a.personalVer < s.personalTermsVersion;
        return r(200, null, "id", a.id, "name", a.name, "token", a.token, "enterpriseUserKey", a.key,
                "mobilePhoneNumber", enc(a.phone), "auth", a.auth, "type", company(a.company).type,
                "manageYn", manageChanged ? "N" : "Y", "personalInfoYn", personalChanged ? "N" : "Y",
                "manageChgYn", manageChanged ? "Y" : "N", "personalInfoChgYn", personalChanged ? "Y" : "N");
    }

    Object reAgree(Account a, Map<String, String> f) {
        if (a.key != num(f, "enterpriseUserKey")) return r(401, "账号不一致");
        agree(a, f);
        return r(200, null);
    }

    /** Records the current version of each term whose Yn is Y, and none of the others. */
    void agree(Account a, Map<String, String> f) {
        a.manageVer = "Y".equals(f.get("manageYn")) ? s.manageTermsVersion : 0;
        a.personalVer = "Y".equals(f.get("personalInfoYn")) ? s.personalTermsVersion : 0;
    }

    Object confirmMail(Map<String, String> f) {
        String email = f.get("email");
        if (email == null || !email.contains("@")) return r(400, "invalid e-mail");
        if (byEmail(email) != null) return r(409, "e-mail already registered");
        mailCodes.put(email, send(email));
        return r(200, null);
    }

    Object confirm(Map<String, String> f) {
        Code c = mailCodes.get(f.get("email"));
        if (!valid(c)) return r(404, "no code for this e-mail");
        if (!c.code.equals(f.get("confirmNumber"))) return r(400, "code does not match");
        c.confirmed = true;
        return r(200, null);
    }

    Object signUp(Map<String, String> f) {
        String email = f.get("email");
        if (byId(f.get("id")) != null) return r(409, "id already used");
        if (byEmail(email) != null) return r(408, "e-mail already registered");
        Code c = mailCodes.get(email);
        if (c == null || !c.confirmed) return r(400, "e-mail not confirmed");
        if (!Arrays.asList("MF", "WS", "DST", "RT").contains(f.get("type"))) return r(400, "unknown type");
        Company co = new Company();
        co.key = s.companies.stream().mapToInt(x -> x.key).max().orElse(0) + 1;
        co.name = f.get("companyName");
        co.type = f.get("type");
        s.companies.add(co);
        Account a = newAccount(co.key, f.get("id"), dec(f.get("password")), f.get("companyName"), dec(f.get("call")), "AU00");
        a.email = email;
        agree(a, f);
        mailCodes.remove(email);
        return r(200, null);
    }

    Object modify(Account a, Map<String, String> f) {
        String pw = f.get("password");
        if (pw != null && !pw.isEmpty()) a.password = dec(pw);
        a.name = f.get("name");
        a.phone = dec(f.get("mobilePhoneNumber"));
        return r(200, null);
    }

    Object staffList(Account a) {
        if (!a.auth.equals("AU01")) return r(401, "无权限");
        List<Map<String, Object>> data = new ArrayList<>();
        for (Account x : s.accounts)
            if (x.company == a.company && x != a)
                data.add(m("id", x.id, "name", x.name, "auth", x.auth, "enterpriseUserKey", x.key, "mobilePhoneNumber", enc(x.phone)));
        return r(200, null, "data", data);
    }

    Object addStaff(Account a, Map<String, String> f) {
        if (!a.auth.equals("AU01")) return r(401, "无权限");
        if (byId(f.get("id")) != null) return r(409, "id already used");
        newAccount(a.company, f.get("id"), dec(f.get("password")), f.get("name"), dec(f.get("mobilePhoneNumber")), "AU02");
        return r(200, null);
    }

    Object changeStaff(Account a, String name, Map<String, String> f) {
        Account t = byKey((int) num(f, "enterpriseUserKey"));
        if (!a.auth.equals("AU01") || t == null || t == a || t.company != a.company) return r(401, "无权限");
        if (name.equals("DisableStaff")) {
            t.auth = "AU03";
            t.token = null;
        } else if (name.equals("EnableStaff")) {
            t.auth = "AU02";
        } else {
            return modify(t, f);
        }
        return r(200, null);
    }

    /** 20 rows of the user's route events older than "time", newest first. */
    Object history(Account a, Map<String, String> f) {
        int k = (int) num(f, "enterpriseUserKey");
        Account t = k == -1 ? a : byKey(k);
        if (t == null || (t != a && (!a.auth.equals("AU01") || t.company != a.company))) return r(401, "无权限");
        long before = Long.MAX_VALUE;
        String time = f.get("time");
        if (time != null && !time.isEmpty()) {
            try {
                before = format().parse(time).getTime();
            } catch (Exception e) {
                return r(400, "bad time");
            }
        }
        List<Object[]> rows = new ArrayList<>();
        for (Product p : s.products)
            for (Event e : p.events)
                if (e.account == t.key && e.at < before && ROUTE.contains(e.menu)) rows.add(new Object[]{e, p});
        rows.sort((x, y) -> Long.compare(((Event) y[0]).at, ((Event) x[0]).at));
        List<Map<String, Object>> data = new ArrayList<>();
        for (Object[] row : rows.subList(0, Math.min(20, rows.size()))) {
            Event e = (Event) row[0];
            Product p = (Product) row[1];
            data.add(m("sequence", p.sequence, "svcNm", p.name, "time", e.time, "bizNm", enc(company(p.maker).name), "type", e.menu));
        }
        return r(200, null, "enterpriseUserName", t.name, "data", data);
    }

    /** Items whose last route event puts them in this company's stock, counted by name. */
    Object stock(Account a) {
        Map<String, Integer> count = new LinkedHashMap<>();
        for (Product p : s.products)
            if (inStock(last(p), a.company)) count.put(p.name, count.getOrDefault(p.name, 0) + 1);
        List<Map<String, Object>> data = new ArrayList<>();
        for (Map.Entry<String, Integer> e : count.entrySet()) data.add(m("svcNm", e.getKey(), "totalCount", e.getValue()));
        return r(200, null, "data", data);
    }

    Object route(Map<String, String> f) {
        Product p = product(num(f, "sequence"));
        if (p == null) return r(404, "no such item");
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = p.events.size() - 1; i >= 0; i--) {
            Event e = p.events.get(i);
            if (ROUTE.contains(e.menu))
                data.add(m("enterpriseName", company(e.company).name, "latitude", enc(e.lat), "longitude", enc(e.lng),
                        "time", e.time, "productDistributionType", e.menu, "enterpriseUserName", byKey(e.account).name,
                        "fullAddress", enc(e.address), "locationCd", e.country));
        }
        return r(200, null, "data", data);
    }

    /** Stock-in, release, sale or refund of one item (a box carries its contents along). */
    Map<String, Object> distribute(Account a, long seq, String menu, String lat, String lng, String address, String country) {
        Product p = product(seq);
        Company co = company(a.company);
        if (!ROUTE.contains(menu) || lat == null || lng == null || address == null) return r(400, "bad request");
        if (co.type.equals("DST") && (menu.equals("SL") || menu.equals("TB"))) return r(401, "无权限");
        if (p == null) return r(404, "no such item");
        if (p.box != null) return r(410, "该商品已装箱（" + p.box + "），请先拆箱");
        Event last = last(p);
        String was = last == null ? null : last.menu;
        boolean mine = last != null && last.company == co.key;
        if (menu.equals(was) && mine || menu.equals("WH") && inStock(last, co.key)) return r(409, "already " + menu);
        if ("SL".equals(was) && !menu.equals("TB")) return r(413, "该商品已售出");
        if (menu.equals("WH") && ("WH".equals(was) || "TB".equals(was))) return r(411, "该商品在" + company(last.company).name + "库存中");
        if ((menu.equals("RL") || menu.equals("SL")) && !inStock(last, co.key)) return r(411, "该商品不在本公司库存中");
        if (menu.equals("TB") && !("SL".equals(was) && mine)) return r(412, "该商品未在本店销售");
        record(p, a, menu, lat, lng, address, country);
        return r(200, null);
    }

    Object pack(Account a, Map<String, String> f) {
        Product box = product(num(f, "sequence"));
        List<Product> items = new ArrayList<>();
        for (String part : String.valueOf(f.get("items")).split("-")) {
            Product p = part.matches("\\d+") ? product(Long.parseLong(part)) : null;
            if (p == null || p == box || items.contains(p)) return r(402, "packing failed");
            items.add(p);
        }
        if (box == null || items.size() != num(f, "count")) return r(402, "packing failed");
        if (box.box != null || !box.contents.isEmpty()) return r(401, "already packed");
        for (Product p : items) if (p.box != null) return r(401, "already packed");
        for (Product p : items) {
            p.box = box.sequence;
            box.contents.add(p.sequence);
        }
        record(box, a, "PK", null, null, null, null);
        return r(200, null);
    }

    Object unpack(Account a, long seq) {
        Product box = product(seq);
        if (box == null || box.contents.isEmpty()) return r(404, "not a packed box");
        record(box, a, "UP", null, null, null, null);
        for (long item : box.contents) product(item).box = null;
        box.contents.clear();
        return r(200, null);
    }

    void record(Product p, Account a, String menu, String lat, String lng, String address, String country) {
        Event e = new Event();
        e.at = lastAt = Math.max(System.currentTimeMillis(), lastAt + 1);
        e.time = format().format(e.at);
        e.menu = menu;
        e.account = a.key;
        e.company = a.company;
        e.lat = lat;
        e.lng = lng;
        e.address = address;
        e.country = country;
        p.events.add(e);
        for (long item : p.contents) record(product(item), a, menu, lat, lng, address, country);
    }

    // ---- helpers ----

    static Event last(Product p) {
        for (int i = p.events.size() - 1; i >= 0; i--) if (ROUTE.contains(p.events.get(i).menu)) return p.events.get(i);
        return null;
    }

    static boolean inStock(Event last, int company) {
        return last != null && last.company == company && (last.menu.equals("WH") || last.menu.equals("TB"));
    }

    static SimpleDateFormat format() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    }

    Code send(String to) {
        Code c = new Code();
        c.code = String.format("%06d", RANDOM.nextInt(1000000));
        c.at = System.currentTimeMillis();
        outbox.add(new String[]{to, c.code});
        return c;
    }

    static boolean valid(Code c) {
        return c != null && System.currentTimeMillis() - c.at < CODE_LIFE;
    }

    Account newAccount(int company, String id, String password, String name, String phone, String auth) {
        Account a = new Account();
        a.key = s.accounts.stream().mapToInt(x -> x.key).max().orElse(0) + 1;
        a.company = company;
        a.id = id;
        a.password = password;
        a.name = name;
        a.phone = phone;
        a.auth = auth;
        s.accounts.add(a);
        return a;
    }

    Account byId(String id) {
        return s.accounts.stream().filter(a -> a.id.equals(id)).findFirst().orElse(null);
    }

    Account byEmail(String email) {
        return s.accounts.stream().filter(a -> a.email != null && a.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    Account byKey(int key) {
        return s.accounts.stream().filter(a -> a.key == key).findFirst().orElse(null);
    }

    Company company(int key) {
        return s.companies.stream().filter(c -> c.key == key).findFirst().orElse(null);
    }

    Product product(long seq) {
        return s.products.stream().filter(p -> p.sequence == seq).findFirst().orElse(null);
    }

    static long num(Map<String, String> f, String name) {
        String v = f.get(name);
        return v != null && v.matches("-?\\d+") ? Long.parseLong(v) : Long.MIN_VALUE;
    }

    /** A reply: result code and message, then further name/value pairs. */
    static Map<String, Object> r(int code, String msg, Object... more) {
        Map<String, Object> r = m("resultCode", code, "resultMsg", msg);
        r.putAll(m(more));
        return r;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    String enc(String plain) {
        return plain == null ? null : aes(Cipher.ENCRYPT_MODE, key, plain);
    }

    /** null when the value is missing or not under this key. */
    String dec(String hex) {
        try {
            return hex == null ? null : aes(Cipher.DECRYPT_MODE, key, hex);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** AES/ECB/PKCS5 as AESModule does it: UTF-8 text in, hex out, and back. */
    static String aes(int mode, String key, String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(key.getBytes("UTF-8"), "AES"));
            if (mode == Cipher.DECRYPT_MODE) {
                byte[] in = new byte[text.length() / 2];
                for (int i = 0; i < in.length; i++) in[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
                return new String(cipher.doFinal(in), "UTF-8");
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(text.getBytes("UTF-8"))) hex.append(String.format("%02x", b & 0xff));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
