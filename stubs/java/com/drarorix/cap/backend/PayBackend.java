// Stand-in for the payment app's back end (a server that can't be had): a small working HTTP server on
// this machine, one handler per RequestApplication call, users and cards read from
// stubs/resources/cap-backend.json, state kept while it runs (login sessions, cards removed, settlement
// card, order numbers, version and APK). Every answer is computed from that state and the request:
// "1|Des3(json, client key)|Base64(MD5(cipher))" or "-1|code|Base64(message)"
// (9990 no live login, 9991 a newer login of the same user elsewhere).
// Start: PayBackend.start(port) / stop() from tests, or main() (see README).
package com.drarorix.cap.backend;

import com.drarorix.cap.encryption.Des3;
import com.drarorix.cap.encryption.MD5;
import com.drarorix.cap.utils.ConstantsUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PayBackend {

	public static final String CONTEXT = "/cap/";
	static final String COOKIE = "CAPSESSION";
	static final long SESSION_MILLIS = Long.getLong("cap.session.minutes", 30L) * 60_000L;

	private static HttpServer server;
	private static ExecutorService executor;
	private static PayBackend state;

	// ---- state ----
	private final JsonObject data;
	private final Map<String, JsonObject> usersById = new LinkedHashMap<>();
	private final List<JsonObject> cards = new ArrayList<>();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, String> latestSession = new HashMap<>();
	private final byte[] apk;
	private int orderSeq;
	private String baseUrl;

	private static final class Session {
		final String userId;
		long lastSeen;

		Session(String userId) {
			this.userId = userId;
			this.lastSeen = System.currentTimeMillis();
		}
	}

	/** A failed request: answered as -1|code|Base64(message). */
	private static final class Refused extends Exception {
		final String code;

		Refused(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private PayBackend() throws IOException {
		try (InputStream in = PayBackend.class.getResourceAsStream("/cap-backend.json")) {
			if (in == null) {
				throw new IOException("cap-backend.json not on the class path");
			}
			data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		}
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject().deepCopy();
			usersById.put(u.get("userId").getAsString(), u);
		}
		for (JsonElement e : data.getAsJsonArray("cards")) {
			cards.add(e.getAsJsonObject().deepCopy());
		}
		apk = buildApk(data.get("latestVersion").getAsString(), data.get("apkSize").getAsInt());
	}

	// ---- start / stop ----

	/**
	 * Starts the back end on 127.0.0.1 (port 0: a free port) with fresh state from the data file and
	 * points ConstantsUtil at it. Returns the port.
	 */
	public static synchronized int start(int port) throws IOException {
		stop();
		PayBackend s = new PayBackend();
		HttpServer srv = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "pay-backend");
			t.setDaemon(true);
			return t;
		});
		srv.setExecutor(executor);
		srv.createContext(CONTEXT, s::handle);
		srv.start();
		int actual = srv.getAddress().getPort();
		s.baseUrl = "http://127.0.0.1:" + actual + CONTEXT;
		ConstantsUtil.setServer(s.baseUrl);
		server = srv;
		state = s;
		return actual;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			executor.shutdownNow();
			server = null;
			executor = null;
			state = null;
		}
	}

	/** The base address of the running back end, e.g. http://127.0.0.1:8686/cap/ (null when stopped). */
	public static synchronized String url() {
		return state == null ? null : state.baseUrl;
	}

	/**
	 * A login of this user from another phone (as the HTTP login does): the client's session is then
	 * answered with 9991. Returns false when mobile/password do not match.
	 */
	public static boolean loginElsewhere(String mobile, String password) {
		PayBackend s = running();
		synchronized (s) {
			JsonObject u = s.userByMobile(mobile);
			if (u == null || !u.get("password").getAsString().equalsIgnoreCase(MD5.mD5ofStr(password))) {
				return false;
			}
			s.newSession(u.get("userId").getAsString());
			return true;
		}
	}

	/** The back end drops the user's login sessions (as on time-out): the client is answered with 9990. */
	public static void expireSessions(String mobile) {
		PayBackend s = running();
		synchronized (s) {
			JsonObject u = s.userByMobile(mobile);
			if (u != null) {
				String id = u.get("userId").getAsString();
				s.sessions.values().removeIf(x -> x.userId.equals(id));
				s.latestSession.remove(id);
			}
		}
	}

	private static synchronized PayBackend running() {
		if (state == null) {
			throw new IllegalStateException("back end not started");
		}
		return state;
	}

	/** README command: runs until killed. Port from the first argument or -Dcap.port (default 8686). */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("cap.port", 8686);
		start(port);
		System.out.println("Payment back end stand-in running at " + url() + " (Ctrl+C stops it)");
		System.out.println("Users: 13800000001 .. 13800000007, password 123456");
		new CountDownLatch(1).await();
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(CONTEXT.length());
			if (path.startsWith("download/")) {
				download(ex, path);
				return;
			}
			Map<String, String> p = params(ex);
			String answer = answer(path, p, ex);
			if (answer == null) {
				send(ex, 404, "text/plain", ("no such call: " + path).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "text/plain; charset=UTF-8", answer.getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String answer(String call, Map<String, String> p, HttpExchange ex) {
		String key = p.get("desKey");
		try {
			if (key == null || key.length() != 32) {
				throw new Refused("9998", "缺少密钥");
			}
			JsonObject json;
			synchronized (this) {
				switch (call) {
				case "userLogin":
					json = userLogin(p, ex);
					break;
				case "getVersionInfo":
					json = versionInfo(p);
					break;
				case "userGradleInfo":
					json = gradeInfo(user(p, ex));
					break;
				case "cardPackageList":
					json = cardList(user(p, ex), p);
					break;
				case "deleteCardPackage":
					json = deleteCard(user(p, ex), p);
					break;
				case "setJsuanCard":
					json = setSettlementCard(user(p, ex), p);
					break;
				case "getshareInTheInfo":
					json = shareInfo(user(p, ex));
					break;
				case "wechatPaymentInfo":
					json = order(user(p, ex), p);
					break;
				default:
					return null;
				}
			}
			String cipher = Des3.encode(json.toString(), key);
			return "1|" + cipher + "|" + b64(MD5.mD5ofStr(cipher));
		} catch (Refused r) {
			return "-1|" + r.code + "|" + b64(r.getMessage());
		} catch (Exception e) {
			return "-1|9999|" + b64("系统繁忙：" + e.getMessage());
		}
	}

	private static String b64(String s) {
		return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	// ---- sessions ----

	private String newSession(String userId) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, new Session(userId));
		latestSession.put(userId, token);
		return token;
	}

	/** The user of a request: its userId must hold the live, latest login of the cookie's session. */
	private JsonObject user(Map<String, String> p, HttpExchange ex) throws Refused {
		String userId = p.get("userId");
		String token = cookie(ex);
		Session s = token == null ? null : sessions.get(token);
		long now = System.currentTimeMillis();
		if (s == null || userId == null || !s.userId.equals(userId) || now - s.lastSeen > SESSION_MILLIS) {
			if (s != null && now - s.lastSeen > SESSION_MILLIS) {
				sessions.remove(token);
			}
			throw new Refused("9990", "会话失效，请重新登陆");
		}
		if (!token.equals(latestSession.get(userId))) {
			throw new Refused("9991", "您的账号已在其他设备登录");
		}
		s.lastSeen = now;
		return usersById.get(userId);
	}

	private static String cookie(HttpExchange ex) {
		List<String> all = ex.getRequestHeaders().get("Cookie");
		if (all != null) {
			for (String header : all) {
				for (String part : header.split(";")) {
					String t = part.trim();
					if (t.startsWith(COOKIE + "=")) {
						return t.substring(COOKIE.length() + 1);
					}
				}
			}
		}
		return null;
	}

	// ---- calls ----

	private static JsonObject ok(String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("reqCode", "0000");
		o.addProperty("reqMsg", msg);
		return o;
	}

	private static JsonObject fail(String code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("reqCode", code);
		o.addProperty("reqMsg", msg);
		return o;
	}

	private JsonObject userByMobile(String mobile) {
		for (JsonObject u : usersById.values()) {
			if (u.get("mobile").getAsString().equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private JsonObject userLogin(Map<String, String> p, HttpExchange ex) {
		String mobile = p.getOrDefault("mobile", "").trim();
		String password = p.getOrDefault("password", "").trim();
		if (mobile.isEmpty() || password.isEmpty()) {
			return fail("1001", "手机号和密码不能为空");
		}
		JsonObject u = userByMobile(mobile);
		if (u == null || !u.get("password").getAsString().equalsIgnoreCase(password)) {
			return fail("1002", "手机号或密码错误");
		}
		String userId = u.get("userId").getAsString();
		ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + newSession(userId) + "; Path=" + CONTEXT);
		JsonObject o = ok("登录成功");
		for (String f : new String[] { "userId", "userName", "mobile", "dPIStatus", "dPIErrorMsg" }) {
			o.add(f, u.get(f));
		}
		JsonObject card = settlementCard(userId);
		o.addProperty("bankStatus", card == null ? "0" : "1");
		o.addProperty("bankCard", card == null ? "" : card.get("bankCard").getAsString());
		o.add("loginSystemMsg", data.getAsJsonArray("systemMsgs").deepCopy());
		o.add("loginPersonalMsg", u.getAsJsonArray("personalMsgs").deepCopy());
		return o;
	}

	private JsonObject versionInfo(Map<String, String> p) {
		String client = p.getOrDefault("versionCode", "");
		String latest = data.get("latestVersion").getAsString();
		if (compareVersions(client, latest) < 0) {
			JsonObject o = ok(data.get("versionDesc").getAsString());
			o.addProperty("version", latest);
			o.addProperty("filePath", apkPath());
			return o;
		}
		JsonObject o = ok("已是最新版本");
		o.addProperty("version", client);
		o.addProperty("filePath", "");
		return o;
	}

	private String apkPath() {
		return "download/cap-" + data.get("latestVersion").getAsString() + ".apk";
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int xi = i < x.length ? parseIntOr(x[i]) : 0, yi = i < y.length ? parseIntOr(y[i]) : 0;
			if (xi != yi) {
				return Integer.compare(xi, yi);
			}
		}
		return 0;
	}

	private static int parseIntOr(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private int promoted(String userId) {
		int n = 0;
		for (JsonObject u : usersById.values()) {
			if (userId.equals(u.get("referrer").getAsString()) && "1".equals(u.get("dPIStatus").getAsString())) {
				n++;
			}
		}
		return n;
	}

	private JsonObject gradeInfo(JsonObject u) {
		int grade = u.get("grade").getAsInt();
		int effective = promoted(u.get("userId").getAsString());
		JsonObject needed = data.getAsJsonObject("promotedNeeded");
		int next = needed.has(String.valueOf(grade + 1))
				? Math.max(0, needed.get(String.valueOf(grade + 1)).getAsInt() - effective) : 0;
		JsonObject o = ok("查询成功");
		o.addProperty("grade", grade);
		o.addProperty("smFeeRate", data.getAsJsonObject("feeRates").get(String.valueOf(grade)).getAsString());
		o.addProperty("effectiveNums", effective);
		o.addProperty("nextEffectiveNums", next);
		return o;
	}

	private JsonObject settlementCard(String userId) {
		for (JsonObject c : cards) {
			if (c.get("userId").getAsString().equals(userId) && c.get("settlement").getAsBoolean()) {
				return c;
			}
		}
		return null;
	}

	private JsonObject cardOf(JsonObject u, Map<String, String> p) {
		String id = p.getOrDefault("cardPId", "");
		for (JsonObject c : cards) {
			if (c.get("userId").getAsString().equals(u.get("userId").getAsString())
					&& c.get("cardPId").getAsString().equals(id)) {
				return c;
			}
		}
		return null;
	}

	private JsonObject cardList(JsonObject u, Map<String, String> p) {
		boolean settlement = "1".equals(p.get("isClearCard"));
		JsonArray list = new JsonArray();
		for (JsonObject c : cards) {
			if (c.get("userId").getAsString().equals(u.get("userId").getAsString())
					&& c.get("settlement").getAsBoolean() == settlement) {
				JsonObject item = c.deepCopy();
				item.remove("settlement");
				item.remove("userId");
				item.add("userName", u.get("userName"));
				list.add(item);
			}
		}
		JsonObject o = ok("查询成功");
		o.add("cardPList", list);
		return o;
	}

	private JsonObject deleteCard(JsonObject u, Map<String, String> p) {
		JsonObject c = cardOf(u, p);
		if (c == null) {
			return fail("2001", "银行卡不存在");
		}
		if (c.get("settlement").getAsBoolean()) {
			return fail("2002", "结算卡不能移出卡包");
		}
		cards.remove(c);
		return ok("银行卡已从卡包中删除");
	}

	private JsonObject setSettlementCard(JsonObject u, Map<String, String> p) {
		JsonObject c = cardOf(u, p);
		if (c == null) {
			return fail("2001", "银行卡不存在");
		}
		JsonObject old = settlementCard(u.get("userId").getAsString());
		if (old != null) {
			old.addProperty("settlement", false);
		}
		c.addProperty("settlement", true);
		return ok("设置为结算卡成功");
	}

	private JsonObject shareInfo(JsonObject u) {
		String me = u.get("userId").getAsString();
		int[] direct = new int[4], indirect = new int[4];
		for (JsonObject x : usersById.values()) {
			String ref = x.get("referrer").getAsString();
			int g = x.get("grade").getAsInt();
			if (me.equals(ref)) {
				direct[g]++;
			} else if (usersById.containsKey(ref) && me.equals(usersById.get(ref).get("referrer").getAsString())) {
				indirect[g]++;
			}
		}
		JsonArray list = new JsonArray();
		for (int g = 1; g <= 3; g++) {
			JsonObject item = new JsonObject();
			item.addProperty("smaGrade", String.valueOf(g));
			item.addProperty("sonCnt", String.valueOf(direct[g]));
			item.addProperty("indirectSonCnt", String.valueOf(indirect[g]));
			list.add(item);
		}
		JsonObject o = ok("查询成功");
		o.add("shareList", list);
		return o;
	}

	private JsonObject order(JsonObject u, Map<String, String> p) {
		String type = p.getOrDefault("orderTypeId", "");
		long amount;
		try {
			amount = Long.parseLong(p.getOrDefault("orderAmt", ""));
		} catch (NumberFormatException e) {
			return fail("3001", "金额格式不正确");
		}
		int grade = u.get("grade").getAsInt();
		int toGrade = 0;
		if ("100".equals(type) || "101".equals(type)) {
			JsonObject lim = data.getAsJsonObject("payLimits");
			if (amount < lim.get("min").getAsLong() || amount > lim.get("max").getAsLong()) {
				return fail("3002", "单笔金额须在" + lim.get("min").getAsLong() / 100 + "元至"
						+ lim.get("max").getAsLong() / 100 + "元之间");
			}
			if (!"1".equals(u.get("dPIStatus").getAsString())) {
				return fail("3003", "您还未通过实名认证");
			}
			if (settlementCard(u.get("userId").getAsString()) == null) {
				return fail("3004", "您还未设置结算卡");
			}
		} else if ("102".equals(type)) {
			JsonObject prices = data.getAsJsonObject("upgradePrices");
			for (int g = grade + 1; g <= 3; g++) {
				JsonElement price = prices.get(grade + "-" + g);
				if (price != null && price.getAsLong() == amount) {
					toGrade = g;
				}
			}
			if (grade >= 3) {
				return fail("3005", "恭喜您已是最高级了");
			}
			if (toGrade == 0) {
				return fail("3006", "升级金额不正确");
			}
		} else {
			return fail("3007", "订单类型不正确");
		}
		String time = p.getOrDefault("orderTime", "");
		if (!time.matches("\\d{14}")) {
			time = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		}
		String orderNum = "T" + time + String.format("%04d", ++orderSeq);
		String shop = u.get("shopNickname").getAsString();
		JsonObject o = ok("下单成功");
		o.addProperty("orderNum", orderNum);
		o.addProperty("qrcodeURL", baseUrl + "qr/" + orderNum + "?orderTypeId=" + type + "&orderAmt=" + amount);
		o.addProperty("shopNickname", shop.isEmpty() ? u.get("userName").getAsString() + "的小店" : shop);
		return o;
	}

	// ---- files ----

	private void download(HttpExchange ex, String path) throws IOException {
		if (!path.equals(apkPath())) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, "application/vnd.android.package-archive", apk);
	}

	/** An APK-shaped zip (stored, so its size is what the data file says) named after the version. */
	private static byte[] buildApk(String version, int size) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bos)) {
			byte[] manifest = ("versionName=" + version + "\n").getBytes(StandardCharsets.UTF_8);
			byte[] body = new byte[Math.max(0, size)];
			new Random(version.hashCode()).nextBytes(body);
			putStored(zip, "AndroidManifest.xml", manifest);
			putStored(zip, "classes.dex", body);
		}
		return bos.toByteArray();
	}

	private static void putStored(ZipOutputStream zip, String name, byte[] bytes) throws IOException {
		ZipEntry e = new ZipEntry(name);
		e.setMethod(ZipEntry.STORED);
		e.setSize(bytes.length);
		CRC32 crc = new CRC32();
		crc.update(bytes);
		e.setCrc(crc.getValue());
		zip.putNextEntry(e);
		zip.write(bytes);
		zip.closeEntry();
	}

	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			in.transferTo(bos);
		}
		parseForm(bos.toString(StandardCharsets.UTF_8), p);
		return p;
	}

	private static void parseForm(String form, Map<String, String> p) {
		if (form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}
}
