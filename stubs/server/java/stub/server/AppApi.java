// Stand-in for the conbio app backend (with BackendServer, which also stands in for the Testin crash-report server):
// the app's /api/ calls, answered from seed.json and the state that the calls change.
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class AppApi {
    static final String[] DIARY = {"id", "userCode", "username", "userPortrait", "content", "attachmentPath1", "attachmentPath2", "time"};

    static void register(BackendServer s) {
        JsonObject db = s.seed;
        db.add("orders", new JsonArray());
        db.add("opinions", new JsonArray());
        Map<String, BackendServer.Route> m = s.routes;

        m.put("/api/help", r -> db.get("help"));
        m.put("/api/appVersion", r -> db.get("copyright"));
        m.put("/api/update", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("server", "http://" + r.ex.getRequestHeaders().getFirst("Host"));
            o.addProperty("value", db.get("version").toString());
            return o;
        });
        m.put("/api/opinion", r -> {
            JsonObject o = pick(r.user(), "userCode=code");
            o.addProperty("opinion", r.need("opinion"));
            o.addProperty("contact", r.p("contact"));
            db.getAsJsonArray("opinions").add(o);
            return "保存成功";
        });

        // 搜索、项目、专家
        m.put("/api/search/hot", r -> {
            JsonArray a = new JsonArray();
            for (JsonElement w : db.getAsJsonArray("hotWords")) {
                JsonObject o = new JsonObject();
                o.add("searchName", w);
                a.add(o);
            }
            return a;
        });
        m.put("/api/project/search", r -> page(named(db, "projects", "projectName", r.p("keyword")), r));
        m.put("/api/exprt/search", r -> page(pickAll(named(db, "experts", "name", r.p("keyword")), "id", "image", "name", "qualifications", "hospital", "goodAt"), r));
        m.put("/api/exprt/detail", r -> {
            JsonObject o = pick(find(db, "experts", "id", r.need("id"), "专家不存在"), "image", "name", "job", "hospital", "goodAt", "detail");
            o.addProperty("caseNum", where(db, "cases", "exprtId", r.p("id")).size());
            return o;
        });
        m.put("/api/project/list", r -> {
            String parent = r.need("parentId");
            if (parent.equals("0")) return db.get("types");
            JsonArray a = new JsonArray();
            for (JsonObject c : where(db, "categories", "typeId", parent)) {
                JsonObject o = pick(c, "name");
                JsonArray list = new JsonArray();
                for (JsonObject p : where(db, "projects", "categoryId", c.get("id").getAsString())) list.add(pick(p, "id", "name=projectName"));
                o.add("list", list);
                a.add(o);
            }
            return a;
        });
        m.put("/api/project/detail", r -> find(db, "projects", "id", r.need("id"), "项目不存在"));

        // 预约订单：status 0 待支付，1/2 已支付（只由测试的 markPaid 设置），3 已取消
        m.put("/api/order/create", r -> {
            JsonObject u = r.user();
            JsonObject p = find(db, "projects", "code", r.need("code"), "项目不存在");
            int num = r.i("num", 1);
            JsonObject o = pick(p, "projectId=id", "projectName", "projectImg=projectImage", "reservation", "afterMoney", "projectMoney=reservation");
            o.addProperty("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + s.nextId++);
            o.addProperty("userCode", u.get("code").getAsString());
            o.addProperty("projectNum", num);
            o.addProperty("orderNum", num);
            o.addProperty("orderMoney", p.get("reservation").getAsInt() * num);
            o.addProperty("date", r.need("date"));
            o.addProperty("time", System.currentTimeMillis());
            o.add("mobile", u.get("username"));
            o.addProperty("status", 0);
            db.getAsJsonArray("orders").add(o);
            return pick(o, "orderNo", "projectName", "projectNum", "orderMoney", "time", "mobile");
        });
        m.put("/api/order/detail", r -> pick(myOrder(s, r), "orderNo", "projectName", "projectImg", "reservation", "afterMoney", "projectNum", "time", "mobile"));
        m.put("/api/order/cancel", r -> {
            unpaid(myOrder(s, r)).addProperty("status", 3);
            return "取消成功";
        });
        m.put("/api/order/list", r -> {
            List<String> types = Arrays.asList(r.need("types").split(","));
            List<JsonObject> mine = where(db, "orders", "userCode", r.user().get("code").getAsString());
            Collections.reverse(mine);
            JsonArray a = new JsonArray();
            for (JsonObject o : mine) {
                if (types.contains(o.get("status").getAsString())) a.add(pick(o, "orderNo", "projectId", "projectName", "projectImg", "projectMoney", "orderNum", "orderMoney", "status"));
            }
            return page(a, r);
        });
        m.put("/api/order/wechat", r -> {
            JsonObject o = unpaid(myOrder(s, r)), res = new JsonObject();
            res.addProperty("prepayId", "wx" + o.get("orderNo").getAsString());
            res.addProperty("nonceStr", o.get("orderNo").getAsString());
            res.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
            return res;
        });
        m.put("/api/order/alipay", r -> {
            JsonObject o = unpaid(myOrder(s, r));
            return "out_trade_no=\"" + o.get("orderNo").getAsString() + "\"&subject=\"" + o.get("projectName").getAsString()
                    + "\"&total_fee=\"" + o.get("orderMoney") + ".00\"";
        });

        // 日志和案例
        m.put("/api/home", r -> {
            JsonObject o = page(diarys(s, db.getAsJsonArray("diaries")), r);
            o.add("images", db.get("banners"));
            return o;
        });
        m.put("/api/diary/list", r -> page(diarys(s, where(db, "diaries", "userCode", r.user().get("code").getAsString())), r));
        m.put("/api/diary/user", r -> {
            JsonObject u = find(db, "users", "code", r.need("userCode"), "用户不存在");
            JsonArray a = new JsonArray();
            for (JsonObject d : where(db, "diaries", "userCode", r.p("userCode"))) a.add(pick(diary(s, d), "id", "content", "time", "attachmentPath1", "attachmentPath2"));
            JsonObject o = page(newest(a), r);
            o.add("nickName", u.get("nickName"));
            o.add("portrait", u.get("portrait"));
            o.addProperty("diaryNum", a.size());
            return o;
        });
        m.put("/api/diary/detail", r -> pick(find(db, "diaries", "id", r.need("id"), "日志不存在"), "id", "content", "images", "time"));
        m.put("/api/diary/send", r -> {
            JsonObject d = new JsonObject();
            d.addProperty("id", s.nextId);
            d.addProperty("code", "D" + s.nextId++);
            d.add("userCode", r.user().get("code"));
            d.addProperty("content", r.need("content"));
            d.add("images", new JsonArray());
            d.addProperty("time", System.currentTimeMillis());
            addImages(d, r);
            db.getAsJsonArray("diaries").add(d);
            return "发布成功";
        });
        m.put("/api/diary/edit", r -> {
            JsonObject d = myDiary(s, r, r.need("id"));
            d.addProperty("content", r.need("content"));
            for (String url : r.p("delImages") == null ? new String[0] : r.p("delImages").split(",")) {
                d.getAsJsonArray("images").remove(new JsonPrimitive(url.substring(Math.max(0, url.indexOf("/files/")))));
            }
            addImages(d, r);
            return "保存成功";
        });
        m.put("/api/diary/delete", r -> {
            List<JsonObject> del = new ArrayList<>();
            for (String id : r.need("ids").split(",")) del.add(myDiary(s, r, id.trim()));
            for (JsonObject d : del) db.getAsJsonArray("diaries").remove(d);
            return "删除成功";
        });
        m.put("/api/case/list", r -> {
            JsonArray a = new JsonArray();
            for (JsonObject c : where(db, "cases", "exprtId", r.need("exprtId"))) {
                for (JsonObject d : where(db, "diaries", "id", c.get("diaryId").getAsString())) {
                    a.add(pick(diary(s, d), "diaryId=id", "diaryCode=code", "portrait=userPortrait", "nickName=username", "content", "attachmentPath1", "attachmentPath2"));
                }
            }
            return page(a, r);
        });
        m.put("/api/case/detail", r -> {
            JsonObject d = find(db, "diaries", "id", r.need("id"), "案例不存在");
            if (!d.get("code").getAsString().equals(r.need("code"))) throw new BackendServer.ApiError(404, "案例不存在");
            return pick(d, "id", "content", "images", "time");
        });

        // 医院和医院动态
        m.put("/api/hospital/list", r -> pickAll(db.getAsJsonArray("hospitals"), "id", "logo", "name"));
        m.put("/api/hospital/detail", r -> pick(find(db, "hospitals", "id", r.need("id"), "医院不存在"),
                "hospitalLogo=logo", "hospitalName=name", "hospitalDescription=description", "hospitalMobile=mobile", "hospitalAddress=address"));
        m.put("/api/dynamic/list", r -> pickAll(db.getAsJsonArray("news"), "id", "image", "title", "time"));
        m.put("/api/dynamic/detail", r -> pick(find(db, "news", "id", r.need("id"), "动态不存在"), "title", "time", "description"));

        // 用户：登录、微信登录、验证码、换手机号
        m.put("/api/user/login", r -> {
            for (JsonObject u : where(db, "users", "username", r.need("username"))) {
                if (u.has("password") && u.get("password").getAsString().equals(r.p("password"))) return signIn(r, u);
            }
            throw new BackendServer.ApiError(400, "用户名或密码错误");
        });
        m.put("/api/user/wechatLogin", r -> {
            if (r.p("code") == null || r.p("code").isEmpty()) throw new BackendServer.ApiError(400, "微信授权失败");
            List<JsonObject> bound = where(db, "users", "wechat", "true");
            if (!bound.isEmpty()) return signIn(r, bound.get(0));
            JsonObject u = db.getAsJsonObject("wechatUser").deepCopy();
            u.addProperty("id", s.nextId);
            u.addProperty("code", "U" + s.nextId++);
            u.addProperty("wechat", true);
            db.getAsJsonArray("users").add(u);
            return signIn(r, u);
        });
        m.put("/api/user/verify", r -> {
            String mobile = r.need("mobile");
            if (!mobile.matches("1\\d{10}")) throw new BackendServer.ApiError(400, "请输入正确的手机号");
            s.codes.put(mobile, String.format("%06d", new Random().nextInt(1000000)));
            return "验证码已发送";
        });
        m.put("/api/user/verifyCheck", r -> r.need("code").equals(s.codes.get(r.user().get("username").getAsString())) ? "验证码正确" : "验证码错误");
        m.put("/api/user/setUsername", r -> {
            JsonObject u = r.user();
            String mobile = r.need("mobile");
            if (!r.need("code").equals(s.codes.get(mobile))) throw new BackendServer.ApiError(400, "验证码错误");
            if (!where(db, "users", "username", mobile).isEmpty()) throw new BackendServer.ApiError(400, "该手机号已被使用");
            u.addProperty("username", mobile);
            return pick(u, "username", "nickName", "portrait");
        });
    }

    static JsonObject signIn(BackendServer.Req r, JsonObject u) {
        r.session().put("user", u);
        return pick(u, "username", "nickName", "portrait");
    }

    /** Entries of seed/state list `key` whose `field` equals value (compared as text). */
    static List<JsonObject> where(JsonObject db, String key, String field, String value) {
        List<JsonObject> a = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray(key)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(value)) a.add(o);
        }
        return a;
    }

    static JsonObject find(JsonObject db, String key, String field, String value, String missing) {
        List<JsonObject> a = where(db, key, field, value);
        if (a.isEmpty()) throw new BackendServer.ApiError(404, missing);
        return a.get(0);
    }

    static JsonArray named(JsonObject db, String key, String field, String keyword) {
        JsonArray a = new JsonArray();
        for (JsonElement e : db.getAsJsonArray(key)) {
            if (e.getAsJsonObject().get(field).getAsString().contains(keyword == null ? "" : keyword)) a.add(e);
        }
        return a;
    }

    /** Fields "name" or "newName=name" of an object. */
    static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) {
            String[] to = k.split("=");
            if (src.has(to[to.length - 1])) o.add(to[0], src.get(to[to.length - 1]));
        }
        return o;
    }

    static JsonArray pickAll(JsonArray src, String... keys) {
        JsonArray a = new JsonArray();
        for (JsonElement e : src) a.add(pick(e.getAsJsonObject(), keys));
        return a;
    }

    /** Page pageNo (from 1) of pageSize entries: {pageNo, totalPage, list}. */
    static JsonObject page(JsonArray all, BackendServer.Req r) {
        int no = r.i("pageNo", 1), size = r.i("pageSize", 10);
        JsonArray list = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(all.size(), no * size); i++) list.add(all.get(i));
        JsonObject o = new JsonObject();
        o.addProperty("pageNo", no);
        o.addProperty("totalPage", (all.size() + size - 1) / size);
        o.add("list", list);
        return o;
    }

    static JsonArray newest(JsonArray a) {
        List<JsonElement> l = new ArrayList<>();
        a.forEach(l::add);
        l.sort((x, y) -> Long.compare(y.getAsJsonObject().get("time").getAsLong(), x.getAsJsonObject().get("time").getAsLong()));
        JsonArray o = new JsonArray();
        l.forEach(o::add);
        return o;
    }

    /** A diary as HomeBean.Diarys: with its writer's name and portrait and its first two images. */
    static JsonObject diary(BackendServer s, JsonObject d) {
        JsonObject o = pick(d, "id", "code", "userCode", "content", "time");
        JsonObject u = find(s.seed, "users", "code", d.get("userCode").getAsString(), "用户不存在");
        o.add("username", u.get("nickName"));
        o.add("userPortrait", u.get("portrait"));
        JsonArray images = d.getAsJsonArray("images");
        for (int i = 0; i < 2 && i < images.size(); i++) o.add("attachmentPath" + (i + 1), images.get(i));
        return o;
    }

    static JsonArray diarys(BackendServer s, Iterable<? extends JsonElement> src) {
        JsonArray a = new JsonArray();
        for (JsonElement d : src) a.add(pick(diary(s, d.getAsJsonObject()), DIARY));
        return newest(a);
    }

    static JsonObject myDiary(BackendServer s, BackendServer.Req r, String id) {
        JsonObject u = r.user(), d = find(s.seed, "diaries", "id", id, "日志不存在");
        if (!d.get("userCode").equals(u.get("code"))) throw new BackendServer.ApiError(404, "日志不存在");
        return d;
    }

    /** The uploaded file parts image1, image2, … in order. */
    static void addImages(JsonObject d, BackendServer.Req r) {
        for (int i = 1; r.p("image" + i) != null; i++) d.getAsJsonArray("images").add(r.p("image" + i));
    }

    static JsonObject order(BackendServer s, String orderNo) {
        return find(s.seed, "orders", "orderNo", orderNo, "订单不存在");
    }

    static JsonObject myOrder(BackendServer s, BackendServer.Req r) {
        JsonObject u = r.user(), o = order(s, r.need("orderNo"));
        if (!o.get("userCode").equals(u.get("code"))) throw new BackendServer.ApiError(404, "订单不存在");
        return o;
    }

    static JsonObject unpaid(JsonObject o) {
        if (o.get("status").getAsInt() != 0) throw new BackendServer.ApiError(400, "订单不是待支付状态");
        return o;
    }
}
