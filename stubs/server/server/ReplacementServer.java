package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's server at http://service.example, which can't be had here. A plain HTTP
 * server on the JDK's com.sun.net.httpserver that keeps riders, sessions, trip records, groups,
 * uploaded files, guestbook entries and IM queues in memory and answers every call MobileApi makes
 * (and the IM client stand-in's /im/ calls) from what it was sent. It answers plain HTTP and, for
 * https://service.example, HTTPS with the certificate in stubs/server/service.p12 behind a CONNECT
 * tunnel. The app reaches it through the JVM properties http(s).proxyHost/http(s).proxyPort, and
 * this JVM trusts that certificate (see useAsProxy). Not part of the app.
 */
public class ReplacementServer implements HttpHandler {

	static final String BASE = "http://service.example";
	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset LATIN1 = Charset.forName("ISO-8859-1");
	static final int GROUP_LIMIT = 50;
	static final long RIDING_WINDOW_MS = 2 * 60 * 1000;

	/** Calls that need a signed-in rider ("*" = an id in the path). */
	static final Set<String> PRIVATE_CALLS = new HashSet<String>(Arrays.asList(
			"GET user/*", "PUT user/*", "POST user/*/avatar", "POST user/*/bike", "POST user/*/bind",
			"POST user/*/nearby", "POST user/*/token",
			"GET node", "POST node/create_record", "GET node/*", "DELETE node/*",
			"POST group", "POST group/nearby", "POST group/agree", "POST group/refuse",
			"POST group/kick", "POST group/riding_start", "GET group/*", "PUT group/*",
			"DELETE group/*", "POST group/*/logo", "POST group/*/quit", "POST group/*/apply",
			"POST group/*/riding_list", "POST group/*/member/*"));
	static final Set<String> WORDS = new HashSet<String>(Arrays.asList("createbymail",
			"loginbymail", "nearby", "agree", "refuse", "kick", "riding_start", "create_record"));
	static final Pattern FIELD_KEY = Pattern.compile("^(field_\\w+)\\[und\\](\\[0\\]\\[value\\])?$");

	static class Rider {
		String uid, mail, pass, avatar = "";
		/** "field_x" -> value; fields in flat hold {"und": value}, the others {"und":[{"value":..}]}. */
		final Map<String, String> fields = new LinkedHashMap<String, String>();
		final Set<String> flat = new HashSet<String>();
		final Map<String, String> bikes = new LinkedHashMap<String, String>();
		/** "qq"/"weibo" -> third-party uid. */
		final Map<String, String> csna = new LinkedHashMap<String, String>();
		double latitude = Double.NaN, longitude = Double.NaN;
		String currentGps;
		long gpsTime;
	}

	static class Session {
		String sessid, name, token, uid;
	}

	static class Node {
		String nid, uid, title, body, type, gpsPath;
		long created, start, end, rest;
		double distance;
	}

	static class Group {
		String gid, owner, name, description, logo = "";
		long created;
		double latitude, longitude;
		final List<String> members = new ArrayList<String>();
		final List<String> pending = new ArrayList<String>();
	}

	static class Part {
		String filename;
		byte[] data;
	}

	/** One request, its parameters already parsed. */
	static class Req {
		String method, path, host;
		final Map<String, String> query = new LinkedHashMap<String, String>();
		final Map<String, String> body = new LinkedHashMap<String, String>();
		final Map<String, Part> files = new LinkedHashMap<String, Part>();
		String cookie;
		boolean secure;

		/** Body first, then query. */
		String param(String key) {
			return body.containsKey(key) ? body.get(key) : query.get(key);
		}
	}

	static class Reply {
		int code;
		String type;
		byte[] data;

		Reply(int code, String type, byte[] data) {
			this.code = code;
			this.type = type;
			this.data = data;
		}
	}

	private final HttpServer http;
	private final HttpsServer https;
	private final ServerSocket tunnel;
	private final ExecutorService executor;
	private final SecureRandom random = new SecureRandom();

	private final Map<String, Rider> riders = new LinkedHashMap<String, Rider>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
	private final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final List<JSONObject> guestbook = new ArrayList<JSONObject>();
	private final Map<String, String> imTokens = new HashMap<String, String>();
	private final Map<String, List<JSONObject>> imQueues = new HashMap<String, List<JSONObject>>();
	private int nextUid = 1, nextNid = 1, nextGid = 1, nextFid = 1;
	private long lastCreated;

	private ReplacementServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		executor = Executors.newCachedThreadPool();
		http.setExecutor(executor);
		https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls(true)));
		https.createContext("/", this);
		https.setExecutor(executor);
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
	}

	/** TLS with the server's key (server side) or trusting its certificate (client side). */
	private static SSLContext tls(boolean server) throws IOException {
		try (FileInputStream in = new FileInputStream("stubs/server/service.p12")) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			store.load(in, "replacement".toCharArray());
			SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
			KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
			keys.init(store, "replacement".toCharArray());
			trust.init(store);
			context.init(server ? keys.getKeyManagers() : null, server ? null : trust.getTrustManagers(), null);
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** The proxy's CONNECT: answers it, then passes the bytes both ways to the HTTPS server. */
	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				final Socket client = tunnel.accept();
				executor.execute(new Runnable() {
					@Override
					public void run() {
						try {
							InputStream in = client.getInputStream();
							StringBuilder head = new StringBuilder();
							for (int c; !head.toString().endsWith("\r\n\r\n") && (c = in.read()) >= 0; ) {
								head.append((char) c);
							}
							if (!head.toString().startsWith("CONNECT ")) {
								client.close();
								return;
							}
							final Socket backend = new Socket(InetAddress.getLoopbackAddress(), https.getAddress().getPort());
							client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(LATIN1));
							executor.execute(new Runnable() {
								@Override
								public void run() {
									pipe(backend, client);
								}
							});
							pipe(client, backend);
						} catch (IOException e) {
							// the client went away
						}
					}
				});
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) >= 0; ) {
				out.write(buffer, 0, n);
			}
			to.shutdownOutput();
		} catch (IOException e) {
			// either side closed
		}
	}

	/** Starts on 127.0.0.1:port (0 = any free port). */
	public static ReplacementServer start(int port) throws IOException {
		ReplacementServer server = new ReplacementServer(port);
		server.http.start();
		server.https.start();
		server.executor.execute(new Runnable() {
			@Override
			public void run() {
				server.acceptTunnels();
			}
		});
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		https.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			// already closed
		}
		executor.shutdownNow();
	}

	/**
	 * Routes this JVM's HTTP and HTTPS connections (so http(s)://service.example) to this server on
	 * 127.0.0.1, and has HTTPS trust its certificate.
	 */
	public void useAsProxy() throws IOException {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(tls(false).getSocketFactory());
	}

	// ---- HTTP plumbing

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = read(ex);
			synchronized (this) {
				reply = route(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.getResponseHeaders().set("Cache-Control", "no-store");
		ex.sendResponseHeaders(reply.code, reply.data.length == 0 ? -1 : reply.data.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.data);
		out.close();
	}

	private static Req read(HttpExchange ex) throws IOException {
		Req r = new Req();
		URI uri = ex.getRequestURI();
		r.method = ex.getRequestMethod().toUpperCase();
		r.secure = ex instanceof HttpsExchange;
		r.path = uri.getPath() == null ? "/" : uri.getPath();
		r.host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
		if (r.host != null && r.host.indexOf(':') >= 0) {
			r.host = r.host.substring(0, r.host.indexOf(':'));
		}
		r.cookie = ex.getRequestHeaders().getFirst("Cookie");
		parseForm(uri.getRawQuery(), r.query);
		byte[] data = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			parseMultipart(data, type, r);
		} else if (data.length > 0) {
			parseForm(new String(data, UTF8), r.body);
		}
		return r;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void parseForm(String text, Map<String, String> into) throws IOException {
		if (text == null || text.length() == 0) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			if (key.length() > 0) {
				into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
			}
		}
	}

	private static void parseMultipart(byte[] data, String type, Req r) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!bm.find()) {
			return;
		}
		String delim = "--" + bm.group(1);
		String s = new String(data, LATIN1);
		int pos = s.indexOf(delim);
		while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
			int start = s.indexOf("\r\n", pos) + 2;
			int headEnd = s.indexOf("\r\n\r\n", start);
			int next = s.indexOf("\r\n" + delim, start);
			if (start < 2 || headEnd < 0 || next < 0 || headEnd > next) {
				break;
			}
			String head = new String(s.substring(start, headEnd).getBytes(LATIN1), UTF8);
			Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
			Matcher file = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(head);
			byte[] content = Arrays.copyOfRange(data, headEnd + 4, next);
			if (name.find()) {
				if (file.find()) {
					Part part = new Part();
					part.filename = file.group(1);
					part.data = content;
					r.files.put(name.group(1), part);
				} else {
					r.body.put(name.group(1), new String(content, UTF8));
				}
			}
			pos = next + 2;
		}
	}

	static Reply json(Object value) {
		return new Reply(200, "application/json; charset=utf-8", value.toString().getBytes(UTF8));
	}

	static Reply text(String value) {
		return new Reply(200, "text/plain; charset=utf-8", value.getBytes(UTF8));
	}

	static Reply error(String message) throws Exception {
		return json(new JSONObject().put("error", message));
	}

	static Reply status(int code, String message) {
		return new Reply(code, "text/plain; charset=utf-8", message.getBytes(UTF8));
	}

	// ---- routing

	private Reply route(Req r) throws Exception {
		if (r.host != null && !"service.example".equals(r.host) && !"127.0.0.1".equals(r.host)
				&& !"localhost".equals(r.host)) {
			return status(404, "not found");
		}
		if (r.path.startsWith("/files/") && "GET".equals(r.method)) {
			byte[] data = files.get(r.path.substring("/files/".length()));
			if (data == null) {
				return status(404, "not found");
			}
			String type = URLConnection.guessContentTypeFromName(r.path);
			return new Reply(200, type == null ? "application/octet-stream" : type, data);
		}
		if (r.path.startsWith("/im/")) {
			return im(r, r.path.substring("/im/".length()));
		}
		if (!r.secure) {
			// sign-in, sessions and all the rest of the API are served over HTTPS only
			return status(426, "use https");
		}
		String[] segments = r.path.replaceAll("^/+|/+$", "").split("/");
		if (segments.length == 3 && "csna".equals(segments[0]) && "callback".equals(segments[2]) && "POST".equals(r.method)) {
			return loginByThird(r, segments[1]);
		}
		if (segments.length < 2 || !"my_service".equals(segments[0])) {
			return status(404, "not found");
		}
		StringBuilder key = new StringBuilder(r.method).append(' ').append(segments[1]);
		for (int i = 2; i < segments.length; i++) {
			key.append('/').append(i == 2 && !WORDS.contains(segments[i]) || i == 4 ? "*" : segments[i]);
		}
		String call = key.toString();
		if ("POST user/createbymail".equals(call)) {
			return createByMail(r);
		} else if ("POST user/loginbymail".equals(call)) {
			return loginByMail(r);
		} else if ("POST guestbook".equals(call)) {
			return guestbook(r);
		} else if (!PRIVATE_CALLS.contains(call)) {
			return status(404, "not found");
		}
		Session ses = session(r);
		if (ses == null) {
			return status(403, "forbidden");
		}
		Rider me = riders.get(ses.uid);
		String id = segments.length > 2 ? segments[2] : null;
		if (call.startsWith("POST user/*/") && !me.uid.equals(id)) {
			return error("不能修改其他用户");
		}
		if ("GET user/*".equals(call)) {
			Rider u = riders.get(id);
			return u == null ? error("用户不存在") : json(userJson(u, me));
		} else if ("PUT user/*".equals(call)) {
			return me.uid.equals(id) ? updateUser(r, me) : error("不能修改其他用户");
		} else if ("POST user/*/avatar".equals(call)) {
			Part part = r.files.get("files[picture_upload]");
			if (part == null) {
				return error("没有图片");
			}
			me.avatar = store(part)[1];
			return json(new JSONArray().put(me.avatar));
		} else if ("POST user/*/bike".equals(call)) {
			Part part = r.files.get("files[field_bike_und]");
			if (part != null) {
				String[] f = store(part);
				me.bikes.put(f[0], f[1]);
				return json(new JSONObject().put(f[0], f[1]));
			}
			String fid = r.body.get("fid");
			if (fid == null || me.bikes.remove(fid) == null) {
				return error("没有这辆车");
			}
			return json(new JSONArray().put(fid));
		} else if ("POST user/*/bind".equals(call)) {
			return bind(r, ses, me);
		} else if ("POST user/*/nearby".equals(call)) {
			return nearbyRiders(r, me);
		} else if ("POST user/*/token".equals(call)) {
			String token = hex(16);
			imTokens.put(token, me.uid);
			return json(new JSONObject().put("ret", new JSONObject().put("token", token).toString()));
		} else if (call.startsWith("GET node") || call.startsWith("POST node")
				|| call.startsWith("DELETE node")) {
			return node(r, call, id, me);
		}
		return group(r, call, id, me);
	}

	private Session session(Req r) {
		if (r.cookie != null) {
			for (String c : r.cookie.split(";")) {
				int eq = c.indexOf('=');
				Session ses = eq < 0 ? null : sessions.get(c.substring(eq + 1).trim());
				if (ses != null && ses.name.equals(c.substring(0, eq).trim())) {
					return ses;
				}
			}
		}
		String uid = r.body.containsKey("token") ? r.body.get("uid") : r.query.get("uid");
		String token = r.body.containsKey("token") ? r.body.get("token") : r.query.get("token");
		for (Session ses : sessions.values()) {
			if (ses.token.equals(token) && ses.uid.equals(uid)) {
				return ses;
			}
		}
		return null;
	}

	// ---- riders and sessions

	private Rider newRider() {
		Rider u = new Rider();
		u.uid = String.valueOf(nextUid++);
		riders.put(u.uid, u);
		return u;
	}

	private Session newSession(Rider u) {
		Session ses = new Session();
		ses.sessid = hex(16);
		ses.name = "SESS" + hex(8);
		ses.token = hex(16);
		ses.uid = u.uid;
		sessions.put(ses.sessid, ses);
		return ses;
	}

	/** The session reply the app's Me.parseForJSONObject reads. */
	private JSONObject sessionReply(Session ses, boolean isNew) throws Exception {
		Rider u = riders.get(ses.uid);
		return new JSONObject().put("sessid", ses.sessid).put("session_name", ses.name)
				.put("token", ses.token).put("is_new", isNew ? "1" : "0").put("user", userJson(u, u));
	}

	private Rider byMail(String mail) {
		for (Rider u : riders.values()) {
			if (u.mail != null && u.mail.equalsIgnoreCase(mail)) {
				return u;
			}
		}
		return null;
	}

	private Reply createByMail(Req r) throws Exception {
		String mail = trim(r.param("mail")), pass = r.param("pass");
		if (mail.length() == 0 || pass == null || pass.length() == 0) {
			return error("请填写邮箱和密码");
		}
		if (byMail(mail) != null) {
			return error("该邮箱已注册");
		}
		Rider u = newRider();
		u.mail = mail;
		u.pass = pass;
		return json(sessionReply(newSession(u), true));
	}

	private Reply loginByMail(Req r) throws Exception {
		Rider u = byMail(trim(r.param("mail")));
		if (u == null || !u.pass.equals(r.param("pass"))) {
			return error("邮箱或密码错误");
		}
		return json(sessionReply(newSession(u), false));
	}

	private Rider byCsna(String type, String csnaUid) {
		for (Rider u : riders.values()) {
			if (csnaUid.equals(u.csna.get(type))) {
				return u;
			}
		}
		return null;
	}

	/** POST /csna/{type}/callback/: the rider bound to that identity, created when there is none. */
	private Reply loginByThird(Req r, String type) throws Exception {
		String csnaUid = trim(r.param("uid"));
		if (!"qq".equals(type) && !"weibo".equals(type) || csnaUid.length() == 0) {
			return error("登录失败");
		}
		Rider u = byCsna(type, csnaUid);
		boolean created = u == null;
		if (created) {
			u = newRider();
			u.csna.put(type, csnaUid);
		}
		return json(sessionReply(newSession(u), created));
	}

	/** state 3 binds, state 5 unbinds; both answer the full session reply. */
	private Reply bind(Req r, Session ses, Rider me) throws Exception {
		String type = r.param("csna"), csnaUid = trim(r.param("uid"));
		if (!"qq".equals(type) && !"weibo".equals(type) || csnaUid.length() == 0) {
			return error("绑定失败");
		}
		if ("3".equals(r.param("state"))) {
			Rider other = byCsna(type, csnaUid);
			if (other != null && other != me) {
				return error("该账号已绑定其他用户");
			}
			me.csna.put(type, csnaUid);
		} else if ("5".equals(r.param("state"))) {
			if (!csnaUid.equals(me.csna.get(type))) {
				return error("没有绑定该账号");
			}
			me.csna.remove(type);
		} else {
			return error("绑定失败");
		}
		return json(sessionReply(ses, false));
	}

	/** PUT user/{uid}: stores each field_x[und][0][value] / field_x[und] key and echoes it. */
	private Reply updateUser(Req r, Rider me) throws Exception {
		JSONObject echo = new JSONObject();
		JSONArray hide = null;
		for (Map.Entry<String, String> e : r.body.entrySet()) {
			Matcher m = FIELD_KEY.matcher(e.getKey());
			if (!m.matches()) {
				continue;
			}
			String field = m.group(1);
			me.fields.put(field, e.getValue());
			if (m.group(2) == null) {
				me.flat.add(field);
			} else {
				me.flat.remove(field);
			}
			echo.put(field, fieldJson(me, field));
			if ("field_hidde_self".equals(field)) {
				hide = new JSONArray().put(e.getValue());
			}
		}
		if (echo.length() == 0) {
			return error("没有要修改的内容");
		}
		return json(hide != null ? hide : echo);
	}

	private static JSONObject fieldJson(Rider u, String field) throws Exception {
		String value = u.fields.get(field);
		return u.flat.contains(field) ? new JSONObject().put("und", value) : new JSONObject()
				.put("und", new JSONArray().put(new JSONObject().put("value", value)));
	}

	static String nick(Rider u) {
		return str(u.fields.get("field_nickname"));
	}

	/** The user object; away_from is measured from the viewer's last known position. */
	private JSONObject userJson(Rider u, Rider viewer) throws Exception {
		JSONObject o = new JSONObject().put("uid", u.uid);
		for (String field : u.fields.keySet()) {
			o.put(field, fieldJson(u, field));
		}
		o.put("avatar", u.avatar);
		o.put("bike", new JSONObject(u.bikes));
		double distance = 0;
		long time = 0;
		int times = 0;
		for (Node n : nodes.values()) {
			if (n.uid.equals(u.uid)) {
				distance += n.distance;
				time += Math.max(0, n.end - n.start - n.rest);
				times++;
			}
		}
		o.put("riding_distance", distance).put("riding_times", times).put("riding_totaltime", time)
				.put("riding_speed", time > 0 ? distance / time : 0);
		o.put("latitude", num(u.latitude)).put("longitude", num(u.longitude));
		o.put("away_from", num(away(viewer, u.latitude, u.longitude)));
		JSONArray list = new JSONArray();
		for (Group g : groups.values()) {
			if (g.members.contains(u.uid)) {
				list.put(groupJson(g, viewer));
			}
		}
		o.put("groups", list);
		JSONObject csna = new JSONObject();
		for (Map.Entry<String, String> e : u.csna.entrySet()) {
			csna.put(e.getKey(), new JSONObject().put("csna_uid", e.getValue())
					.put("nickname", nick(u).length() > 0 ? nick(u) : e.getValue()));
		}
		o.put("csna", csna);
		return o;
	}

	/** A rider as listed by nearby and group members. */
	private JSONObject around(Rider u, Rider viewer) throws Exception {
		return new JSONObject().put("uid", u.uid).put("nickname", nick(u)).put("avatar", u.avatar)
				.put("away_from", num(away(viewer, u.latitude, u.longitude)))
				.put("distance", ridingDistance(u)).put("latitude", num(u.latitude))
				.put("longitude", num(u.longitude));
	}

	private double ridingDistance(Rider u) {
		double d = 0;
		for (Node n : nodes.values()) {
			if (n.uid.equals(u.uid)) {
				d += n.distance;
			}
		}
		return d;
	}

	private Reply nearbyRiders(Req r, final Rider me) throws Exception {
		setPosition(me, parse(r.param("latitude")), parse(r.param("longitude")));
		List<Rider> list = new ArrayList<Rider>();
		for (Rider u : riders.values()) {
			if (u != me && !Double.isNaN(u.latitude) && !"1".equals(u.fields.get("field_hidde_self"))) {
				list.add(u);
			}
		}
		Collections.sort(list, new Comparator<Rider>() {
			@Override
			public int compare(Rider a, Rider b) {
				return Double.compare(away(me, a.latitude, a.longitude), away(me, b.latitude, b.longitude));
			}
		});
		int size = (int) parse(r.param("persize"));
		JSONArray result = new JSONArray();
		for (int i = 0; i < list.size() && (size <= 0 || i < size); i++) {
			result.put(around(list.get(i), me));
		}
		return json(result);
	}

	// ---- trip records

	private Reply node(Req r, String call, String nid, Rider me) throws Exception {
		if ("POST node/create_record".equals(call)) {
			Node n = new Node();
			n.nid = String.valueOf(nextNid++);
			n.uid = me.uid;
			n.title = str(r.param("title"));
			n.body = str(r.param("body[und][0][value]"));
			n.type = r.param("type") == null ? "riding" : r.param("type");
			n.start = (long) num(parse(r.param("start_time")));
			n.end = (long) num(parse(r.param("end_time")));
			n.rest = (long) num(parse(r.param("rest_time")));
			n.distance = num(parse(r.param("distance")));
			n.gpsPath = str(r.param("gps_path"));
			n.created = lastCreated = Math.max(System.currentTimeMillis() / 1000, lastCreated + 1);
			nodes.put(n.nid, n);
			setPosition(me, parse(r.param("latitude")), parse(r.param("longitude")));
			return json(new JSONArray().put(n.nid));
		} else if ("GET node".equals(call)) {
			String uid = r.query.get("uid"), type = r.query.get("node_type");
			long created = (long) num(parse(r.query.get("created")));
			int size = (int) num(parse(r.query.get("pagesize")));
			List<Node> list = new ArrayList<Node>();
			for (Node n : nodes.values()) {
				if ((uid == null || uid.equals(n.uid)) && (type == null || type.equals(n.type))
						&& (created <= 0 || n.created < created)) {
					list.add(n);
				}
			}
			Collections.sort(list, new Comparator<Node>() {
				@Override
				public int compare(Node a, Node b) {
					return Long.compare(b.created, a.created);
				}
			});
			JSONArray result = new JSONArray();
			for (int i = 0; i < list.size() && (size <= 0 || i < size); i++) {
				result.put(nodeJson(list.get(i)));
			}
			return json(result);
		}
		Node n = nodes.get(nid);
		if (n == null) {
			return error("记录不存在");
		} else if ("GET node/*".equals(call)) {
			return json(nodeJson(n));
		} else if (!n.uid.equals(me.uid)) {
			return error("不能删除其他用户的记录");
		}
		nodes.remove(nid);
		return json(new JSONArray().put(nid));
	}

	/** The shape TripRecord.parseFromServerJSON reads (times in seconds). */
	private static JSONObject nodeJson(Node n) throws Exception {
		JSONObject record = new JSONObject().put("start_time", n.start).put("end_time", n.end)
				.put("rest_time", n.rest).put("distance", n.distance).put("gps_path", n.gpsPath);
		return new JSONObject().put("nid", n.nid).put("uid", n.uid).put("title", n.title)
				.put("body", n.body).put("type", n.type).put("created", n.created).put("record", record);
	}

	// ---- groups

	private Group groupOf(String uid) {
		for (Group g : groups.values()) {
			if (g.members.contains(uid)) {
				return g;
			}
		}
		return null;
	}

	private JSONObject groupJson(Group g, Rider viewer) throws Exception {
		double distance = 0;
		JSONArray members = new JSONArray();
		for (String uid : g.members) {
			members.put(uid);
			distance += ridingDistance(riders.get(uid));
		}
		return new JSONObject().put("gid", g.gid).put("uid", g.owner).put("name", g.name)
				.put("description", g.description).put("logo", g.logo).put("created", g.created)
				.put("distance", distance).put("latitude", num(g.latitude))
				.put("longitude", num(g.longitude))
				.put("away_from", num(away(viewer, g.latitude, g.longitude))).put("members", members)
				.put("limit", GROUP_LIMIT).put("geohash", "");
	}

	private Reply group(Req r, String call, String gid, final Rider me) throws Exception {
		if ("POST group".equals(call)) {
			String name = trim(r.param("name")), description = trim(r.param("description"));
			if (groupOf(me.uid) != null) {
				return error("你已经加入了车队");
			} else if (name.length() == 0 || description.length() == 0) {
				return error("请填写车队名称和简介");
			}
			Group g = new Group();
			g.gid = String.valueOf(nextGid++);
			g.owner = me.uid;
			g.name = name;
			g.description = description;
			g.created = System.currentTimeMillis() / 1000;
			g.latitude = parse(r.param("latitude"));
			g.longitude = parse(r.param("longitude"));
			g.members.add(me.uid);
			groups.put(g.gid, g);
			return json(groupJson(g, me));
		} else if ("POST group/nearby".equals(call)) {
			setPosition(me, parse(r.query.get("latitude")), parse(r.query.get("longitude")));
			List<Group> list = new ArrayList<Group>(groups.values());
			Collections.sort(list, new Comparator<Group>() {
				@Override
				public int compare(Group a, Group b) {
					return Double.compare(sortKey(away(me, a.latitude, a.longitude)),
							sortKey(away(me, b.latitude, b.longitude)));
				}
			});
			int size = (int) num(parse(r.query.get("pagesize")));
			int from = size <= 0 ? 0 : Math.max(0, (int) num(parse(r.query.get("page"))) - 1) * size;
			JSONArray result = new JSONArray();
			for (int i = from; i < list.size() && (size <= 0 || i < from + size); i++) {
				result.put(groupJson(list.get(i), me));
			}
			return json(result);
		} else if ("POST group/riding_start".equals(call)) {
			String[] gps = str(r.param("data")).split(",");
			double lon = gps.length == 2 ? parse(gps[0]) : Double.NaN;
			double lat = gps.length == 2 ? parse(gps[1]) : Double.NaN;
			if (Double.isNaN(lon) || Double.isNaN(lat)) {
				return error("位置无效");
			}
			setPosition(me, lat, lon);
			me.currentGps = lon + "," + lat;
			me.gpsTime = System.currentTimeMillis();
			return text("ok");
		}
		// agree, refuse and kick name the group and the other rider in the query
		Group g = groups.get(gid != null && !WORDS.contains(gid) ? gid : r.query.get("gid"));
		if (g == null) {
			return error("车队不存在");
		}
		boolean owner = g.owner.equals(me.uid);
		String target = r.query.get("uid");
		if ("GET group/*".equals(call)) {
			return json(groupJson(g, me));
		} else if ("POST group/*/member/*".equals(call)) {
			JSONArray result = new JSONArray();
			for (String uid : g.members) {
				result.put(around(riders.get(uid), me));
			}
			return json(result);
		} else if ("POST group/*/riding_list".equals(call)) {
			JSONArray result = new JSONArray();
			long now = System.currentTimeMillis();
			for (String uid : g.members) {
				Rider u = riders.get(uid);
				if (u != me && u.currentGps != null && now - u.gpsTime <= RIDING_WINDOW_MS) {
					result.put(new JSONObject().put("uid", u.uid).put("nickname", nick(u))
							.put("avatar", u.avatar).put("current_gps", u.currentGps));
				}
			}
			return json(result);
		} else if ("POST group/*/apply".equals(call)) {
			if (groupOf(me.uid) != null) {
				return error("你已经加入了车队");
			} else if (g.members.size() >= GROUP_LIMIT) {
				return error("车队人数已满");
			}
			if (!g.pending.contains(me.uid)) {
				g.pending.add(me.uid);
				system(me, g.owner, g, "group_apply", nick(me) + " 申请加入车队「" + g.name + "」");
			}
			return json(new JSONArray().put(true));
		} else if ("POST group/*/quit".equals(call)) {
			if (!g.members.contains(me.uid)) {
				return error("你不在这个车队");
			} else if (owner) {
				return error("队长不能退出车队");
			}
			g.members.remove(me.uid);
			system(me, g.owner, g, "group_quit", nick(me) + " 退出了车队「" + g.name + "」");
			return text("ok");
		} else if (!owner) {
			return error("只有队长可以这样做");
		} else if ("PUT group/*".equals(call)) {
			String name = trim(r.param("name"));
			if (name.length() == 0) {
				return error("请填写车队名称");
			}
			g.name = name;
			g.description = str(r.param("description"));
			return json(groupJson(g, me));
		} else if ("POST group/*/logo".equals(call)) {
			Part part = r.files.get("files[bike_group_logo]");
			if (part == null) {
				return error("没有图片");
			}
			String[] f = store(part);
			g.logo = f[1];
			return json(new JSONObject().put(f[0], f[1]));
		} else if ("DELETE group/*".equals(call)) {
			groups.remove(g.gid);
			for (String uid : g.members) {
				if (!uid.equals(me.uid)) {
					system(me, uid, g, "group_dismiss", "车队「" + g.name + "」已解散");
				}
			}
			return text("ok");
		} else if ("POST group/agree".equals(call)) {
			if (!g.pending.remove(target)) {
				return error("没有这个申请");
			} else if (groupOf(target) != null) {
				return error("对方已经加入了其他车队");
			} else if (g.members.size() >= GROUP_LIMIT) {
				return error("车队人数已满");
			}
			g.members.add(target);
			system(me, target, g, "group_agree", "已同意你加入车队「" + g.name + "」");
			return json(new JSONArray().put(true));
		} else if ("POST group/refuse".equals(call)) {
			if (!g.pending.remove(target)) {
				return error("没有这个申请");
			}
			system(me, target, g, "group_refuse", "拒绝了你加入车队「" + g.name + "」的申请");
			return json(new JSONArray().put(true));
		}
		// kick
		if (me.uid.equals(target) || !g.members.remove(target)) {
			return error("不能移除这个成员");
		}
		return json(new JSONArray().put(true));
	}

	// ---- IM

	/** /im/connect, /im/fetch (query token) and /im/send (form), shared with the IM client stand-in. */
	private Reply im(Req r, String call) throws Exception {
		String uid = imTokens.get(r.param("token"));
		if (!"connect".equals(call) && !"fetch".equals(call) && !"send".equals(call)) {
			return status(404, "not found");
		} else if (uid == null) {
			return status(401, "unknown token");
		} else if ("connect".equals(call)) {
			return json(new JSONObject().put("userId", uid));
		} else if ("fetch".equals(call)) {
			List<JSONObject> queue = imQueues.remove(uid);
			return json(queue == null ? new JSONArray() : new JSONArray(queue));
		}
		String type = r.param("type"), targetId = str(r.param("targetId"));
		JSONObject sent = message(type, targetId, uid, str(r.param("senderName")),
				str(r.param("senderPortrait")), str(r.param("content")), str(r.param("extra")));
		if ("PRIVATE".equals(type)) {
			queue(targetId, new JSONObject(sent.toString()).put("targetId", uid));
		} else if ("GROUP".equals(type)) {
			Group g = groups.get(targetId);
			for (String member : g == null ? new ArrayList<String>() : g.members) {
				if (!member.equals(uid)) {
					queue(member, new JSONObject(sent.toString()));
				}
			}
		} else {
			return new Reply(400, "application/json; charset=utf-8",
					new JSONObject().put("error", "bad type").toString().getBytes(UTF8));
		}
		return json(sent);
	}

	private static JSONObject message(String type, String targetId, String senderId,
			String senderName, String senderPortrait, String content, String extra) throws Exception {
		return new JSONObject().put("type", type).put("targetId", targetId).put("senderId", senderId)
				.put("senderName", senderName).put("senderPortrait", senderPortrait)
				.put("content", content).put("extra", extra);
	}

	private void queue(String uid, JSONObject message) {
		if (!riders.containsKey(uid)) {
			return;
		}
		List<JSONObject> queue = imQueues.get(uid);
		if (queue == null) {
			queue = new LinkedList<JSONObject>();
			imQueues.put(uid, queue);
		}
		queue.add(message);
	}

	/** A SYSTEM message from the acting rider; extra is "<gid>,<name without commas>,<tag>". */
	private void system(Rider actor, String to, Group g, String tag, String content) throws Exception {
		queue(to, message("SYSTEM", actor.uid, actor.uid, nick(actor), actor.avatar, content,
				g.gid + "," + g.name.replace(",", "") + "," + tag));
	}

	// ---- guestbook and files

	private Reply guestbook(Req r) throws Exception {
		String content = trim(r.param("content"));
		if (content.length() == 0) {
			return error("请填写内容");
		}
		Session ses = session(r);
		String id = String.valueOf(guestbook.size() + 1);
		guestbook.add(new JSONObject().put("id", id).put("uid", ses == null ? "" : ses.uid)
				.put("username", str(r.param("username"))).put("mail", str(r.param("mail")))
				.put("phone", str(r.param("phone"))).put("content", content)
				.put("created", System.currentTimeMillis() / 1000));
		return json(new JSONArray().put(id));
	}

	/** Keeps an uploaded file; answers {fid, url}. */
	private String[] store(Part part) {
		String fid = String.valueOf(nextFid++);
		String ext = part.filename.lastIndexOf('.') >= 0
				? part.filename.substring(part.filename.lastIndexOf('.')).replaceAll("[^.\\w]", "")
				: ".jpg";
		files.put(fid + ext, part.data);
		return new String[] { fid, BASE + "/files/" + fid + ext };
	}

	// ---- small helpers

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x & 0xff));
		}
		return sb.toString();
	}

	private static void setPosition(Rider u, double lat, double lon) {
		if (!Double.isNaN(lat) && !Double.isNaN(lon) && !Double.isInfinite(lat) && !Double.isInfinite(lon)) {
			u.latitude = lat;
			u.longitude = lon;
		}
	}

	/** Metres from the viewer's last known position (haversine); NaN when either is unknown. */
	static double away(Rider viewer, double lat, double lon) {
		if (viewer == null) {
			return Double.NaN;
		}
		double p1 = Math.toRadians(viewer.latitude), p2 = Math.toRadians(lat);
		double dp = p2 - p1, dl = Math.toRadians(lon - viewer.longitude);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2)
				+ Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static double sortKey(double d) {
		return Double.isNaN(d) ? Double.MAX_VALUE : d;
	}

	static double num(double d) {
		return Double.isNaN(d) || Double.isInfinite(d) ? 0 : d;
	}

	static double parse(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return Double.NaN;
		}
	}

	static String str(String s) {
		return s == null ? "" : s;
	}

	static String trim(String s) {
		return str(s).trim();
	}
}
