/*
 * Stand-in for the app's backend, which cannot be had: the form calls under /apis/, working on the
 * in-memory State of the replacement server.
 */
package server;

import static server.State.date;
import static server.State.integer;
import static server.State.ms;
import static server.State.num;
import static server.State.page;
import static server.State.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

class Apis {
    /** Calls that run logged out and never answer U_NOT_LOGIN. */
    static final Set<String> OPEN = new HashSet<>(Arrays.asList("getsystime", "getadvertising", "getversions", "login",
            "isexistusercode", "getmsgkey", "checkverificationcode", "registerdriver", "findpassword"));
    private static final Set<String> FORM_FIELDS = set("Key", "Data", "VerifyKey", "VerifyCode");
    private static final Set<String> BEFORE = set("1", "2", "3", "4", "5", "9", "10", "11", "12", "15", "16");
    private static final Set<String> RECEIVING = set("7", "8", "17");
    private static final Set<String> CLOSED = set("13", "14");
    private static final Set<String> ADJUSTABLE = set("3", "5", "10", "12");
    private static final long WINDOW_MS = 1800 * 1000L;
    private static final long SMS_VALID_MS = 10 * 60 * 1000L;
    private static final int SMS_PER_DAY = 30;

    private final State st;

    Apis(State st) { this.st = st; }

    private static Set<String> set(String... s) { return new HashSet<>(Arrays.asList(s)); }

    private static State.Fail fail(String code) { return new State.Fail(code); }

    /** Runs one call; returns the Data (object/array, a plain string, or null) or throws Fail. */
    JsonElement call(String name, JsonObject d, String me, Map<String, FreightServer.Part> files) {
        switch (name) {
            // ---- users ----
            case "login": return login(d);
            case "getuserinfo": return user(need(st.account("USER_CODE", str(d, "USER_CODE"))));
            case "appenddriverinfo": return appendDriver(me);
            case "registerdriver": return register(d);
            case "isexistusercode":
                if (st.account("USER_CODE", str(d, "USER_CODE")) == null) throw fail("NO_DATA");
                return null;
            case "getmsgkey": return sendSms(str(d, "USER_CODE"));
            case "checkverificationcode": checkSms(str(d, "USER_CODE"), str(d, "KEY"), false); return null;
            case "findpassword": return findPassword(d);
            case "changepassword": return changePassword(d, me);
            case "updateusername": return updateName(me, str(d, "USER_NAME"));
            case "uploadportrait": return uploadPortrait(d, me, files);
            case "uploadlicense": return uploadLicense(d, me, files);
            case "updatedriverinfo": return updateDriver(d, me);
            case "getdriverinfo": return driverCar(me);
            case "uploadonlinetime": {
                JsonObject a = st.account("USER_CODE", me);
                a.addProperty("ONLINE_SECONDS", integer(a, "ONLINE_SECONDS") + integer(d, "SECONDS"));
                return null;
            }
            case "addusergeoinfo": {
                JsonObject u = st.account("USER_CODE", me).getAsJsonObject("USER");
                u.addProperty("LONGITUDE", num(d, "LONGITUDE"));
                u.addProperty("LATITUDE", num(d, "LATITUDE"));
                return null;
            }
            // ---- home, expand, easemob ----
            case "getdriverindex": return driverIndex(str(d, "USER_CODE").isEmpty() ? me : str(d, "USER_CODE"));
            case "getversions": return need(st.db.get("version").isJsonObject() ? st.db.getAsJsonObject("version") : null);
            case "getadvertising": return st.db.get("ad");
            case "getuserbyemid": return user(need(st.account("EM_UID", str(d, "EM_UID"))));
            case "getusersbyemid": {
                JsonArray out = new JsonArray();
                for (String id : str(d, "LIST_EM_UID").split(",")) {
                    JsonObject a = st.account("EM_UID", id.trim());
                    if (a != null) out.add(user(a));
                }
                return out;
            }
            case "createquoted": return createQuote(d, me);
            case "gettransporterquoteds": return quotes(d, me);
            case "changequoted": return changeQuote(d, me);
            case "cancelquoted": return cancelQuote(d, me);
            // ---- orders ----
            case "getorders": return orders(d, me);
            case "getorder": return order(d, me);
            case "hasorderevent": {
                int n = events(me);
                JsonObject o = new JsonObject();
                o.addProperty("HAS_EVENT", n > 0);
                o.addProperty("EVENT_COUNT", n);
                return o;
            }
            case "getmarketorder": return market(d, me);
            case "delorder": return deleteOrder(d, me);
            case "driveracceptorder": {
                JsonObject o = order(d, me);
                status(o, "1");
                if (expired(o)) throw fail("O_STATUS_ERROR");
                return move(o, "3");
            }
            case "driverrejectorder": {
                JsonObject o = order(d, me);
                status(o, "1");
                o.addProperty("REASON", str(d, "REASON"));
                return move(o, "2");
            }
            case "driveradjustorder": {
                JsonObject o = order(d, me);
                rec(o, d);
                status(o, ADJUSTABLE);
                o.addProperty("SETTLE_WEIGHT", num(d, "SETTLE_WEIGHT"));
                o.addProperty("AMOUNT", num(d, "AMOUNT"));
                return move(o, "4");
            }
            case "applycancelorder": {
                JsonObject o = order(d, me);
                rec(o, d);
                status(o, ADJUSTABLE);
                o.addProperty("REASON", str(d, "REASON"));
                return move(o, "11");
            }
            case "agreecancelorder": {
                JsonObject o = order(d, me);
                rec(o, d);
                status(o, "9");
                return move(o, "13");
            }
            case "rejectcancelorder": {
                JsonObject o = order(d, me);
                rec(o, d);
                status(o, "9");
                o.addProperty("REASON", str(d, "REASON"));
                return move(o, "12");
            }
            case "uploadorderstatus": {
                JsonObject o = order(d, me);
                status(o, "6");
                JsonObject p = new JsonObject();
                p.addProperty("ORDER_NO", str(o, "ORDER_NO"));
                p.addProperty("LONGITUDE", num(d, "LONGITUDE"));
                p.addProperty("LATITUDE", num(d, "LATITUDE"));
                p.addProperty("TIME", date(System.currentTimeMillis()));
                st.arr("positions").add(p);
                return null;
            }
            case "driverwantloading": {
                JsonObject o = order(d, me);
                status(o, "3");
                JsonObject n = new JsonObject();
                n.addProperty("ORDER_NO", str(o, "ORDER_NO"));
                n.addProperty("TYPE", "WANT_LOADING");
                n.addProperty("TIME", date(System.currentTimeMillis()));
                st.arr("notices").add(n);
                return o;
            }
            case "driverarriveddestination": {
                JsonObject o = order(d, me);
                rec(o, d);
                status(o, "6", "17");
                o.addProperty("SETTLE_AMOUNT", num(d, "FINAL_PRICE"));
                return move(o, "7");
            }
            case "driverreceivedmoney": {
                JsonObject o = order(d, me);
                rec(o, d);
                status(o, "8");
                if (income(o)) {
                    JsonObject a = st.account("USER_CODE", me);
                    a.addProperty("SURPLUS_AMOUNT", num(a, "SURPLUS_AMOUNT") + num(o, "SETTLE_AMOUNT"));
                }
                return move(o, "14");
            }
            // ---- routes, comments, wallet ----
            case "getroute": {
                JsonArray out = new JsonArray();
                for (JsonObject r : st.where("routes", "USER_CODE", str(d, "USER_CODE").isEmpty() ? me : str(d, "USER_CODE"))) out.add(r);
                return out;
            }
            case "createroute": return createRoute(d, me);
            case "editroute": {
                JsonObject r = route(d, me);
                rec(r, d);
                if ("NATION".equals(str(r, "ROUTE_TYPE"))) throw fail("HAVE_NO_RIGHT");
                prices(r, d);
                r.addProperty("REC", integer(r, "REC") + 1);
                return r;
            }
            case "delroute": {
                JsonObject r = route(d, me);
                rec(r, d);
                st.arr("routes").remove(r);
                return null;
            }
            case "getcomments": return page(st.where("comments", "TO_USER_CODE", str(d, "USER_CODE").isEmpty() ? me : str(d, "USER_CODE")), d);
            case "getsurplus": return surplus(me);
            case "createwithdraw": return withdraw(d, me);
            case "getwithdraws": return page(newestFirst(st.where("withdrawals", "USER_CODE", me)), d);
            case "getwithdrawandincomelist": return page(statement(me), d);
            default: return null;
        }
    }

    static boolean known(String name) {
        return Arrays.asList("login", "getuserinfo", "appenddriverinfo", "registerdriver", "isexistusercode", "getmsgkey",
                "checkverificationcode", "findpassword", "changepassword", "updateusername", "uploadportrait", "uploadlicense",
                "updatedriverinfo", "getdriverinfo", "uploadonlinetime", "addusergeoinfo", "getdriverindex", "getversions",
                "getadvertising", "getuserbyemid", "getusersbyemid", "createquoted", "gettransporterquoteds", "changequoted",
                "cancelquoted", "getorders", "getorder", "hasorderevent", "getmarketorder", "delorder", "driveracceptorder",
                "driverrejectorder", "driveradjustorder", "applycancelorder", "agreecancelorder", "rejectcancelorder",
                "uploadorderstatus", "driverwantloading", "driverarriveddestination", "driverreceivedmoney", "getroute",
                "createroute", "editroute", "delroute", "getcomments", "getsurplus", "createwithdraw", "getwithdraws",
                "getwithdrawandincomelist").contains(name);
    }

    private static JsonObject need(JsonObject o) {
        if (o == null) throw fail("NO_DATA");
        return o;
    }

    // ---- users ----

    private static JsonObject user(JsonObject account) { return account.getAsJsonObject("USER"); }

    private JsonObject session(String code) {
        for (java.util.Iterator<Map.Entry<String, String>> i = st.sessions.entrySet().iterator(); i.hasNext(); ) {
            if (i.next().getValue().equals(code)) i.remove();
        }
        String key = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        st.sessions.put(key, code);
        JsonObject o = new JsonObject();
        o.addProperty("VERIFYKEY", key);
        o.addProperty("USER_CODE", code);
        o.addProperty("DATETIME", date(System.currentTimeMillis()));
        o.add("IS_DRIVER", user(st.account("USER_CODE", code)).get("IS_DRIVER"));
        return o;
    }

    private JsonObject login(JsonObject d) {
        String code = str(d, "USER_CODE");
        if (code.isEmpty() || str(d, "USER_PASSWORD").isEmpty()) throw fail("U_INCOMPLETE_DATA");
        JsonObject a = st.account("USER_CODE", code);
        if (a == null || !str(a, "PASSWORD").equalsIgnoreCase(str(d, "USER_PASSWORD"))) throw fail("U_CHECK_VERIFY_FAIL");
        return session(code);
    }

    private JsonObject register(JsonObject d) {
        String code = str(d, "USER_CODE");
        if (!code.matches("1\\d{10}") || str(d, "USER_PASSWORD").isEmpty()) throw fail("U_INCOMPLETE_DATA");
        if (st.account("USER_CODE", code) != null) throw fail("U_PHONE_REPEAT");
        checkSms(code, str(d, "KEY"), true);
        JsonObject u = new JsonObject();
        u.addProperty("EM_UID", "driver" + code);
        u.addProperty("USER_CODE", code);
        u.addProperty("USER_NAME", str(d, "USER_NAME"));
        u.addProperty("USER_LOGO", "");
        u.addProperty("MOBILEPHONE", code);
        u.addProperty("IS_DRIVER", true);
        u.addProperty("CHECK_STATUS", "1");
        for (String k : new String[] {"CITY", "ADDRESS", "OFFICE_NAME", "ID_CARD", "R_MOBILEPHONE"}) u.addProperty(k, str(d, k));
        u.addProperty("OFFICE_CODE", "");
        u.addProperty("REC", 1);
        u.addProperty("LONGITUDE", num(d, "LONGITUDE"));
        u.addProperty("LATITUDE", num(d, "LATITUDE"));
        JsonObject a = new JsonObject();
        a.addProperty("PASSWORD", str(d, "USER_PASSWORD").toLowerCase());
        a.addProperty("SURPLUS_AMOUNT", 0.0);
        a.addProperty("ONLINE_SECONDS", 0);
        a.add("USER", u);
        a.add("CAR", emptyCar());
        st.arr("users").add(a);
        return session(code);
    }

    private static JsonObject emptyCar() {
        JsonObject c = new JsonObject();
        for (String k : new String[] {"CAR_MODEL", "PLATE_NUMBER", "CAR_LENGTH", "CAR_LOAD", "CAR_MODEL_CODE", "CAR_PHOTO",
                "DRIVER_LICENSE", "REGISTRATION", "OPERATION", "REASON"}) c.addProperty(k, "");
        c.addProperty("IS_CHECK", false);
        c.addProperty("STAR_COUNT", 0.0);
        return c;
    }

    private JsonElement appendDriver(String me) {
        JsonObject a = st.account("USER_CODE", me);
        JsonObject u = user(a);
        if (u.get("IS_DRIVER").getAsBoolean()) throw fail("REPETITIVE_OPERATION");
        u.addProperty("IS_DRIVER", true);
        u.addProperty("CHECK_STATUS", "1");
        if (!a.get("CAR").isJsonObject()) a.add("CAR", emptyCar());
        return null;
    }

    private JsonElement sendSms(String phone) {
        if (!phone.matches("1\\d{10}")) throw fail("INVALID");
        long now = System.currentTimeMillis();
        JsonObject s = st.sms.get(phone);
        long day = now / 86400000L;
        int count = s != null && s.get("DAY").getAsLong() == day ? s.get("COUNT").getAsInt() : 0;
        if (count >= SMS_PER_DAY) throw fail("MAX_MSG_QTY");
        s = new JsonObject();
        s.addProperty("CODE", String.valueOf(ThreadLocalRandom.current().nextInt(100000, 1000000)));
        s.addProperty("TIME", now);
        s.addProperty("DAY", day);
        s.addProperty("COUNT", count + 1);
        st.sms.put(phone, s);
        // The code is printed to standard output and no text message is sent, so a tester reads it
        // from the server log to pass checkSms.
        System.out.println("[sms] to " + phone + ": 您的验证码是" + str(s, "CODE") + "，10分钟内有效。");
        return null;
    }

    private void checkSms(String phone, String key, boolean use) {
        JsonObject s = st.sms.get(phone);
        if (s == null || key.isEmpty() || !key.equals(str(s, "CODE"))) throw fail("SMS_VERIFYCODE_ERROR");
        if (System.currentTimeMillis() - s.get("TIME").getAsLong() > SMS_VALID_MS) throw fail("TIME_OUT");
        if (use) s.addProperty("CODE", "");
    }

    private JsonElement findPassword(JsonObject d) {
        String code = str(d, "USER_CODE");
        JsonObject a = need(st.account("USER_CODE", code));
        if (str(d, "USER_PASSWORD").isEmpty()) throw fail("U_INCOMPLETE_DATA");
        checkSms(code, str(d, "KEY"), true);
        a.addProperty("PASSWORD", str(d, "USER_PASSWORD").toLowerCase());
        return null;
    }

    private JsonElement changePassword(JsonObject d, String me) {
        JsonObject a = st.account("USER_CODE", me);
        if (!str(d, "USER_CODE").isEmpty() && !me.equals(str(d, "USER_CODE"))) throw fail("HAVE_NO_RIGHT");
        if (!str(a, "PASSWORD").equalsIgnoreCase(str(d, "OLDPASSWORD"))) throw fail("U_CHECK_VERIFY_FAIL");
        if (str(d, "NEWPASSWORD").isEmpty()) throw fail("U_INCOMPLETE_DATA");
        a.addProperty("PASSWORD", str(d, "NEWPASSWORD").toLowerCase());
        return null;
    }

    private JsonObject updateName(String me, String name) {
        JsonObject u = user(st.account("USER_CODE", me));
        if (name.isEmpty()) throw fail("U_INCOMPLETE_DATA");
        u.addProperty("USER_NAME", name);
        u.addProperty("REC", integer(u, "REC") + 1);
        return u;
    }

    private String store(Map<String, FreightServer.Part> files, String part) {
        FreightServer.Part p = files.get(part);
        for (Map.Entry<String, FreightServer.Part> f : files.entrySet()) { // else any file part, named or not
            if (p == null && (f.getValue().filename != null || !FORM_FIELDS.contains(f.getKey()))) p = f.getValue();
        }
        if (p == null || p.data.length == 0) throw fail("U_INCOMPLETE_DATA");
        String id = st.next("up");
        st.images.put(id, p.data);
        return "/img/getimg?url=" + id;
    }

    private JsonElement uploadPortrait(JsonObject d, String me, Map<String, FreightServer.Part> files) {
        String path = store(files, "photo");
        JsonObject u = user(st.account("USER_CODE", me));
        u.addProperty("USER_LOGO", path);
        if (!str(d, "USER_NAME").isEmpty()) u.addProperty("USER_NAME", str(d, "USER_NAME"));
        u.addProperty("REC", integer(u, "REC") + 1);
        return new JsonPrimitive(path);
    }

    private JsonElement uploadLicense(JsonObject d, String me, Map<String, FreightServer.Part> files) {
        String type = str(d, "LICENSE_TYPE");
        if (!Arrays.asList("DRIVER_LICENSE", "REGISTRATION", "OPERATION").contains(type)) throw fail("INVALID");
        if (!files.containsKey("photo")) throw fail("U_INCOMPLETE_DATA");
        JsonObject a = st.account("USER_CODE", me);
        if (!a.get("CAR").isJsonObject()) a.add("CAR", emptyCar());
        String path = store(files, "photo");
        a.getAsJsonObject("CAR").addProperty(type, path);
        return new JsonPrimitive(path);
    }

    private JsonObject updateDriver(JsonObject d, String me) {
        JsonObject a = st.account("USER_CODE", me);
        if (str(d, "PLATE_NUMBER").isEmpty()) throw fail("U_INCOMPLETE_DATA");
        if (!a.get("CAR").isJsonObject()) a.add("CAR", emptyCar());
        JsonObject c = a.getAsJsonObject("CAR");
        for (String k : new String[] {"CAR_MODEL", "CAR_MODEL_CODE", "CAR_LENGTH", "CAR_LOAD", "PLATE_NUMBER"}) c.addProperty(k, str(d, k));
        c.addProperty("IS_CHECK", false);
        JsonObject u = user(a);
        u.addProperty("IS_DRIVER", true);
        u.addProperty("CHECK_STATUS", "2");
        u.addProperty("REC", integer(u, "REC") + 1);
        return u;
    }

    private JsonObject driverCar(String me) {
        JsonObject a = st.account("USER_CODE", me);
        JsonObject c = a.get("CAR").isJsonObject() ? a.getAsJsonObject("CAR").deepCopy() : emptyCar();
        JsonObject u = user(a);
        for (String k : new String[] {"USER_CODE", "USER_NAME", "MOBILEPHONE", "CITY", "ADDRESS"}) c.add(k, u.get(k));
        return c;
    }

    // ---- home ----

    private JsonObject driverIndex(String code) {
        int all = 0, load = 0, arrival = 0, receive = 0;
        double income = 0, money = 0;
        for (JsonObject o : st.where("orders", "DRIVER_CODE", code)) {
            String s = str(o, "ORDER_STATUS");
            if ("0".equals(s)) continue;
            all++;
            if (ADJUSTABLE.contains(s) || "4".equals(s) || "11".equals(s)) load++;
            if ("6".equals(s)) arrival++;
            if (RECEIVING.contains(s)) receive++;
            if ("14".equals(s)) income += num(o, "SETTLE_AMOUNT");
            money += num(o, "SETTLE_AMOUNT");
        }
        int good = 0;
        List<JsonObject> comments = st.where("comments", "TO_USER_CODE", code);
        for (JsonObject c : comments) if (num(c, "AVERAGE_SCORE") >= 4) good++;
        JsonObject o = new JsonObject();
        o.addProperty("ALL_ORDER_COUNT", all);
        o.addProperty("ALL_MONEY", money);
        o.addProperty("ALL_INCOME", income);
        o.addProperty("ALL_WAIT_LOAD", load);
        o.addProperty("ALL_WAIT_ARRIVAL", arrival);
        o.addProperty("ALL_WATI_RECEIVE", receive);
        o.addProperty("ALL_GOOD_COMM", good);
        o.addProperty("ALL_COMM", comments.size());
        return o;
    }

    // ---- orders ----

    private static boolean expired(JsonObject o) {
        return System.currentTimeMillis() - ms(str(o, "UPDATE_TIME")) > WINDOW_MS;
    }

    private JsonObject order(JsonObject d, String me) {
        for (JsonObject o : st.where("orders", "ORDER_NO", str(d, "ORDER_CODE"))) if (me.equals(str(o, "DRIVER_CODE"))) return o;
        throw fail("NO_DATA");
    }

    private static void status(JsonObject o, String... allowed) { status(o, set(allowed)); }

    private static void status(JsonObject o, Set<String> allowed) {
        if (!allowed.contains(str(o, "ORDER_STATUS")) || o.get("DRIVER_DELETED").getAsBoolean()) throw fail("O_STATUS_ERROR");
    }

    private static void rec(JsonObject o, JsonObject d) {
        if (!d.has("REC") || integer(d, "REC") != integer(o, "REC")) throw fail("REC_INVALID");
    }

    static JsonObject move(JsonObject o, String status) {
        o.addProperty("ORDER_STATUS", status);
        o.addProperty("REC", integer(o, "REC") + 1);
        o.addProperty("UPDATE_TIME", date(System.currentTimeMillis()));
        return o;
    }

    private JsonArray orders(JsonObject d, String me) {
        String tab = str(d, "ORDER_TYPE");
        String q = str(d, "SEARCH_TEXT").trim();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : st.where("orders", "DRIVER_CODE", me)) {
            String s = str(o, "ORDER_STATUS");
            if ("0".equals(s) || o.get("DRIVER_DELETED").getAsBoolean()) continue;
            boolean in = "BeforeTransport".equals(tab) ? BEFORE.contains(s) : "Transporting".equals(tab) ? "6".equals(s)
                    : "ReceivingGoods".equals(tab) ? RECEIVING.contains(s) : "Closed".equals(tab) ? CLOSED.contains(s) : true;
            if (in && (q.isEmpty() || str(o, "ORDER_NO").contains(q) || str(o, "CONSIGNEE_NAME").contains(q)
                    || str(o, "CONSIGNEE_PHONE").contains(q))) rows.add(o);
        }
        return page(rows, d);
    }

    private int events(String me) {
        int n = 0;
        for (JsonObject o : st.where("orders", "DRIVER_CODE", me)) {
            String s = str(o, "ORDER_STATUS");
            if (o.get("DRIVER_DELETED").getAsBoolean()) continue;
            if ("1".equals(s) && !expired(o) || set("5", "9", "10", "17").contains(s)) n++;
        }
        return n;
    }

    private JsonElement deleteOrder(JsonObject d, String me) {
        JsonObject o = order(d, me);
        boolean late = "1".equals(str(o, "ORDER_STATUS")) && expired(o);
        // The client marks a late status-1 order refused itself (status 2, REC+1) before deleting it.
        if (late && integer(d, "REC") == integer(o, "REC") + 1) o.addProperty("REC", integer(o, "REC") + 1);
        rec(o, d);
        if (!late) status(o, "2", "13", "14");
        o.addProperty("DRIVER_DELETED", true);
        return null;
    }

    private static boolean income(JsonObject o) {
        return "2".equals(str(o, "PAY_STATUS")) && !"1".equals(str(o, "PAY_TYPE"));
    }

    private static boolean city(String have, String want) {
        want = want.trim();
        if (want.isEmpty() || "不限".equals(want)) return true;
        String a = have.replaceAll("[市省]$", ""), b = want.replaceAll("[市省]$", "");
        return !a.isEmpty() && (a.contains(b) || b.contains(a));
    }

    private JsonObject myQuote(String orderNo, String me) {
        for (JsonObject q : st.where("quotes", "ORDER_NO", orderNo)) if (me.equals(str(q, "TRANSPORTER_CODE"))) return q;
        return null;
    }

    private JsonArray market(JsonObject d, String me) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : st.arr("market")) {
            JsonObject o = e.getAsJsonObject();
            if (city(str(o, "CONSIGNOR_CITY"), str(d, "OUTSET")) && city(str(o, "CONSIGNEE_CITY"), str(d, "DESTINATION"))
                    && (str(d, "GOODS_TYPE").isEmpty() || str(d, "GOODS_TYPE").equals(str(o, "GOODS_TYPE")))) {
                JsonObject row = o.deepCopy();
                row.addProperty("IS_QUOTED", myQuote(str(o, "ORDER_NO"), me) != null);
                rows.add(row);
            }
        }
        return page(rows, d);
    }

    // ---- quotes ----

    private JsonObject quoteRow(JsonObject q) {
        JsonObject o = st.find("market", "ORDER_NO", str(q, "ORDER_NO"));
        if (o == null) o = st.find("orders", "ORDER_NO", str(q, "ORDER_NO"));
        JsonObject row = o == null ? new JsonObject() : o.deepCopy();
        for (Map.Entry<String, JsonElement> e : q.entrySet()) row.add(e.getKey(), e.getValue());
        JsonObject a = st.account("USER_CODE", str(q, "TRANSPORTER_CODE"));
        row.addProperty("STAR_COUNT", a != null && a.get("CAR").isJsonObject() ? num(a.getAsJsonObject("CAR"), "STAR_COUNT") : 0);
        row.addProperty("COMMNENT_COUNT", st.where("comments", "TO_USER_CODE", str(q, "TRANSPORTER_CODE")).size());
        if (!"2".equals(str(q, "STATUS"))) {
            row.addProperty("CONSIGNOR_ADDRESS", "");
            row.addProperty("CONSIGNEE_ADDRESS", "");
        }
        return row;
    }

    private JsonElement createQuote(JsonObject d, String me) {
        if (!str(d, "DRIVER_CODE").isEmpty() && !me.equals(str(d, "DRIVER_CODE"))) throw fail("HAVE_NO_RIGHT");
        JsonObject o = need(st.find("market", "ORDER_NO", str(d, "ORDER_CODE")));
        double price = num(d, "QUOTED");
        if (price <= 0) throw fail("INVALID");
        if (myQuote(str(o, "ORDER_NO"), me) != null) throw fail("REPETITIVE_OPERATION");
        JsonObject q = new JsonObject();
        q.addProperty("QUOTED_NO", st.next("BJ"));
        q.addProperty("ORDER_NO", str(o, "ORDER_NO"));
        q.addProperty("TRANSPORTER_CODE", me);
        q.addProperty("TRANSPORTER_NAME", str(user(st.account("USER_CODE", me)), "USER_NAME"));
        q.addProperty("STATUS", "1");
        q.addProperty("QUOTED", price);
        q.addProperty("REC", 1);
        st.arr("quotes").add(q);
        return quoteRow(q);
    }

    private JsonObject quote(JsonObject d, String me) {
        JsonObject q = st.find("quotes", "QUOTED_NO", str(d, "QUOTED_CODE"));
        if (q == null || !me.equals(str(q, "TRANSPORTER_CODE"))) throw fail("NO_DATA");
        rec(q, d);
        if (!set("1", "4").contains(str(q, "STATUS"))) throw fail("O_STATUS_ERROR");
        return q;
    }

    private JsonArray quotes(JsonObject d, String me) {
        Set<String> wanted = "ENDING".equals(str(d, "TYPE")) ? set("2", "3") : set("1", "4");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject q : st.where("quotes", "TRANSPORTER_CODE", me)) if (wanted.contains(str(q, "STATUS"))) rows.add(quoteRow(q));
        return page(rows, d);
    }

    private JsonElement changeQuote(JsonObject d, String me) {
        JsonObject q = quote(d, me);
        double price = num(d, "QUOTED");
        if (price <= 0) throw fail("INVALID");
        q.addProperty("QUOTED", price);
        q.addProperty("STATUS", "4");
        q.addProperty("REC", integer(q, "REC") + 1);
        return quoteRow(q);
    }

    private JsonElement cancelQuote(JsonObject d, String me) {
        st.arr("quotes").remove(quote(d, me));
        return null;
    }

    // ---- routes ----

    private JsonObject route(JsonObject d, String me) {
        JsonObject r = st.find("routes", "ROUTE_CODE", str(d, "ROUTE_CODE"));
        if (r == null || !me.equals(str(r, "USER_CODE"))) throw fail("NO_DATA");
        return r;
    }

    private void prices(JsonObject r, JsonObject d) {
        r.addProperty("FULL_PRICE", num(d, "FULL_PRICE"));
        r.addProperty("FULL_PRICE_VOLUME", num(d, "FULL_PRICE_VOLUME"));
        JsonArray list = new JsonArray();
        JsonElement given = d.get("LISTPRICE");
        if (given != null && given.isJsonArray()) {
            for (JsonElement e : given.getAsJsonArray()) {
                JsonObject p = e.getAsJsonObject();
                String method = str(p, "MEASURE_METHOD");
                if (!"WEIGHT".equals(method) && !"VOLUME".equals(method)) throw fail("INVALID");
                JsonObject row = new JsonObject();
                row.addProperty("ROUTE_PRICE_ID", ++st.seq);
                row.addProperty("ROUTE_CODE", str(r, "ROUTE_CODE"));
                row.addProperty("MEASURE_METHOD", method);
                row.addProperty("RANGE_A", num(p, "RANGE_A"));
                row.addProperty("RANGE_B", num(p, "RANGE_B"));
                row.addProperty("PRICE", num(p, "PRICE"));
                row.addProperty("OFFICE_CODE", "");
                row.addProperty("REC", 1);
                list.add(row);
            }
        }
        r.add("PRICE_LIST", list);
    }

    private JsonObject createRoute(JsonObject d, String me) {
        String from = str(d, "OUTSET"), to = str(d, "DESTINATION");
        if (from.isEmpty() || to.isEmpty()) throw fail("U_INCOMPLETE_DATA");
        for (JsonObject r : st.where("routes", "USER_CODE", me)) {
            if (from.equals(str(r, "ROUTE_OUTSET")) && to.equals(str(r, "ROUTE_DESTINATION"))) throw fail("REPETITIVE_OPERATION");
        }
        JsonObject r = new JsonObject();
        r.addProperty("ROUTE_ID", ++st.seq);
        r.addProperty("ROUTE_CODE", "XL" + st.seq);
        r.addProperty("USER_CODE", me);
        r.addProperty("ROUTE_NAME", from + "-" + to);
        r.addProperty("ROUTE_OUTSET", from);
        r.addProperty("ROUTE_DESTINATION", to);
        r.addProperty("DEPARTURE_TIME", "每天");
        r.addProperty("OFFICE_CODE", "");
        r.addProperty("REC", 1);
        r.addProperty("ROUTE_TYPE", str(d, "TYPE").isEmpty() ? "CITY" : str(d, "TYPE"));
        prices(r, d);
        st.arr("routes").add(r);
        return r;
    }

    // ---- wallet ----

    private JsonObject surplus(String me) {
        JsonObject a = st.account("USER_CODE", me);
        double getting = 0;
        for (JsonObject w : st.where("withdrawals", "USER_CODE", me)) if (integer(w, "STATUS") == 0) getting += num(w, "AMOUNT");
        JsonObject o = new JsonObject();
        o.addProperty("USER_CODE", me);
        o.addProperty("SURPLUS_AMOUNT", num(a, "SURPLUS_AMOUNT"));
        o.addProperty("GETTING_AMOUNT", getting);
        return o;
    }

    private JsonObject withdraw(JsonObject d, String me) {
        String account = str(d, "ALIPAY_ACCOUNT").trim();
        double amount;
        try {
            amount = Double.parseDouble(str(d, "AMOUNT").trim());
        } catch (NumberFormatException e) {
            throw fail("INVALID");
        }
        if (account.isEmpty() || !(amount > 0) || !str(d, "AMOUNT").trim().matches("\\d+(\\.\\d{1,2})?")) throw fail("INVALID");
        JsonObject s = surplus(me);
        if (amount > num(s, "SURPLUS_AMOUNT") - num(s, "GETTING_AMOUNT") + 1e-9) throw fail("INVALID");
        checkSms(me, str(d, "KEY"), true);
        long now = System.currentTimeMillis();
        JsonObject w = new JsonObject();
        w.addProperty("USER_CODE", me);
        w.addProperty("NOTE_NO", st.next("TX"));
        w.addProperty("IS_INCOME", false);
        w.addProperty("AMOUNT", amount);
        w.addProperty("STATUS", 0);
        w.addProperty("REMARK", "");
        w.addProperty("ALIPAY_ACCOUNT", account);
        w.addProperty("CREATE_USER_NAME", str(user(st.account("USER_CODE", me)), "USER_NAME"));
        w.addProperty("CREATE_TIME", date(now));
        w.addProperty("UPDATE_TIME", date(now));
        st.arr("withdrawals").add(w);
        return surplus(me);
    }

    private List<JsonObject> statement(String me) {
        List<JsonObject> rows = new ArrayList<>(st.where("withdrawals", "USER_CODE", me));
        for (JsonObject o : st.where("orders", "DRIVER_CODE", me)) {
            if (!"14".equals(str(o, "ORDER_STATUS")) || !income(o)) continue;
            JsonObject r = new JsonObject();
            r.addProperty("USER_CODE", me);
            r.addProperty("NOTE_NO", str(o, "ORDER_NO"));
            r.addProperty("IS_INCOME", true);
            r.addProperty("AMOUNT", num(o, "SETTLE_AMOUNT"));
            r.addProperty("STATUS", 1);
            r.addProperty("REMARK", "");
            r.addProperty("ALIPAY_ACCOUNT", "");
            r.addProperty("CREATE_USER_NAME", str(o, "CONSIGNOR_NAME"));
            r.add("CREATE_TIME", o.get("UPDATE_TIME"));
            r.add("UPDATE_TIME", o.get("UPDATE_TIME"));
            rows.add(r);
        }
        return newestFirst(rows);
    }

    private static List<JsonObject> newestFirst(List<JsonObject> rows) {
        rows.sort((x, y) -> Long.compare(ms(str(y, "CREATE_TIME")), ms(str(x, "CREATE_TIME"))));
        return rows;
    }
}
