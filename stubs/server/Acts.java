// Stand-in for the app's backend logic and database (the server behind <host>/app_user.php): every act the app sends,
// answered from in-memory state seeded from seed.txt. Transport, the sign and multipart decoding are in Server.java.
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Acts {
	static class Row extends LinkedHashMap<String, String> {
		String s(String k) { String v = get(k); return v == null ? "" : v; }
		double d(String k) { return num(s(k)); }
		Row set(String k, Object v) { put(k, String.valueOf(v)); return this; }
		boolean is(String k, String v) { return s(k).equals(v); }
	}

	static class Err extends RuntimeException {
		final String code;
		Err(String code) { this(code, DESC.getOrDefault(code, "")); }
		Err(String code, String desc) { super(desc); this.code = code; }
	}

	// The error codes and texts of the app's ExceptionToastTools
	static final Map<String, String> DESC = Map.ofEntries(Map.entry("1", "没有此接口"), Map.entry("2", "数据校验失败"),
			Map.entry("3", "参数格式错误"), Map.entry("5", "权限验证失败"), Map.entry("6", "无此帐号"), Map.entry("7", "密码错误"),
			Map.entry("8", "支付密码错误"), Map.entry("9", "无此商家"), Map.entry("10", "请输入付款金额"), Map.entry("12", "消费类型错误"),
			Map.entry("13", "没有此订单"), Map.entry("601", "卡号验证错误"), Map.entry("1001", "Session已过期,请重新登录"),
			Map.entry("1002", "无此Session记录,请重新登录"));

	/**
	 * Every table the constructor reads from the seed file, and everything later acts add to it
	 * (members, bills, posts, sessions), lives only in this map, so all of it is lost when the
	 * process ends. The backend's database would keep it.
	 */
	final Map<String, List<Row>> db = new HashMap<>();
	final Map<String, String> set = new HashMap<>(), smsCodes = new HashMap<>(), outbox = new HashMap<>(), payCodes = new HashMap<>();
	final Map<String, Row> sessions = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	final Map<String, Integer> seq = new HashMap<>();
	final Random rnd = new Random();
	Map<String, String> p;
	String tok, outTok;
	byte[] file;

	Acts(Path seed) throws Exception {
		List<Row> cur = null;
		String[] cols = null;
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			if (line.isBlank() || line.startsWith("#")) continue;
			if (line.startsWith("@")) {
				String[] h = line.substring(1).split(" ", 2);
				cur = t(h[0]);
				cols = h[1].split("\\|");
				continue;
			}
			String[] f = line.split("\\|", -1);
			Row r = new Row();
			for (int i = 0; i < cols.length; i++) r.put(cols[i], i < f.length ? f[i].trim() : "");
			if (r.containsKey("time")) r.set("time", parse(r.s("time")));
			cur.add(r);
		}
		for (Row r : t("set")) set.put(r.s("key"), r.s("value"));
		for (Row r : t("bill")) r.set("id", String.format("%08d", next("bill")));
		for (Row r : t("coupon")) r.set("quanid", String.format("2015%012d", next("coupon")));
		for (String k : List.of("rating", "zixun")) for (Row r : t(k)) r.set("id", next(k));
		List<Row> posts = db.remove("post"), floors = db.remove("floor");
		for (Row r : posts) addPost(r.s("themeid"), r.s("kahao"), r.s("title"), r.s("content"), "", "", "", r.d("time"));
		for (Row r : floors) addFloor(post(r.s("postid")), r.s("kahao"), r.s("message"), "", "", "", r.d("time"));
	}

	List<Row> t(String name) { return db.computeIfAbsent(name, k -> new ArrayList<>()); }
	int next(String k) { return seq.merge(k, 1, Integer::sum); }
	static double num(String s) { try { return Double.parseDouble(s.trim()); } catch (Exception e) { return 0; } }
	static long now() { return System.currentTimeMillis(); }
	static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }
	static String secs(String ms) { return String.valueOf((long) num(ms) / 1000); }
	static String fmt(String ms, String pattern) { return new SimpleDateFormat(pattern).format(new Date((long) num(ms))); }
	static long parse(String s) throws Exception { return s.isEmpty() ? now() : new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(s).getTime(); }
	static String dec(String s) { try { return URLDecoder.decode(s, StandardCharsets.UTF_8); } catch (IllegalArgumentException e) { return s; } }

	static String md5(String s) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
			return b.toString();
		} catch (Exception e) { throw new IllegalStateException(e); }
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static String js(Object o) { StringBuilder b = new StringBuilder(); js(o, b); return b.toString(); }

	static void js(Object o, StringBuilder b) {
		if (o instanceof Map) {
			b.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (b.charAt(b.length() - 1) != '{') b.append(',');
				js(e.getKey(), b);
				b.append(':');
				js(e.getValue(), b);
			}
			b.append('}');
		} else if (o instanceof List) {
			b.append('[');
			for (Object x : (List<?>) o) { if (b.charAt(b.length() - 1) != '[') b.append(','); js(x, b); }
			b.append(']');
		} else {
			b.append('"');
			for (char c : String.valueOf(o).toCharArray()) {
				if (c == '"' || c == '\\') b.append('\\').append(c);
				else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
				else b.append(c);
			}
			b.append('"');
		}
	}

	// ---- request, session ----

	synchronized String call(Map<String, String> q, byte[] upload) {
		Map<String, String> signed = Server.unsign(q.get("sign"));
		p = new HashMap<>(q);
		if (signed != null) p.putAll(signed);
		tok = q.getOrDefault("session", "").trim();
		if (tok.isEmpty() || tok.equals("null")) tok = p("session");
		file = upload;
		outTok = live(sessions.get(tok)) ? tok : "";
		String act = q.getOrDefault("act", "");
		try {
			if (signed == null) throw new Err("2");
			Object data = act(act);
			return js(m("status", m("error_code", "0", "error_desc", "", "session", outTok), "data", data));
		} catch (Err e) {
			return js(m("status", m("error_code", e.code, "error_desc", e.getMessage(), "session", outTok), "data", m()));
		}
	}

	String p(String k) { String v = p.get(k); return v == null || v.equals("null") ? "" : v.trim(); }

	boolean live(Row s) {
		double ttl = num(set.getOrDefault("session_minutes", "0")) * 60000;
		return s != null && (ttl <= 0 || now() - s.d("seen") <= ttl);
	}

	/** The member of a call that needs a login: 1002 for a missing or unknown session, 1001 for an expired one. */
	Row me() {
		Row s = sessions.get(tok);
		if (s == null) throw new Err("1002");
		if (!live(s)) { sessions.remove(tok); throw new Err("1001"); }
		s.set("seen", now());
		return user(s.s("kahao"));
	}

	/** The member of a call that guests make too: by a live session, else by the signed kahao (may be null). */
	Row viewer() { Row s = sessions.get(tok); return user(live(s) ? s.s("kahao") : p("kahao")); }

	// ---- lookups and views ----

	Row find(String table, String key, String v) {
		for (Row r : t(table)) if (!v.isEmpty() && r.is(key, v)) return r;
		return null;
	}

	Row user(String k) { Row u = find("user", "kahao", k); return u != null ? u : find("user", "mobile", k); }
	Row shop(String id) { return find("shop", "id", id); }
	Row post(String id) { Row r = find("post", "id", id); return r == null || r.is("deleted", "1") ? null : r; }
	Row floor(String id) { Row r = find("floor", "id", id); return r == null || r.is("deleted", "1") || post(r.s("postid")) == null ? null : r; }
	String nick(String kahao) { Row u = user(kahao); return u == null ? "" : u.s("nickname"); }
	String avatar(String kahao) { Row u = user(kahao); return u == null || u.s("avatar").isEmpty() ? "http://storage.cardapp.example/img/avatar.png" : u.s("avatar"); }
	static <T> List<T> where(List<T> l, Predicate<T> f) { return l.stream().filter(f).collect(Collectors.toList()); }
	static <T> List<Object> map(List<T> l, Function<T, Object> f) { return l.stream().map(f).collect(Collectors.toList()); }
	static Comparator<Row> by(String k) { return Comparator.comparingDouble((Row r) -> r.d(k)); }

	List<Object> page(List<?> all) {
		int from = (Math.max(1, (int) num(p("page"))) - 1) * 20;
		List<Object> l = new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + 20, all.size())));
		if (from + 20 >= all.size()) l.add(m("END", "1"));
		return l;
	}

	Map<String, Object> profile(Row u) {
		Map<String, Object> o = m();
		for (String k : "kahao realname nickname sex dengji usertype mobile jingyanzhi nextjingyanzhi yidou myaddress".split(" ")) o.put(k, u.s(k));
		o.put("avatar", avatar(u.s("kahao")));
		o.put("mymoney", money(u.d("mymoney")));
		o.put("ispaypsw", u.s("paypassword").isEmpty() ? "0" : "1");
		return o;
	}

	double dist(Row s) {
		double x = num(p("x")), y = num(p("y"));
		if (x == 0 && y == 0) return -1;
		double la1 = Math.toRadians(y), la2 = Math.toRadians(s.d("y")), dl = Math.toRadians(s.d("x") - x);
		double h = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	List<Row> ratings(Row s) { return where(t("rating"), r -> r.is("comid", s.s("id"))); }
	String stars(Row s) { return String.format(Locale.ROOT, "%.1f", ratings(s).stream().mapToDouble(r -> r.d("grade")).average().orElse(0)); }
	String logo(Row s) { return "http://storage.example/img/logo" + s.s("id") + ".png"; }

	Map<String, Object> shopItem(Row s) {
		double d = dist(s);
		return m("id", s.s("id"), "companyname", s.s("companyname"), "logo", logo(s), "cate", s.s("cate"), "quanid", s.s("quanid"),
				"distance", d < 0 ? "" : String.valueOf(Math.round(d)), "pingjiaxing", ratings(s).isEmpty() ? "" : stars(s), "pingjianum", "" + ratings(s).size(),
				"paycode", s.s("paycode"), "zhekou", s.s("zhekou"), "x", s.s("x"), "y", s.s("y"), "addr", s.s("addr"), "phone", s.s("phone"));
	}

	List<Row> sortShops(List<Row> l, String paixu) {
		if (paixu.equals("1") && !p("x").isEmpty()) l.sort(Comparator.comparingDouble(this::dist));
		else if (paixu.equals("2")) l.sort(Comparator.comparing(this::stars).reversed());
		else if (paixu.equals("3")) l.sort(Comparator.comparingInt((Row s) -> ratings(s).size()).reversed());
		return l;
	}

	List<Object> offers(Row s) {
		String o = s.s("offers").isEmpty() ? "9:会员优惠;1:会员专享" + s.s("zhekou") : s.s("offers");
		List<Object> l = new ArrayList<>();
		for (String it : o.split(";")) {
			String[] a = it.split(":", 2), c = a[1].split(",");
			l.add(m("subtype", a[0], "content", c[0], "specification", c.length > 1 ? c[1] : "", "price", c.length > 2 ? c[2] : ""));
		}
		return l;
	}

	List<Object> cityTree(String pre) {
		List<Object> l = new ArrayList<>();
		for (Row c : t("city")) if (c.s("cid").length() == (pre.isEmpty() ? 9 : pre.length() + 3) && c.s("cid").startsWith(pre)) {
			Map<String, Object> n = m("cid", c.s("cid"), "name", c.s("name"), "paixu", c.s("paixu"));
			List<Object> ch = cityTree(c.s("cid"));
			if (!ch.isEmpty()) n.put("childNodes", ch);
			l.add(n);
		}
		return l;
	}

	List<Object> cateTree(String pid) {
		List<Object> l = new ArrayList<>();
		for (Row c : where(t("cate"), c -> c.is("pid", pid))) {
			Map<String, Object> n = m("cid", c.s("cid"), "name", c.s("name"), "paixu", c.s("paixu"));
			List<Object> ch = cateTree(c.s("cid"));
			if (!ch.isEmpty()) n.put("childNodes", ch);
			l.add(n);
		}
		return l;
	}

	// ---- money ----

	List<Row> bills(Row u) { return where(t("bill"), b -> b.is("kahao", u.s("kahao"))); }

	/** What the member spent at the shop, as a positive sum (0 - sum, so that nothing spent is 0.00, not -0.00). */
	double spent(Row u, Row s, boolean month) {
		String now = fmt("" + now(), "yyyyMM");
		return 0 - bills(u).stream().filter(b -> b.is("comid", s.s("id")) && b.is("billtype", "1") && (!month || fmt(b.s("time"), "yyyyMM").equals(now)))
				.mapToDouble(b -> b.d("money")).sum();
	}

	Map<String, Object> wallet(Row u) {
		double in = 0, out = 0, saved = 0;
		for (Row b : bills(u)) {
			if (b.is("billtype", "2")) in += b.d("money"); else out -= b.d("money");
			saved += b.d("saved");
		}
		return m("money", money(u.d("mymoney")), "AllChuZhi", money(in), "AllXiaoFei", money(out), "Alljiesheng", money(saved),
				"yidou", u.s("yidou"), "yidou_diqian", set.get("yidou_diqian"), "yidou_bili", set.get("yidou_bili"), "yidou_Ladder", set.get("yidou_Ladder"));
	}

	void checkPayPassword(Row u) { if (u.s("paypassword").isEmpty() || !u.s("paypassword").equalsIgnoreCase(p("paypassword"))) throw new Err("8"); }

	void debit(Row u, double amount) {
		if (u.d("mymoney") + 1e-9 < amount) throw new Err("2", "余额不足");
		u.set("mymoney", money(u.d("mymoney") - amount));
	}

	Row bill(Row u, String comid, String billtype, double amount, double saved) {
		Row b = new Row().set("kahao", u.s("kahao")).set("comid", comid).set("billtype", billtype).set("tradetype", "1")
				.set("money", money(amount)).set("saved", money(saved)).set("time", now()).set("id", String.format("%08d", next("bill")));
		t("bill").add(b);
		return b;
	}

	// ---- SMS: the stand-in gateway keeps the last text per mobile (GET /sms.php?mobile=...) ----

	String sms(String mobile, String brand) {
		String code = String.valueOf(100000 + rnd.nextInt(900000));
		smsCodes.put(mobile, code);
		outbox.put(mobile, "【" + brand + "】您的验证码是" + code + "，请勿告诉他人。");
		System.out.println("SMS to " + mobile + ": " + outbox.get(mobile));
		return code;
	}

	void checkSms(String mobile, boolean hashed) {
		String code = smsCodes.get(mobile), given = p("smscode");
		if (code == null || !(hashed ? md5(code).equalsIgnoreCase(given) : code.equals(given))) throw new Err("2", "验证码错误");
		smsCodes.remove(mobile);
	}

	String newPassword() {
		if (p("newpassword").isEmpty()) throw new Err("3");
		return p("newpassword").toLowerCase();
	}

	// ---- community ----

	Row addPost(String theme, String kahao, String title, String content, String pic, String w, String h, double time) {
		Row po = new Row().set("id", next("post")).set("themeid", theme).set("kahao", kahao).set("title", title)
				.set("time", (long) time).set("last", (long) time).set("maxfloor", 0).set("deleted", "0");
		t("post").add(po);
		addFloor(po, kahao, content, pic, w, h, time);
		return po;
	}

	Row addFloor(Row po, String kahao, String msg, String pic, String w, String h, double time) {
		int pos = (int) po.d("maxfloor") + 1;
		po.set("maxfloor", pos).set("last", (long) time);
		Row f = new Row().set("id", next("floor")).set("postid", po.s("id")).set("position", pos).set("kahao", kahao).set("message", msg)
				.set("picurl", pic).set("w", w).set("h", h).set("time", (long) time).set("deleted", "0");
		t("floor").add(f);
		if (pos > 1 && !po.is("kahao", kahao)) bbsMsg(po.s("kahao"), kahao, "1", po, "" + pos, po.s("kahao"), msg, time);
		return f;
	}

	void bbsMsg(String to, String from, String type, Row po, String floorid, String louzhu, String text, double time) {
		t("bbsmsg").add(new Row().set("id", next("bbsmsg")).set("to", to).set("from", from).set("titletype", type).set("title", po.s("title"))
				.set("postsid", po.s("id")).set("floorid", floorid).set("louzhukahao", louzhu).set("recontent", text).set("time", (long) time));
	}

	List<Row> floors(Row po) {
		List<Row> l = where(t("floor"), f -> f.is("postid", po.s("id")) && f.is("deleted", "0"));
		l.sort(by("position"));
		return l;
	}

	List<Row> subs(Row f) { return where(t("sub"), r -> r.is("floorid", f.s("id")) && r.is("deleted", "0")); }
	List<Row> posts() { return where(t("post"), r -> r.is("deleted", "0")); }
	String replies(Row po) { return "" + (floors(po).size() - 1); }
	Row theme(String id) { return find("theme", "id", id); }

	Map<String, Object> postA(Row po) {
		return m("id", po.s("id"), "title", po.s("title"), "communityname", theme(po.s("themeid")).s("title"), "time", secs(po.s("last")), "replynum", replies(po));
	}

	Map<String, Object> themeJ(Row th, long posts) {
		return m("id", th.s("id"), "title", th.s("title"), "description", th.s("description"),
				"avatar", "http://images.example/img/theme" + th.s("id") + ".png", "newnotenum", "" + posts);
	}

	Map<String, Object> floorJ(Row f) {
		Map<String, Object> o = m("id", f.s("id"), "message", f.s("message"), "kahao", f.s("kahao"), "username", nick(f.s("kahao")),
				"avatar", avatar(f.s("kahao")), "time", secs(f.s("time")), "position", f.s("position"), "replynum", "" + subs(f).size());
		if (!f.s("picurl").isEmpty()) o.put("picarray", m("url", f.s("picurl"), "w", f.s("w"), "h", f.s("h")));
		return o;
	}

	Map<String, Object> subJ(Row r) {
		return m("id", r.s("id"), "kahao_from", r.s("from"), "kahao_to", r.s("to"), "message", r.s("message"),
				"name_from", nick(r.s("from")), "name_to", nick(r.s("to")), "time", secs(r.s("time")));
	}

	List<Row> hot() {
		List<Row> l = posts();
		l.sort(Comparator.comparingInt((Row po) -> floors(po).size()).thenComparing(by("last")).reversed());
		return l;
	}

	List<Row> newest(List<Row> l, String k) { l.sort(by(k).reversed()); return l; }

	String upload(String dir, String ext) {
		if (file == null) throw new Err("3");
		String path = "/upload/" + dir + "/" + next("file") + ext;
		files.put(path, file);
		return path;
	}

	// ---- the acts ----

	Object act(String a) {
		Row u, s, po, f;
		switch (a) {
		case "user_newdata": {
			u = viewer();
			String k = u == null ? "" : u.s("kahao");
			List<Row> sys = newest(where(t("sysmsg"), r -> r.is("kahao", "*") || r.is("kahao", k)), "id");
			List<Row> bbs = newest(where(t("bbsmsg"), r -> r.is("to", k)), "id");
			Map<String, Object> o = m("Version", m("Version", set.get("version"), "Url", set.get("version_url")),
					"CommonVar", m("var_chuzhilimit", set.get("var_chuzhilimit"), "var_isalipay", set.get("var_isalipay"),
							"var_isweixinpay", set.get("var_isweixinpay"), "var_isicbcpay", set.get("var_isicbcpay")),
					"msginfo", m("sysmessageid", sys.isEmpty() ? "0" : sys.get(0).s("id"), "bbsmessageid", bbs.isEmpty() ? "0" : bbs.get(0).s("id")),
					"city_ver", set.get("city_ver"), "cate_ver", set.get("cate_ver"));
			if (!p("cityver").equals(set.get("city_ver"))) o.put("city_list", cityTree(""));
			if (!p("catever").equals(set.get("cate_ver"))) o.put("cate_list", cateTree("-1"));
			return m(a, o);
		}
		case "user_login":
			u = user(p("kahao"));
			if (u == null) throw new Err("6");
			if (!u.s("password").equalsIgnoreCase(p("password"))) throw new Err("7");
			outTok = UUID.randomUUID().toString().replace("-", "");
			sessions.put(outTok, new Row().set("kahao", u.s("kahao")).set("seen", now()));
			return profile(u);
		case "user_reg": {
			String mob = p("mobile");
			if (!mob.matches("1\\d{10}")) throw new Err("3", "请输入正确的手机号");
			if (user(mob) != null) throw new Err("2", "该手机号已注册");
			if (p("step").equals("1")) { sms(mob, "商联易购"); return m(); }
			checkSms(mob, true);
			if (p("password").isEmpty()) throw new Err("3");
			String kahao = set.get("next_kahao");
			set.put("next_kahao", "" + (Long.parseLong(kahao) + 1));
			t("user").add(new Row().set("kahao", kahao).set("mobile", mob).set("password", p("password").toLowerCase()).set("paypassword", "")
					.set("nickname", mob).set("realname", "").set("sex", "0").set("mymoney", "0.00").set("yidou", "0").set("dengji", "1")
					.set("usertype", "1").set("jingyanzhi", "0").set("nextjingyanzhi", "100").set("myaddress", ""));
			return m("kahao", kahao);
		}
		case "user_find_login_psw":
			u = user(p("kahao"));
			if (u == null) throw new Err("6");
			if (!u.is("mobile", p("mobile"))) throw new Err("601", "手机号与账号不符");
			if (p("step").equals("1")) return m("sms_rnd_char", md5(sms(u.s("mobile"), "商联易购")));
			checkSms(u.s("mobile"), true);
			u.set("password", newPassword());
			return m();
		case "user_myinfo":
			return profile(me());
		case "user_modi_login_psw":
		case "user_modi_pay_psw": {
			u = me();
			boolean pay = a.contains("pay");
			String k = pay ? "paypassword" : "password";
			if (u.s(k).isEmpty() || !u.s(k).equalsIgnoreCase(p("password"))) throw new Err(pay ? "8" : "7");
			if (p("step").equals("2")) sms(u.s("mobile"), pay ? "商联易购" : "示例优选");
			if (p("step").equals("3")) {
				checkSms(u.s("mobile"), false);
				u.set(k, newPassword());
			}
			return m();
		}
		case "user_find_pay_psw":
			u = me();
			if (!u.is("mobile", p("mobile"))) throw new Err("601", "手机号与账号不符");
			if (p("step").equals("1")) return m("sms_rnd_char", md5(sms(u.s("mobile"), "商联易购")));
			checkSms(u.s("mobile"), true);
			u.set("paypassword", newPassword());
			return m();
		case "user_set_pay_psw": // first pay password (the app's set-pay-password screen); signed kahao,realname,idcard,newpassword,session
			u = me();
			if (!u.s("paypassword").isEmpty()) throw new Err("5", "支付密码已设置");
			u.set("paypassword", newPassword());
			if (!p("realname").isEmpty()) u.set("realname", dec(p("realname")));
			u.set("idcard", p("idcard"));
			return profile(u);
		case "user_upavatar": // avatar upload (multipart "file", signed session) sets the member's avatar
			u = me();
			u.set("avatar", "http://storage.cardapp.example" + upload("avatar", ".jpg"));
			return profile(u);
		case "user_shlist": {
			String ct = p("comtype"), city = p("cityid"), qu = p("quid"), qn = p("quanid"), cate = p("cateid"), key = dec(p("key")).toLowerCase();
			boolean allCates = cate.isEmpty() || cate.equals("0") || cate.equals("-1");
			List<Row> l = where(t("shop"), x -> x.is("comtype", ct) && x.is("parent", "0")
					&& (!qn.isEmpty() ? x.is("quanid", qn) : x.s("quanid").startsWith(!qu.isEmpty() ? qu : city))
					&& (allCates || x.is("cate", cate) || cate.equals(find("cate", "cid", x.s("cate")).s("pid")))
					&& x.s("companyname").toLowerCase().contains(key));
			return m(a, page(map(sortShops(l, p("paixuid")), this::shopItem)));
		}
		case "user_maplist": {
			List<Row> l = where(t("shop"), x -> x.is("comtype", p("comtype")) && dist(x) <= 5000);
			l.sort(Comparator.comparingDouble(this::dist));
			return m(a, map(l, this::shopItem));
		}
		case "user_fendian": // a shop's branches; signed comid,comtype,page,x,y
			s = shop(p("comid"));
			if (s == null) throw new Err("9");
			return m(a, page(map(sortShops(where(t("shop"), x -> x.is("parent", s.s("id"))), "1"), this::shopItem)));
		case "user_sh_chu_page":
		case "user_sh_wuzhe_page": {
			s = shop(p("comid"));
			if (s == null) throw new Err("9");
			Map<String, Object> o = m("companyname", s.s("companyname"), "logourl", logo(s), "addr", s.s("addr"), "phone", s.s("phone"),
					"pingjia_num", "" + ratings(s).size(), "pingjiaxingjistar", stars(s),
					"fendian_num", "" + where(t("shop"), x -> x.is("parent", s.s("id"))).size(), "x", s.s("x"), "y", s.s("y"),
					"piclist", List.of(m("pic", "http://img.example/img/shop" + s.s("id") + "_1.png"), m("pic", "http://img.example/img/shop" + s.s("id") + "_2.png")),
					"youhuiinfo_list", offers(s));
			if (a.equals("user_sh_chu_page")) {
				Row v = viewer();
				o.put("paycode", s.s("paycode"));
				o.put("zixun_num", "" + where(t("zixun"), z -> z.is("comid", s.s("id"))).size());
				o.put("issc", v != null && where(t("fav"), x -> x.is("kahao", v.s("kahao")) && x.is("comid", s.s("id"))).size() > 0 ? "1" : "0");
				o.put("AllXiaoFei", v == null ? "" : money(spent(v, s, false)));
				o.put("money", v == null ? "" : money(spent(v, s, true)));
			}
			return m(a, o);
		}
		case "user_addshoucang": {
			Row me = me();
			s = shop(p("comid"));
			if (s == null) throw new Err("9");
			if (!t("fav").removeIf(x -> x.is("kahao", me.s("kahao")) && x.is("comid", s.s("id"))))
				t("fav").add(new Row().set("kahao", me.s("kahao")).set("comid", s.s("id")));
			return m(a, "OK");
		}
		case "user_shoucang": {
			Row me = me();
			List<Row> l = where(t("fav"), x -> x.is("kahao", me.s("kahao")));
			Collections.reverse(l);
			return m(a, page(map(l, x -> shopItem(shop(x.s("comid"))))));
		}
		case "user_pingjialist":
			return m(a, page(map(newest(where(t("rating"), r -> r.is("comid", p("comid"))), "id"), r -> {
				Row w = user(r.s("kahao"));
				return m("id", r.s("id"), "kahao", r.s("kahao"), "nickname", w.s("nickname"), "avatar", avatar(r.s("kahao")), "grade", r.s("grade"),
						"content", r.s("content"), "datetime", fmt(r.s("time"), "yyyy-MM-dd HH:mm"), "usertype", w.s("usertype"), "level", w.s("dengji"));
			})));
		case "user_pingjiaadd":
			u = me();
			if (shop(p("comid")) == null) throw new Err("9");
			t("rating").add(new Row().set("id", next("rating")).set("comid", p("comid")).set("kahao", u.s("kahao"))
					.set("grade", Math.max(0, Math.min(5, (int) num(p("grade"))))).set("content", dec(p("content"))).set("time", now()));
			return m(a, "OK");
		case "user_msglist":
			return m(a, page(map(newest(where(t("zixun"), z -> z.is("comid", p("comid"))), "id"), z -> {
				Row w = user(z.s("kahao"));
				return m("id", z.s("id"), "nickname", w.s("nickname"), "avatar", avatar(z.s("kahao")), "usertype", w.s("usertype"), "level", w.s("dengji"),
						"datetime", fmt(z.s("time"), "yyyy-MM-dd HH:mm"), "msgtype", z.s("msgtype"), "msgcontent", z.s("content"), "recontent", z.s("recontent"));
			})));
		case "user_zixunadd": {
			u = me();
			if (shop(p("comid")) == null) throw new Err("9");
			String text = p("msgtype").equals("1") ? p("content") : dec(p("content"));
			if (text.isEmpty()) throw new Err("3");
			t("zixun").add(new Row().set("id", next("zixun")).set("comid", p("comid")).set("kahao", u.s("kahao")).set("msgtype", p("msgtype").equals("1") ? "1" : "0")
					.set("content", text).set("recontent", "").set("time", now()));
			return m();
		}
		case "user_imupload":
			me();
			return m(a, m("fileurl", upload("voice", ".amr")));
		case "user_message": {
			Row me = me();
			return m(a, page(map(newest(where(t("zixun"), z -> z.is("kahao", me.s("kahao"))), "id"), z -> {
				Row x = shop(z.s("comid"));
				return m("id", z.s("id"), "msgcontent", z.s("content"), "datetime", fmt(z.s("time"), "yyyy-MM-dd HH:mm"), "msgtype", z.s("msgtype"),
						"isreply", z.s("recontent").isEmpty() ? "0" : "1", "recontent", z.s("recontent"), "comname", x.s("companyname"),
						"companyname", x.s("companyname"), "logourl", logo(x));
			})));
		}
		case "user_consumer": {
			u = me();
			s = find("shop", "paycode", p("paycode"));
			if (s == null) throw new Err("9");
			String key = u.s("kahao") + "|" + s.s("paycode");
			if (!p.containsKey("paypassword")) { // the pre-check: a one-time code for this member and shop
				String code = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
				payCodes.put(code, key);
				Map<String, Object> o = m("companyname", s.s("companyname"), "ispaypsw", u.s("paypassword").isEmpty() ? "0" : "1", "SecurityCode", code);
				o.putAll(wallet(u));
				o.keySet().removeAll(List.of("AllChuZhi", "AllXiaoFei", "Alljiesheng"));
				return m(a, o);
			}
			if (!key.equals(payCodes.get(p("SecurityCode")))) throw new Err("2", "交易已失效，请重新发起");
			checkPayPassword(u);
			double total = num(p("totalmoney")), off = 0;
			int beans = (int) num(p("yidou"));
			if (total <= 0) throw new Err("10");
			if (beans > 0) {
				off = (int) (beans / num(set.get("yidou_bili")));
				if (!Arrays.asList(set.get("yidou_Ladder").split(",")).contains(p("yidou")) || beans > u.d("yidou")) throw new Err("2", "易豆不足");
				if (off > total * num(set.get("yidou_diqian"))) throw new Err("2", "易豆抵扣超出限额");
			}
			debit(u, total - off);
			u.set("yidou", (int) u.d("yidou") - beans);
			payCodes.remove(p("SecurityCode"));
			Row b = bill(u, s.s("id"), "1", off - total, off);
			b.set("channel", "CH" + b.s("id"));
			return m(a, m("money", u.s("mymoney"), "time", fmt(b.s("time"), "yyyy-MM-dd HH:mm:ss"), "channelmsgid", b.s("channel")));
		}
		case "user_channel": { // the shop is told of the payment
			Row b = find("bill", "channel", p("channelid"));
			if (b == null) throw new Err("13");
			b.set("notified", "1");
			return m();
		}
		case "user_buypro": {
			u = me();
			Row pr = find("product", "proid", p("proid"));
			if (pr == null) throw new Err("13");
			if (pr.d("stock") < 1) throw new Err("2", "已售罄");
			checkPayPassword(u);
			debit(u, pr.d("price"));
			pr.set("stock", (int) pr.d("stock") - 1);
			t("purchase").add(new Row().set("kahao", u.s("kahao")).set("proid", pr.s("proid")));
			Row b = bill(u, "", "3", -pr.d("price"), 0).set("companyname", pr.s("title"));
			return m(a, m("money", u.s("mymoney"), "time", fmt(b.s("time"), "yyyy-MM-dd HH:mm:ss"), "proid", pr.s("proid")));
		}
		case "user_mymoney":
			return wallet(me());
		case "user_chongzhi": { // outside payers: an order is made and stays unpaid, nothing is credited
			u = me();
			double amount = num(p("money"));
			if (amount <= 0) throw new Err("10");
			if (amount < num(set.get("var_chuzhilimit"))) throw new Err("10", "充值金额不能低于" + set.get("var_chuzhilimit") + "元");
			String type = p("paytype"), uid = p("uniqueid");
			if (type.equals("3") && !uid.isEmpty()) {
				Row o = find("order", "id", uid);
				if (o == null || !o.is("kahao", u.s("kahao"))) throw new Err("13");
				return m(a, m("orderid", "")); // the bank has not paid the order
			}
			if (type.equals("3") && !(p("mobile").matches("\\d{11}") && p("Bankcardnumber").matches("\\d{19}"))) throw new Err("3");
			if (!type.matches("[123]")) throw new Err("12");
			String id = "R" + String.format("%08d", next("order"));
			t("order").add(new Row().set("id", id).set("kahao", u.s("kahao")).set("money", money(amount)).set("paytype", type));
			if (type.equals("1")) return m(a, "partner=\"" + set.get("pay_partner") + "\"&out_trade_no=\"" + id + "\"&subject=\"会员卡充值\"&total_fee=\"" + money(amount) + "\"");
			if (type.equals("2")) return m(a, m("partnerid", set.get("pay_partner"), "prepayid", id, "noncestr", md5(id).substring(0, 16), "timestamp", secs("" + now()),
					"package", "Sign=WXPay", "packageValue", "Sign=WXPay", "sign", md5(id + u.s("kahao"))));
			return m(a, m("uniqueid", id));
		}
		case "user_bill": {
			Row me = me();
			String type = p("billtype");
			return m(a, page(map(newest(where(bills(me), b -> type.isEmpty() || type.equals("0") || b.is("billtype", type)), "id"), b -> {
				Row x = shop(b.s("comid"));
				return m("id", b.s("id"), "companyname", x != null ? x.s("companyname") : !b.s("companyname").isEmpty() ? b.s("companyname") : "会员卡充值",
						"logourl", x != null ? logo(x) : "http://storage.example/img/card.png", "tradetype", b.s("tradetype"), "billtype", b.s("billtype"),
						"money", b.s("money"), "Pdate", fmt(b.s("time"), "yyyy-MM-dd"), "Tdate", fmt(b.s("time"), "HH:mm:ss"));
			})));
		}
		case "user_coupon": {
			Row me = me();
			String today = fmt("" + now(), "yyyy-MM-dd");
			return m(a, page(map(newest(where(t("coupon"), c -> c.is("kahao", me.s("kahao"))), "time"), c -> m("quanid", c.s("quanid"), "title", c.s("title"),
					"expiretime", c.s("expiretime"), "Timestamp", secs(c.s("time")),
					"isconsume", c.is("isconsume", "0") && c.s("expiretime").compareTo(today) < 0 ? "2" : c.s("isconsume")))));
		}
		case "user_yaoyiyao": {
			u = me();
			List<Row> prizes = t("prize");
			int n = (int) u.d("draws");
			u.set("draws", n + 1);
			Row pz = prizes.get(n % prizes.size());
			if (pz.d("value") <= 0) return m(a, "没有摇到，再试一次吧");
			t("coupon").add(new Row().set("kahao", u.s("kahao")).set("title", pz.s("title")).set("isconsume", "0").set("time", now())
					.set("expiretime", fmt("" + (now() + 30L * 86400000), "yyyy-MM-dd")).set("quanid", String.format("2015%012d", next("coupon"))));
			return m(a, "恭喜您获得" + pz.s("title") + "！");
		}
		case "user_sysmsg": {
			Row me = me();
			return m(a, page(map(newest(where(t("sysmsg"), r -> r.is("kahao", "*") || r.is("kahao", me.s("kahao"))), "id"),
					r -> m("id", r.s("id"), "content", r.s("content"), "url", r.s("url"), "utype", r.s("utype"), "Timestamp", secs(r.s("time"))))));
		}
		case "user_feedback":
			if (dec(p("content")).isBlank()) throw new Err("3");
			t("feedback").add(new Row().set("kahao", p("kahao")).set("content", dec(p("content"))).set("time", now()));
			return m(a, "OK");
		case "user_bbs_indexlist": {
			String today = fmt("" + now(), "yyyyMMdd");
			List<Row> hot = hot();
			return m(a, m("postslist", map(hot.subList(0, Math.min(5, hot.size())), this::postA),
					"themelist", map(t("theme"), th -> themeJ(th, posts().stream().filter(x -> x.is("themeid", th.s("id")) && fmt(x.s("time"), "yyyyMMdd").equals(today)).count()))));
		}
		case "user_bbs_theme": {
			Row th = theme(p("themeid"));
			if (th == null) throw new Err("2", "无此圈子");
			List<Row> l = newest(where(posts(), x -> x.is("themeid", th.s("id"))), "last");
			return m(a, m("themeinfo", themeJ(th, l.size()), "postsinfo", page(map(l, x -> m("id", x.s("id"), "title", x.s("title"),
					"username", nick(x.s("kahao")), "time", secs(x.s("last")), "replynum", replies(x),
					"icon", floors(x).get(0).s("picurl").isEmpty() ? "" : "images")))));
		}
		case "user_bbs_homelist":
			return m(a, page(map(hot(), this::postA)));
		case "user_bbs_upload":
			me();
			return m(a, m("picurl", "http://storage.example" + upload("bbs", ".jpg")));
		case "user_bbs_publish": {
			u = me();
			String title = dec(p("title")), text = dec(p("content"));
			if (theme(p("themeid")) == null) throw new Err("2", "无此圈子");
			if (title.isBlank() || text.isBlank()) throw new Err("3");
			po = addPost(p("themeid"), u.s("kahao"), title, text, p("picurl"), p("pwidth"), p("pheight"), now());
			return m(a, m("posts_id", po.s("id")));
		}
		case "user_bbs_posts": {
			po = post(p("postsid"));
			if (po == null) return m(a, m("del", "1"));
			Row v = viewer();
			Row p0 = po;
			int pn = (int) num(p("pn"));
			List<Row> fl = floors(po), l;
			List<Object> out;
			if (p("prenext").equals("pre")) {
				l = where(fl, x -> x.d("position") <= pn);
				out = map(l.subList(Math.max(0, l.size() - 20), l.size()), this::floorJ);
				if (l.size() <= 20) out.add(m("END", "1"));
			} else {
				l = where(fl, x -> x.d("position") >= pn);
				out = map(l.subList(0, Math.min(20, l.size())), this::floorJ);
				if (l.size() <= 20) out.add(m("END", "1"));
			}
			return m(a, m("del", "0", "postsinfo", m("id", po.s("id"), "title", po.s("title"), "kahao", po.s("kahao"), "themeid", po.s("themeid"),
					"themename", theme(po.s("themeid")).s("title"), "newnotenum", replies(po), "maxfloor", po.s("maxfloor"),
					"issc", v != null && where(t("postfav"), x -> x.is("kahao", v.s("kahao")) && x.is("postid", p0.s("id"))).size() > 0 ? "1" : "0",
					"shareurl", "http://share.example/shareurl/showtiezi.php?id=" + po.s("id")), "refloorinfo", out));
		}
		case "user_bbs_shoucang_add": {
			Row me = me();
			Row x0 = post(p("postsid"));
			if (x0 == null) throw new Err("2", "该帖子已被删除");
			if (!t("postfav").removeIf(x -> x.is("kahao", me.s("kahao")) && x.is("postid", x0.s("id"))))
				t("postfav").add(new Row().set("kahao", me.s("kahao")).set("postid", x0.s("id")));
			return m(a, "OK");
		}
		case "user_bbs_del": {
			String k = me().s("kahao"), pid = p("pid");
			Row r;
			if (p("ptype").equals("1")) {
				r = post(pid);
				if (r != null && !r.is("kahao", k)) throw new Err("5");
			} else if (p("ptype").equals("2")) {
				r = floor(pid);
				if (r != null && (r.is("position", "1") || !(r.is("kahao", k) || post(r.s("postid")).is("kahao", k)))) throw new Err("5");
			} else if (p("ptype").equals("3")) {
				r = find("sub", "id", pid);
				f = r == null ? null : floor(r.s("floorid"));
				if (f == null || r.is("deleted", "1")) r = null;
				else if (!(r.is("from", k) || f.is("kahao", k))) throw new Err("5");
			} else throw new Err("3");
			if (r == null) throw new Err("2", "内容不存在或已删除");
			r.set("deleted", "1");
			return m(a, "OK");
		}
		case "user_bbs_publish_re": {
			u = me();
			po = post(p("postsid"));
			if (po == null) throw new Err("2", "该帖子已被删除");
			String text = dec(p("content"));
			if (text.isBlank() && p("picurl").isEmpty()) throw new Err("3");
			return m(a, floorJ(addFloor(po, u.s("kahao"), text, p("picurl"), p("pwidth"), p("pheight"), now())));
		}
		case "user_bbs_publist": {
			Row me = me();
			return m(a, page(map(newest(where(posts(), x -> x.is("kahao", me.s("kahao"))), "time"), this::postA)));
		}
		case "user_bbs_shoucang": {
			Row me = me();
			List<Row> l = new ArrayList<>();
			for (Row x : where(t("postfav"), x -> x.is("kahao", me.s("kahao")))) if (post(x.s("postid")) != null) l.add(0, post(x.s("postid")));
			return m(a, page(map(l, this::postA)));
		}
		case "user_bbs_postsfloor":
			f = floor(p("floorid"));
			if (f == null) return m(a, m("del", "1"));
			return m(a, m("del", "0", "postsfloorinfo", floorJ(f), "floorreinfo", page(map(subs(f), this::subJ))));
		case "user_bbs_publish_refloor": {
			u = me();
			f = floor(p("floorid"));
			if (f == null) throw new Err("2", "该楼层已被删除");
			String to = user(p("kahao_to")) != null ? user(p("kahao_to")).s("kahao") : f.s("kahao"), text = dec(p("content"));
			if (text.isBlank()) throw new Err("3");
			Row r = new Row().set("id", next("sub")).set("floorid", f.s("id")).set("from", u.s("kahao")).set("to", to).set("message", text).set("time", now()).set("deleted", "0");
			t("sub").add(r);
			if (!to.equals(u.s("kahao"))) bbsMsg(to, u.s("kahao"), "2", post(f.s("postid")), f.s("id"), f.s("kahao"), text, now());
			return m(a, subJ(r));
		}
		case "user_bbs_sysmsg": {
			Row me = me();
			return m(a, page(map(newest(where(t("bbsmsg"), r -> r.is("to", me.s("kahao"))), "id"), r -> m("id", r.s("id"), "Timestamp", secs(r.s("time")),
					"content", m("username", nick(r.s("from")), "avatar", avatar(r.s("from")), "recontent", r.s("recontent"), "titletype", r.s("titletype"),
							"title", r.s("title"), "postsid", r.s("postsid"), "floorid", r.s("floorid"), "louzhukahao", r.s("louzhukahao"))))));
		}
		default:
			throw new Err("1");
		}
	}

	// ---- pages and files ----

	synchronized String txt(String n) { Row r = find("txt", "n", n == null ? "" : n); return r == null ? "" : r.s("text"); }

	synchronized String sms(String mobile) { return outbox.get(mobile); }

	synchronized byte[] file(String path) { return files.get(path); }

	/** The flash-sale page (act=html5): products, one product with its buy button, talking to the app's JS bridge. */
	synchronized String html5(Map<String, String> q) {
		Map<String, String> signed = Server.unsign(q.get("sign"));
		String t = q.getOrDefault("session", signed == null ? "" : signed.getOrDefault("session", ""));
		Row s = sessions.get(t), u = live(s) ? user(s.s("kahao")) : null;
		String self = "/app_user.php?act=html5&session=" + (u == null ? "" : t), id = q.getOrDefault("showid", "0");
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>抢购专区</title><script>function app(m){window.android.doSomething(m);}</script></head><body>");
		Row pr = find("product", "proid", id);
		if (!"html_pro".equals(q.get("pagetype")) || pr == null) {
			for (Row x : t("product"))
				b.append("<p><a href=\"").append(self).append("&pagetype=html_pro&showid=").append(x.s("proid")).append("\">").append(x.s("title"))
						.append("</a> ￥").append(x.s("price")).append(x.d("stock") < 1 ? " 已售罄" : "").append("</p>");
			for (Row th : t("theme"))
				b.append("<p><a href=\"javascript:app('bbs:{&quot;themeid&quot;:&quot;").append(th.s("id")).append("&quot;}')\">").append(th.s("title")).append("</a></p>");
		} else {
			String share = js(m("title", pr.s("title"), "summary", pr.s("description"), "shareurl", "http://app.example/app_user.php?act=html5&pagetype=html_pro&showid=" + id));
			b.append("<script>app('share:").append(share.replace("\\", "\\\\").replace("'", "\\'")).append("');</script><h3>").append(pr.s("title")).append("</h3><p>")
					.append(pr.s("description")).append("</p><p>￥").append(pr.s("price")).append(" 剩余").append(pr.s("stock")).append("</p>");
			boolean bought = u != null && where(t("purchase"), x -> x.is("kahao", u.s("kahao")) && x.is("proid", id)).size() > 0;
			String msg = u == null ? "login:{}" : "pay:" + js(m("title", java.net.URLEncoder.encode(pr.s("title"), StandardCharsets.UTF_8),
					"money", pr.s("price"), "proid", id, "ispaypsw", u.s("paypassword").isEmpty() ? "0" : "1"));
			if (bought) b.append("<p>已购买</p>");
			if (pr.d("stock") >= 1) b.append("<button onclick='app(").append(js(msg).replace("'", "&#39;")).append(")'>立即抢购</button>");
			b.append("<p><a href=\"").append(self).append("&pagetype=html_prolist&showid=0\">返回列表</a></p>");
		}
		return b.append("</body></html>").toString();
	}
}
