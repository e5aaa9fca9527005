// A stand-in for the app's server, written from the client's contract alone.
// Run with the JDK's source launcher from the project root: java stubs/backend/Backend.java
// It listens on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS, key pair stubs/backend/stub.p12),
// routes by path alone (any host) and keeps its state in memory (picture bytes in a temp directory).
//
// Rules chosen here (the client does not show them):
// - A new user starts with one prop of each type (1 eraser, 2 flower, 3 卖萌, 4 sandglass).
// - Award: every 3rd score a user gives awards one prop; the awarded types cycle 1,2,3,4.
// - listprop replies {"errno":0,"data":[{"type":1,"amount":N},...,{"type":4,"amount":N}]}.
// - A picture's "prop" holds only the types used on it (the app takes a present "3" as 卖萌 used).
// - aid 0 is a topic-less bucket of its own with 72-hour pictures; a picture's period is its aid.
// - Notifications are made when another user scores or reviews your picture; listing marks them read.
// - sendvrycode cannot send an SMS: it prints "VCODE <uid> <mobile> <code>" to stdout.
// - sendvrycode sends one code a minute: a user asking again for the same number within 60 s is
//   refused (the app counts 60 s down before it offers to send again).
// - A topic search whose keyword matches nothing is refused with errno 21 "没有此活动".

import com.sun.net.httpserver.*;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;

public class Backend {
	static final String IMG = "http://img.service.example";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final Object LOCK = new Object();
	static final SecureRandom RND = new SecureRandom();
	static final Set<String> API = new HashSet<>(Arrays.asList("act=register", "act=getComments", "act=list",
			"act=comment", "act=listprop", "act=applyprop", "act=listact", "act=addact", "act=mypic", "/tutu/report",
			"/tutu/review", "/tutu/listreview", "/tutu/allmypic", "/tutu/del", "/tutu/delact", "/tutu/listhall",
			"/tutu/listuserinfo", "/tutu/addconcern", "/tutu/delconcern", "/tutu/listfuns", "/tutu/listconcern",
			"/tutu/listproppackage", "/tutu/sendvrycode", "/tutu/dobindmob", "/tutu/unbindmob",
			"/tutu/unReadNotifyNum", "/listmyact", "/listNotification", "/listonepic", "/upload/tutu", "/up.php"));
	static final String[] COMMENTS = new String[101];

	static class User {
		int uid, given;
		String ukey, nick = "", token = "", ver = "", longti = "", lati = "", province = "", city = "",
				district = "", mobile = "", psw = "";
		boolean bound;
		int[] props = {0, 1, 1, 1, 1};
		Set<Integer> follows = new LinkedHashSet<>();
	}

	static class Act {
		int aid, uid, hours;
		LocalDate until;
		String topic, description;
		LocalDateTime ctime = LocalDateTime.now();
		boolean deleted;
	}

	static class Pic {
		int id, uid, aid;
		String desc, loc;
		LocalDateTime ctime = LocalDateTime.now(), exp;
		List<Integer> scores = new ArrayList<>();
		Map<Integer, Integer> scoredBy = new HashMap<>();
		int[] prop = new int[5];
		List<Review> reviews = new ArrayList<>();
	}

	record Review(int uid, String content, String score, LocalDateTime ctime) {}

	static class Notif {
		int id, uid, picid;
		String content;
		LocalDateTime ctime = LocalDateTime.now();
		boolean read;
	}

	static class Fail extends RuntimeException {
		final int errno;
		Fail(int errno, String msg) { super(msg); this.errno = errno; }
	}

	static final Map<Integer, User> users = new HashMap<>();
	static final Map<Integer, Act> acts = new LinkedHashMap<>();
	static final Map<Integer, Pic> pics = new LinkedHashMap<>();
	static final List<Notif> notifs = new ArrayList<>();
	static final Map<String, String> vcodes = new HashMap<>();
	static final Map<String, Long> vsent = new HashMap<>();
	static int nextUid = 10001, nextAid = 1, nextPic = 1, nextNotif = 1;
	static Path dir;

	public static void main(String[] args) throws Exception {
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		} catch (IOException e) {
			System.out.println("backend: port 80 is taken (" + e.getMessage() + "), not starting");
			return;
		}
		dir = Files.createTempDirectory("woqu-backend");
		Files.createDirectories(dir.resolve("pic"));
		Files.createDirectories(dir.resolve("avatar"));
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try (var walk = Files.walk(dir)) {
				walk.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
			} catch (IOException ignored) {
			}
		}));
		seed();
		var pool = Executors.newFixedThreadPool(8);
		http.createContext("/", Backend::handle);
		http.setExecutor(pool);
		http.start();
		try {
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl()));
			https.createContext("/", Backend::handle);
			https.setExecutor(pool);
			https.start();
		} catch (Exception e) {
			System.out.println("backend: no https: " + e);
		}
		System.out.println("backend: listening on 127.0.0.1:80 and :443, files in " + dir);
	}

	static SSLContext ssl() throws Exception {
		Path p12 = Path.of("stubs/backend/stub.p12");
		if (!Files.exists(p12))
			p12 = Path.of(Backend.class.getProtectionDomain().getCodeSource().getLocation().toURI()).resolveSibling("stub.p12");
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(p12)) { ks.load(in, "changeit".toCharArray()); }
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static void seed() {
		String[] bands = {"惨不忍睹", "还需努力", "马马虎虎", "颜值不错", "美翻了"};
		for (int i = 0; i <= 100; i++)
			COMMENTS[i] = (i == 100 ? "完美无瑕" : bands[i / 20]) + "，" + i + "分";
		User sys = newUser(1);
		sys.nick = "沃趣";
		String[][] topics = {{"晒出你的自拍", "来晒一张今天的自拍，让大家打个分吧"},
				{"我家的萌宠", "家里的猫猫狗狗谁最可爱？快来比一比"},
				{"今日穿搭", "分享你今天的穿搭，看看谁最会穿"}};
		for (String[] t : topics) {
			Act a = new Act();
			a.aid = nextAid++;
			a.uid = 1;
			a.topic = t[0];
			a.description = t[1];
			a.hours = 72;
			acts.put(a.aid, a);
		}
	}

	static User newUser(int uid) {
		User u = new User();
		u.uid = uid;
		byte[] b = new byte[16];
		RND.nextBytes(b);
		u.ukey = hex(b);
		users.put(uid, u);
		return u;
	}

	// ---- HTTP plumbing -------------------------------------------------------------------------

	static void handle(HttpExchange x) {
		try {
			String raw = x.getRequestURI().getRawPath();
			System.out.println(x.getRequestMethod() + " " + raw);
			Map<String, String> p = new HashMap<>();
			Map<String, byte[]> files = new HashMap<>();
			int amp = raw.indexOf('&');
			String path = amp < 0 ? raw : raw.substring(0, amp);
			if (amp >= 0)
				form(raw.substring(amp + 1), p);
			form(x.getRequestURI().getRawQuery(), p);
			byte[] body = x.getRequestBody().readAllBytes();
			String ct = Objects.toString(x.getRequestHeaders().getFirst("Content-Type"), "");
			if (ct.startsWith("multipart/form-data"))
				multipart(body, ct, p, files);
			else if (ct.startsWith("application/x-www-form-urlencoded"))
				form(new String(body, StandardCharsets.ISO_8859_1), p);
			if (path.startsWith("/pic/") || path.startsWith("/avatar/")) {
				Path f = path.matches("/(pic|avatar)/\\d+\\.png") ? dir.resolve(path.substring(1)) : null;
				if (f == null || !Files.exists(f)) {
					send(x, 404, "text/plain; charset=utf-8", "not found".getBytes());
				} else {
					byte[] b = Files.readAllBytes(f);
					send(x, 200, type(b), b);
				}
				return;
			}
			if (path.equals("/tutu_summary.html")) {
				String html;
				synchronized (LOCK) { html = summary(p); }
				send(x, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
				return;
			}
			String key = path.equals("/jsona.php") ? "act=" + p.getOrDefault("act", "") : path;
			Map<String, Object> reply;
			if (!API.contains(key) && !path.equals("/jsona.php")) {
				send(x, 404, "text/plain; charset=utf-8", "not found".getBytes());
				return;
			}
			try {
				synchronized (LOCK) { reply = api(key, p, files); }
			} catch (NumberFormatException e) {
				reply = m("errno", 8, "msg", "参数错误");
			} catch (Fail f) {
				reply = m("errno", f.errno, "msg", f.getMessage());
			}
			send(x, 200, "application/json; charset=utf-8", json(reply).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace(System.out);
		} finally {
			x.close();
		}
	}

	static void send(HttpExchange x, int code, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, b.length);
		x.getResponseBody().write(b);
	}

	static String type(byte[] b) {
		if (b.length > 3 && (b[0] & 0xff) == 0x89 && b[1] == 'P') return "image/png";
		if (b.length > 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8) return "image/jpeg";
		if (b.length > 3 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "image/gif";
		if (b.length > 12 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "image/webp";
		return "application/octet-stream";
	}

	// k=v&k=v, empty pairs ignored; values decoded leniently (bad %-escapes and raw text kept).
	static void form(String s, Map<String, String> p) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			p.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '+') {
				out.write(' ');
			} else if (c == '%' && i + 2 < s.length() && hexOk(s, i + 1)) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c < 0x100) {
				out.write(c); // the request line reaches us as ISO-8859-1: one char per byte
			} else {
				out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	static boolean hexOk(String s, int i) {
		return Character.digit(s.charAt(i), 16) >= 0 && Character.digit(s.charAt(i + 1), 16) >= 0;
	}

	static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
		int bi = ct.indexOf("boundary=");
		if (bi < 0)
			return;
		String b = ct.substring(bi + 9).split(";")[0].trim();
		if (b.startsWith("\"")) b = b.substring(1, b.length() - 1);
		byte[] delim = ("--" + b).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(), start);
			if (headEnd < 0)
				break;
			int next = indexOf(body, ("\r\n--" + b).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
			if (next < 0)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next);
			String name = attr(head, "name"), filename = attr(head, "filename");
			if (name != null) {
				if (filename != null) files.put(name, data);
				else p.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next + 2;
		}
	}

	static String attr(String head, String a) {
		java.util.regex.Matcher mt = java.util.regex.Pattern.compile("[; ]" + a + "=\"([^\"]*)\"").matcher(head);
		return mt.find() ? mt.group(1) : null;
	}

	static int indexOf(byte[] h, byte[] n, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= h.length - n.length; i++) {
			for (int j = 0; j < n.length; j++)
				if (h[i + j] != n[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- JSON writer ---------------------------------------------------------------------------

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2)
			o.put((String) kv[i], kv[i + 1]);
		return o;
	}

	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		json(v, sb);
		return sb.toString();
	}

	static void json(Object v, StringBuilder sb) {
		if (v == null) {
			sb.append("null");
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else if (v instanceof Map<?, ?> mp) {
			sb.append('{');
			String sep = "";
			for (Map.Entry<?, ?> e : mp.entrySet()) {
				sb.append(sep);
				json(String.valueOf(e.getKey()), sb);
				sb.append(':');
				json(e.getValue(), sb);
				sep = ",";
			}
			sb.append('}');
		} else if (v instanceof Collection<?> c) {
			sb.append('[');
			String sep = "";
			for (Object o : c) {
				sb.append(sep);
				json(o, sb);
				sep = ",";
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : v.toString().toCharArray()) {
				switch (c) {
					case '"' -> sb.append("\\\"");
					case '\\' -> sb.append("\\\\");
					case '\n' -> sb.append("\\n");
					case '\r' -> sb.append("\\r");
					case '\t' -> sb.append("\\t");
					default -> {
						if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
						else sb.append(c);
					}
				}
			}
			sb.append('"');
		}
	}

	// ---- helpers -------------------------------------------------------------------------------

	static String md5(String s) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	static int num(Map<String, String> p, String k, int def) {
		String v = p.get(k);
		return v == null || v.trim().isEmpty() ? def : Integer.parseInt(v.trim());
	}

	static String str(Map<String, String> p, String k) {
		return p.getOrDefault(k, "");
	}

	static User user(String uid) {
		try {
			return users.get(Integer.parseInt(uid.trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	static <T> List<T> page(List<T> all, Map<String, String> p, int defSize) {
		String ps = str(p, "pagesize").trim();
		long size = Math.max(1, ps.isEmpty() ? defSize : Long.parseLong(ps)); // listNotification asks for 2^31-1
		long from = Math.max(0, num(p, "page", 0)) * size;
		if (from >= all.size())
			return new ArrayList<>();
		return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String avatar(int uid) {
		return IMG + "/avatar/" + uid + ".png";
	}

	static String name(User u) {
		return u.nick.isEmpty() ? String.valueOf(u.uid) : u.nick;
	}

	static int score(Pic p) {
		return p.scores.isEmpty() ? 0 : (int) Math.round(p.scores.stream().mapToInt(i -> i).average().orElse(0));
	}

	// score desc, ties newer (higher id) first
	static final Comparator<Pic> BY_SCORE = Comparator.comparingInt(Backend::score).reversed()
			.thenComparing(Comparator.comparingInt((Pic q) -> q.id).reversed());
	static final Comparator<Pic> NEWEST = Comparator.comparingInt((Pic q) -> q.id).reversed();

	static List<Pic> picsIn(int aid) {
		List<Pic> l = new ArrayList<>();
		for (Pic q : pics.values())
			if (q.aid == aid) l.add(q);
		return l;
	}

	static int rank(Pic p) {
		int r = 1;
		for (Pic q : pics.values())
			if (q.aid == p.aid && q != p && BY_SCORE.compare(q, p) < 0) r++;
		return r;
	}

	static Pic pic(Map<String, String> p) {
		Pic pic = pics.get(num(p, "picid", -1));
		if (pic == null)
			throw new Fail(7, "照片不存在");
		return pic;
	}

	static LocalDateTime expiry(int aid, LocalDateTime from) {
		Act a = acts.get(aid);
		if (a != null && a.until != null)
			return a.until.plusDays(1).atStartOfDay();
		return from.plusHours(a != null ? a.hours : 72);
	}

	// PIC (act=list) and, with withAct, MYPIC (allmypic, listhall, listonepic, mypic)
	static Map<String, Object> picJson(Pic p, int viewer, boolean withAct) {
		int total = picsIn(p.aid).size(), rank = rank(p);
		LocalDateTime now = LocalDateTime.now();
		Integer mine = p.scoredBy.get(viewer);
		Map<String, Object> o = m("pic_id", "" + p.id, "uid", "" + p.uid, "pic_url", IMG + "/pic/" + p.id + ".png",
				"score", score(p), "rank", rank, "defeat", total - rank, "cmt_num", "" + p.scores.size(),
				"scored", mine == null ? "0" : "1", "my_score", mine == null ? 0 : mine,
				"time_remain", Math.max(0, Duration.between(now, p.exp).getSeconds()),
				"isexpired", now.isBefore(p.exp) ? 0 : 1, "description", p.desc,
				"prop", used(p.prop),
				"location", p.loc, "period", "" + p.aid, "ctime", p.ctime.format(TIME),
				"exptime", p.exp.format(TIME), "reviewnum", "" + p.reviews.size());
		if (withAct) {
			Act a = acts.get(p.aid);
			o.put("aid", "" + p.aid);
			o.put("topic", a == null ? "" : a.topic);
		}
		return o;
	}

	static Map<String, Object> used(int[] prop) {
		Map<String, Object> o = new LinkedHashMap<>();
		for (int i = 1; i <= 4; i++)
			if (prop[i] > 0) o.put("" + i, prop[i]);
		return o;
	}

	static Map<String, Object> actJson(Act a) {
		List<Pic> l = picsIn(a.aid);
		l.sort(NEWEST);
		List<String> urls = new ArrayList<>();
		for (Pic q : l.subList(0, Math.min(8, l.size())))
			urls.add(IMG + "/pic/" + q.id + ".png");
		String sdate = a.ctime.format(DAY), edate = a.until == null ? "" : a.until.format(DAY);
		return m("aid", a.aid, "uid", a.uid, "topic", a.topic, "description", a.description, "sdate", sdate,
				"edate", edate, "displaydate", a.until == null ? "每张照片" + a.hours + "小时" : sdate + "至" + edate,
				"ctime", a.ctime.format(TIME), "status", a.deleted ? 1 : 0, "astheme", 0, "displaymode", 0,
				"titleshout", "打分", "titleshouttimes", "分", "titlerank", "排行", "titlenew", "最新",
				"pic_count", "" + l.size(), "pic_list", urls);
	}

	static Map<String, Object> userJson(User u, String idKey) {
		return m(idKey, "" + u.uid, "nick", u.nick, "avatar", avatar(u.uid));
	}

	static void notify(int to, int picid, String content) {
		Notif n = new Notif();
		n.id = nextNotif++;
		n.uid = to;
		n.picid = picid;
		n.content = content;
		notifs.add(n);
	}

	static void store(String sub, int id, byte[] b) {
		try {
			Files.write(dir.resolve(sub).resolve(id + ".png"), b);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static Map<String, Object> ok(Object data) {
		return m("errno", 0, "data", data);
	}

	// ---- endpoints -----------------------------------------------------------------------------

	static Map<String, Object> api(String key, Map<String, String> p, Map<String, byte[]> files) {
		if (key.equals("act=register")) {
			User u = newUser(nextUid++);
			return ok(m("uid", "" + u.uid, "ukey", u.ukey));
		}
		if (key.equals("act=getComments"))
			return ok(Arrays.asList(COMMENTS));
		if (!API.contains(key))
			throw new Fail(19, "未知操作");
		String guest = str(p, "guestid");
		boolean upload = key.equals("/upload/tutu");
		User signer = user(guest.isEmpty() ? str(p, "uid") : guest);
		String t = str(p, upload ? "timestamp" : "t"), ck = str(p, upload ? "checksum" : "ck");
		if (signer == null || !md5(t + signer.ukey).equals(ck))
			throw new Fail(1, "校验失败");
		User me = user(str(p, "uid"));
		if (me == null)
			throw new Fail(10, "用户不存在");
		LocalDateTime now = LocalDateTime.now();
		switch (key) {
			case "act=list": {
				List<Pic> l = picsIn(num(p, "aid", 0));
				l.sort(num(p, "sort", 1) == 1 ? BY_SCORE : NEWEST);
				List<Object> out = new ArrayList<>();
				for (Pic q : page(l, p, 10))
					out.add(picJson(q, me.uid, false));
				return ok(m("total", l.size(), "pic_list", out));
			}
			case "act=comment": {
				Pic pic = pic(p);
				int s = Math.max(0, Math.min(100, num(p, "score", 0)));
				if (pic.uid == me.uid) throw new Fail(4, "不能给自己的照片打分");
				if (pic.scoredBy.containsKey(me.uid)) throw new Fail(2, "你已经打过分了");
				if (!now.isBefore(pic.exp)) throw new Fail(3, "已过期");
				pic.scoredBy.put(me.uid, s);
				pic.scores.add(s);
				notify(pic.uid, pic.id, name(me) + "给你的照片打了" + s + "分");
				int award = 0;
				if (++me.given % 3 == 0) {
					award = (me.given / 3 - 1) % 4 + 1;
					me.props[award]++;
				}
				return m("errno", 0, "award", award);
			}
			case "act=listprop": {
				List<Object> out = new ArrayList<>();
				for (int i = 1; i <= 4; i++)
					out.add(m("type", i, "amount", me.props[i]));
				return ok(out);
			}
			case "act=applyprop": {
				int type = num(p, "ptype", 0);
				if (type < 1 || type > 4) throw new Fail(8, "参数错误");
				Pic pic = pic(p);
				if (me.props[type] <= 0) throw new Fail(5, "道具不足");
				me.props[type]--;
				pic.prop[type]++;
				if (type == 1 && !pic.scores.isEmpty())
					pic.scores.remove(Collections.min(pic.scores));
				if (type == 2)
					pic.scores.add(100);
				if (type == 4)
					pic.exp = pic.exp.plusHours(24);
				return m("errno", 0);
			}
			case "act=listact":
			case "/listmyact": {
				String kw = str(p, "keyword");
				List<Act> l = new ArrayList<>();
				for (Act a : acts.values())
					if (!a.deleted && a.topic.contains(kw) && (key.equals("act=listact") || a.uid == me.uid))
						l.add(0, a);
				if (l.isEmpty() && !kw.isEmpty()) throw new Fail(21, "没有此活动");
				List<Object> out = new ArrayList<>();
				for (Act a : page(l, p, 5))
					out.add(actJson(a));
				return ok(out);
			}
			case "act=addact": {
				String topic = str(p, "topic").trim(), desc = str(p, "description").trim(), vd = str(p, "validdate").trim();
				int tl = topic.codePointCount(0, topic.length()), dl = desc.codePointCount(0, desc.length());
				if (tl < 5 || tl > 20) throw new Fail(15, "话题名称需要5到20个字");
				if (dl < 7 || dl > 500) throw new Fail(16, "话题描述需要7到500个字");
				Act a = new Act();
				try {
					if (vd.matches("\\d{8}"))
						a.until = LocalDate.parse(vd, DateTimeFormatter.BASIC_ISO_DATE);
					else if (vd.matches("\\d{1,2}") && Integer.parseInt(vd) >= 1 && Integer.parseInt(vd) <= 96)
						a.hours = Integer.parseInt(vd);
					else
						throw new Fail(17, "有效期有误");
				} catch (DateTimeException e) {
					throw new Fail(17, "有效期有误");
				}
				a.aid = nextAid++;
				a.uid = me.uid;
				a.topic = topic;
				a.description = desc;
				acts.put(a.aid, a);
				return ok(actJson(a));
			}
			case "act=mypic": {
				int aid = num(p, "aid", 0);
				Pic best = null;
				for (Pic q : pics.values())
					if (q.uid == me.uid && q.aid == aid) best = q;
				if (best == null) throw new Fail(7, "你在这个话题还没有照片");
				return ok(picJson(best, me.uid, true));
			}
			case "/tutu/report": {
				for (String k : new String[] {"ver", "longti", "lati", "province", "city", "district", "nick"}) {
					String v = p.get(k);
					if (v == null) continue;
					switch (k) {
						case "ver" -> me.ver = v;
						case "longti" -> me.longti = v;
						case "lati" -> me.lati = v;
						case "province" -> me.province = v;
						case "city" -> me.city = v;
						case "district" -> me.district = v;
						default -> me.nick = v.trim();
					}
				}
				if (!str(p, "token").isEmpty())
					me.token = str(p, "token");
				return m("errno", 0);
			}
			case "/tutu/review": {
				Pic pic = pic(p);
				String content = str(p, "content").trim();
				if (content.isEmpty()) throw new Fail(9, "评论内容不能为空");
				pic.reviews.add(0, new Review(me.uid, content, p.getOrDefault("score", "0"), now));
				if (pic.uid != me.uid)
					notify(pic.uid, pic.id, name(me) + "评论了你的照片：" + content);
				return m("errno", 0);
			}
			case "/tutu/listreview": {
				Pic pic = pic(p);
				List<Object> out = new ArrayList<>();
				for (Review r : page(pic.reviews, p, 20)) {
					User a = users.get(r.uid());
					out.add(m("content", r.content(), "score", r.score(), "uid", "" + r.uid(), "src", "0",
							"ctime", r.ctime().format(TIME), "picid", "" + pic.id, "nick", a == null ? "" : a.nick,
							"avatar", avatar(r.uid())));
				}
				return ok(out);
			}
			case "/tutu/allmypic":
			case "/tutu/listhall": {
				boolean all = key.equals("/tutu/listhall");
				List<Pic> l = new ArrayList<>();
				for (Pic q : pics.values())
					if (all || q.uid == me.uid) l.add(q);
				l.sort(NEWEST);
				List<Object> out = new ArrayList<>();
				for (Pic q : all ? page(l, p, 10) : l)
					out.add(picJson(q, signer.uid, true));
				return ok(out);
			}
			case "/listonepic":
				return ok(picJson(pic(p), me.uid, true));
			case "/tutu/del": {
				Pic pic = pic(p);
				if (pic.uid != me.uid) throw new Fail(12, "只能删除自己的照片");
				pics.remove(pic.id);
				try { Files.deleteIfExists(dir.resolve("pic").resolve(pic.id + ".png")); } catch (IOException ignored) {}
				return m("errno", 0);
			}
			case "/tutu/delact": {
				Act a = acts.get(num(p, "aid", -1));
				if (a == null || a.deleted) throw new Fail(14, "话题不存在");
				if (a.uid != me.uid) throw new Fail(13, "只能删除自己的话题");
				a.deleted = true;
				return m("errno", 0);
			}
			case "/tutu/listuserinfo": {
				Map<String, Object> out = new LinkedHashMap<>();
				for (String id : str(p, "uids").split(",")) {
					User u = user(id);
					if (u == null) continue;
					Map<String, Object> o = userJson(u, "uid");
					int funs = 0, picNum = 0;
					for (User f : users.values())
						if (f.follows.contains(u.uid)) funs++;
					for (Pic q : pics.values())
						if (q.uid == u.uid) picNum++;
					o.put("concern", u.follows.size());
					o.put("funs", funs);
					o.put("pic_num", picNum);
					o.put("concerned", me.follows.contains(u.uid) ? 1 : 0);
					out.put("" + u.uid, o);
				}
				return ok(out);
			}
			case "/tutu/addconcern":
			case "/tutu/delconcern": {
				User c = user(str(p, "cuid"));
				if (c == null) throw new Fail(10, "用户不存在");
				if (key.equals("/tutu/addconcern")) {
					if (c == me) throw new Fail(11, "不能关注自己");
					me.follows.add(c.uid);
				} else {
					me.follows.remove(c.uid);
				}
				return m("errno", 0);
			}
			case "/tutu/listfuns":
			case "/tutu/listconcern": {
				List<Object> out = new ArrayList<>();
				if (key.equals("/tutu/listfuns")) {
					for (User f : users.values())
						if (f.follows.contains(me.uid)) out.add(userJson(f, "uid"));
				} else {
					for (int id : me.follows)
						out.add(userJson(users.get(id), "cuid"));
				}
				return ok(out);
			}
			case "/tutu/listproppackage":
				return ok(m("boundmobile", me.bound ? 1 : 0, "mobile", me.mobile, "package", List.of(
						m("pack_id", 1, "plat", 2, "price", 2400, "needmobile", 0, "status", 1,
								"detail", "{\"1\":3,\"2\":3,\"3\":3,\"4\":3}"),
						m("pack_id", 2, "plat", 2, "price", 1200, "needmobile", 1, "status", 1,
								"detail", "{\"1\":2,\"2\":2,\"3\":1,\"4\":1}"))));
			case "/tutu/sendvrycode": {
				String mobile = str(p, "mobile").trim();
				if (mobile.isEmpty()) throw new Fail(11, "请输入手机号码");
				Long sent = vsent.get(me.uid + " " + mobile);
				if (sent != null && System.currentTimeMillis() - sent < 60000) throw new Fail(20, "验证码已发送，请60秒后再试");
				vsent.put(me.uid + " " + mobile, System.currentTimeMillis());
				String code = String.format("%06d", RND.nextInt(1000000));
				vcodes.put(me.uid + " " + mobile, code);
				System.out.println("VCODE " + me.uid + " " + mobile + " " + code);
				return m("errno", 0);
			}
			case "/tutu/dobindmob": {
				String mobile = str(p, "mobile").trim(), code = vcodes.get(me.uid + " " + mobile);
				if (code == null || !code.equals(str(p, "vcode").trim())) throw new Fail(6, "验证码错误");
				vcodes.remove(me.uid + " " + mobile);
				me.mobile = mobile;
				me.psw = str(p, "psw");
				me.bound = true;
				return m("errno", 0);
			}
			case "/tutu/unbindmob":
				me.bound = false;
				me.mobile = "";
				return m("errno", 0);
			case "/tutu/unReadNotifyNum": {
				int n = 0;
				for (Notif x : notifs)
					if (x.uid == me.uid && !x.read) n++;
				return ok(n);
			}
			case "/listNotification": {
				List<Notif> l = new ArrayList<>();
				for (Notif x : notifs)
					if (x.uid == me.uid) l.add(0, x);
				List<Object> out = new ArrayList<>();
				for (Notif x : page(l, p, 20)) {
					out.add(m("autoid", "" + x.id, "content", x.content, "read", x.read ? "1" : "0",
							"ctime", x.ctime.format(TIME), "pic_id", "" + x.picid));
					x.read = true;
				}
				return ok(out);
			}
			case "/upload/tutu": {
				byte[] b = files.get("upfile");
				if (b == null || b.length == 0) throw new Fail(18, "没有收到图片");
				Pic pic = new Pic();
				pic.id = nextPic++;
				pic.uid = me.uid;
				pic.aid = num(p, "aid", 0);
				pic.desc = str(p, "desc").trim();
				pic.loc = str(p, "loc").trim();
				pic.exp = expiry(pic.aid, pic.ctime);
				store("pic", pic.id, b);
				pics.put(pic.id, pic);
				return ok(m("pic_id", "" + pic.id, "pic_url", IMG + "/pic/" + pic.id + ".png"));
			}
			case "/up.php": {
				byte[] b = files.get("upfile");
				if (b == null || b.length == 0) throw new Fail(18, "没有收到图片");
				store("avatar", me.uid, b);
				return ok(m("avatar", avatar(me.uid)));
			}
			default:
				throw new Fail(19, "未知操作");
		}
	}

	// The score report page; opens without t/ck so that a shared link works in any browser.
	static String summary(Map<String, String> p) {
		Pic pic = null;
		try {
			pic = pics.get(num(p, "picid", -1));
			if (pic == null) {
				User u = user(str(p, "uid"));
				int aid = num(p, "aid", 0);
				for (Pic q : pics.values())
					if (u != null && q.uid == u.uid && q.aid == aid) pic = q;
			}
		} catch (NumberFormatException ignored) {
		}
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>得分报告</title>"
				+ "<style>body{font-family:sans-serif;text-align:center;margin:0;padding:12px}"
				+ "img{max-width:100%}.score{font-size:48px;color:#e4393c}</style></head><body><h2>得分报告</h2>");
		if (pic == null) {
			h.append("<p>没有找到这张照片</p>");
		} else {
			int s = score(pic), total = picsIn(pic.aid).size(), rank = rank(pic);
			Act a = acts.get(pic.aid);
			if (a != null) h.append("<p>话题：").append(esc(a.topic)).append("</p>");
			h.append("<img src=\"").append(IMG).append("/pic/").append(pic.id).append(".png\" alt=\"\">")
					.append("<p>").append(esc(pic.desc)).append("</p>")
					.append("<p>平均分</p><p class=\"score\">").append(s).append("分</p>")
					.append("<p>在").append(total).append("人中排名第").append(rank).append("，打败了")
					.append(total - rank).append("人</p>")
					.append("<p>共").append(pic.scores.size()).append("人打分</p>")
					.append("<p>评语：").append(esc(COMMENTS[s])).append("</p>");
		}
		return h.append("</body></html>").toString();
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
