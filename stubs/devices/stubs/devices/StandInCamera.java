// Stands in for a network (IP) camera: the HTTP server on 127.0.0.1 that the app's camera views,
// Test connection, Scan, camera commands, Foscam controls, session-key logins (GeoVision, Nuvico,
// Panasonic) and audio players talk to. It streams MJPEG and answers JPEG snapshots at the paths of
// a model row, drawing each frame (a counter on a colour that changes per frame), checks the
// credentials, and records every request it receives.
package stubs.devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInCamera {
	static {
		if (System.getProperty("java.awt.headless") == null) System.setProperty("java.awt.headless", "true");
	}

	/** One request as received: raw path and query (null when none), Authorization header (null when none). */
	public static class Request {
		public final String method, path, query, authorization;

		Request(String method, String path, String query, String authorization) {
			this.method = method;
			this.path = path;
			this.query = query;
			this.authorization = authorization;
		}

		@Override
		public String toString() {
			return method + " " + path + (query == null ? "" : "?" + query);
		}
	}

	static final String BOUNDARY = "standinframe";
	static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
	private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");
	static final SecureRandom random = new SecureRandom();

	private final String mjpeg_path, jpeg_path, user, password;
	private volatile int width = 320, height = 240, brightness = 96, contrast = 4;
	private volatile String[] presets = {"TopMost", "BottomMost", "LeftMost", "RightMost"};
	private final List<Request> requests = new CopyOnWriteArrayList<>();
	private final Map<String, Stream> streams = new ConcurrentHashMap<>();
	private final Set<String> keys = ConcurrentHashMap.newKeySet();
	private final Set<String> panasonic_str_keys = ConcurrentHashMap.newKeySet();
	private final AtomicInteger frame = new AtomicInteger();
	private HttpServer server;
	private ExecutorService executor;
	private volatile boolean closed;

	private record Stream(String content_type, Supplier<InputStream> body) {
	}

	/** Paths as in a model row (relative, may hold a query and placeholders); "" or null for none. */
	public StandInCamera(String mjpeg_path, String jpeg_path, String user, String password) {
		this.mjpeg_path = mjpeg_path;
		this.jpeg_path = jpeg_path;
		this.user = user == null ? "" : user;
		this.password = password == null ? "" : password;
	}

	public StandInCamera start() throws IOException {
		return start(0);
	}

	public StandInCamera start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String address() {
		return "http://127.0.0.1:" + port();
	}

	/** Every request received, oldest first; safe to read while the camera runs. */
	public List<Request> requests() {
		return requests;
	}

	public void close() {
		closed = true;
		if (server != null) server.stop(0);
		if (executor != null) executor.shutdownNow();
	}

	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setBrightness(int brightness) {
		this.brightness = brightness;
	}

	public void setContrast(int contrast) {
		this.contrast = contrast;
	}

	public int brightness() {
		return brightness;
	}

	public int contrast() {
		return contrast;
	}

	public void setPresets(String... names) {
		presets = names.clone();
	}

	/** Serves body's bytes (a fresh stream per request) at path (a model path as above) with contentType. */
	public void addStream(String path, String contentType, Supplier<InputStream> body) {
		streams.put(path, new Stream(contentType, body));
	}

	/** The keyed encoding of a Panasonic login, as Utils.encodePanasonicWjNd: for i < length, the text's
	 * char i (0 past its end) plus the key's char i (cycled; 0 if no key), mod 256, as two lower-case hex digits. */
	static String encodePanasonicWjNd(String text, String key, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			int c = i < text.length() ? text.charAt(i) : 0;
			int k = key.length() > 0 ? key.charAt(i % key.length()) : 0;
			sb.append(String.format("%02x", (c + k) & 0xff));
		}
		return sb.toString();
	}

	static String fresh_key() {
		byte[] b = new byte[8];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	private String issue(String kind) {
		String key = fresh_key();
		keys.add(kind + ":" + key);
		return key;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod(), path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
			requests.add(new Request(method, path, query, ex.getRequestHeaders().getFirst("Authorization")));
			Map<String, String> q = params(query, true);
			int[] m;
			switch (path) {
			case "/webcam_login": // GeoVision: form id, pwd; a page holding the IDKey input
				if (method.equals("POST")) {
					Map<String, String> f = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), false);
					text(ex, 200, "text/html", login_ok(f.get("id"), f.get("pwd"))
							? "<html><body><form name=\"login\" action=\"/webcam_login\" method=\"post\">\n<input type=\"hidden\" id=\"IDKey\" name=\"IDKey\" value=\"" + issue("GeovisionKey") + "\">\n</form></body></html>\n"
							: "<html><body>Login failed</body></html>\n");
					return;
				}
				break;
			case "/login.cgi": // Nuvico: username and password Base64 in the query, the password after one more '='
				text(ex, 200, "text/plain", login_ok(base64(q.get("username")), base64(q.getOrDefault("password", "").replaceFirst("^=", ""))) ? "GRANT&" + issue("NuvicoKey") + "&" : "DENY&");
				return;
			case "/cgi-bin/start.cgi": // Panasonic: a fresh strKey for ulogin.cgi
				String str_key = fresh_key();
				panasonic_str_keys.add(str_key);
				text(ex, 200, "text/html", "<html><head><script type=\"text/javascript\">\nvar strKey = \"" + str_key + "\";\n</script></head></html>\n");
				return;
			case "/cgi-bin/ulogin.cgi": // Panasonic: USER and PASS encoded with KEY; a page sending to ?UID=<uid>&
				String key = q.get("KEY");
				boolean ok = key != null && panasonic_str_keys.remove(key)
						&& encodePanasonicWjNd(user, key, 32).equalsIgnoreCase(q.get("USER"))
						&& encodePanasonicWjNd(password, key, 32).equalsIgnoreCase(q.get("PASS"));
				text(ex, 200, "text/html", ok ? "<html><head><script type=\"text/javascript\">\nlocation.replace(\"/cgi-bin/top.cgi?UID=" + issue("PanasonicKey1") + "&TEMP=0\");\n</script></head></html>\n"
						: "<html><body>Login failed</body></html>\n");
				return;
			}
			for (Map.Entry<String, Stream> s : streams.entrySet()) {
				if ((m = match(s.getKey(), path, q)) != null) {
					if (allowed(ex, q, m)) stream(ex, s.getValue());
					return;
				}
			}
			if ((m = match(mjpeg_path, path, q)) != null) {
				if (allowed(ex, q, m)) mjpeg(ex, m[0], m[1]);
				return;
			}
			if ((m = match(jpeg_path, path, q)) != null) {
				if (allowed(ex, q, m)) {
					byte[] jpg = frame(frame.incrementAndGet(), m[0], m[1]);
					ex.getResponseHeaders().set("Content-Type", "image/jpeg");
					ex.sendResponseHeaders(200, jpg.length);
					ex.getResponseBody().write(jpg);
				}
				return;
			}
			if (!allowed(ex, q, new int[]{0, 0, 1})) return;
			switch (path) {
			case "/get_camera_params.cgi": // Foscam MJPEG, read by FoscamMjpegControl.getConfigValue
				text(ex, 200, "text/plain", "var resolution=8;\nvar brightness=" + brightness + ";\nvar contrast=" + contrast
						+ ";\nvar mode=1;\nvar flip=0;\nvar fps=0;\n");
				return;
			case "/camera_control.cgi": // Foscam MJPEG: param 1 brightness, 2 contrast
				if ("1".equals(q.get("param"))) brightness = Integer.parseInt(q.get("value"));
				if ("2".equals(q.get("param"))) contrast = Integer.parseInt(q.get("value"));
				text(ex, 200, "text/plain", "ok.\n");
				return;
			case "/cgi-bin/CGIProxy.fcgi": // Foscam HD, read by FoscamH264HDControl.getPresetName
				String cmd = q.get("cmd"), xml = "<CGI_Result>\n";
				String[] names = presets;
				if ("getPTZPresetPointList".equals(cmd)) {
					xml += "    <result>0</result>\n    <cnt>" + names.length + "</cnt>\n";
					for (int i = 0; i < names.length; i++) xml += "    <point" + i + ">" + names[i] + "</point" + i + ">\n";
				} else {
					xml += "    <result>" + ("ptzGotoPresetPoint".equals(cmd) && !Arrays.asList(names).contains(q.get("name")) ? -1 : 0) + "</result>\n";
				}
				text(ex, 200, "text/xml", xml + "</CGI_Result>\n");
				return;
			}
			text(ex, 200, "text/plain", "OK\n");
		} catch (RuntimeException e) {
			text(ex, 500, "text/plain", "Error\n");
		} finally {
			ex.close();
		}
	}

	private boolean login_ok(String u, String p) {
		return user.isEmpty() || (user.equals(u) && password.equals(p));
	}

	// Basic credentials, or the user and password among the query's values, or a session key it issued.
	private boolean allowed(HttpExchange ex, Map<String, String> q, int[] m) throws IOException {
		if (m[2] == 2 || (m[2] == 1 && (user.isEmpty() || basic_ok(ex.getRequestHeaders().getFirst("Authorization"))
				|| (q.containsValue(user) && q.containsValue(password))))) return true;
		ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"StandInCamera\"");
		text(ex, 401, "text/plain", "Unauthorized\n");
		return false;
	}

	private boolean basic_ok(String auth) {
		if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) return false;
		return (user + ":" + password).equals(base64(auth.substring(6).trim()));
	}

	private static String base64(String s) {
		try {
			return s == null ? null : new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	// A query keeps '+' as it is (the app's values are percent-encoded); a form body decodes it as a space.
	private static Map<String, String> params(String raw, boolean query) {
		Map<String, String> map = new LinkedHashMap<>();
		if (raw == null) return map;
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			if (pair.isEmpty()) continue;
			map.put(decode(i < 0 ? pair : pair.substring(0, i), query), i < 0 ? "" : decode(pair.substring(i + 1), query));
		}
		return map;
	}

	private static String decode(String s, boolean query) {
		return URLDecoder.decode(query ? s.replace("+", "%2B") : s, StandardCharsets.UTF_8);
	}

	// Matches a model path against a request: null when it is for another path, else {width, height,
	// keys} where keys is 1 without session-key placeholders, 2 when each holds a key issued, 0 if not.
	// A {placeholder} takes any value, a WxH value any size (the frame is drawn at it), others must equal.
	private int[] match(String template, String path, Map<String, String> q) {
		if (template == null || template.isEmpty()) return null;
		if (!template.startsWith("/")) template = "/" + template;
		int i = template.indexOf('?');
		String tpath = i < 0 ? template : template.substring(0, i);
		int[] r = {width, height, 1};
		StringBuilder re = new StringBuilder();
		List<String> names = new ArrayList<>();
		Matcher m = PLACEHOLDER.matcher(tpath);
		int last = 0;
		while (m.find()) {
			re.append(Pattern.quote(tpath.substring(last, m.start()))).append("([^/]*)");
			names.add(m.group(1));
			last = m.end();
		}
		Matcher pm = Pattern.compile(re.append(Pattern.quote(tpath.substring(last))).toString()).matcher(path);
		if (!pm.matches()) return null;
		for (int k = 0; k < names.size(); k++) check(names.get(k), decode(pm.group(k + 1), true), r);
		if (i < 0) return r;
		for (Map.Entry<String, String> e : params(template.substring(i + 1), true).entrySet()) {
			String want = e.getValue(), got = q.get(e.getKey());
			if (got == null) return null;
			if ((m = PLACEHOLDER.matcher(want)).matches()) {
				check(m.group(1), got, r);
			} else if (want.matches("\\d+x\\d+") && got.matches("\\d+x\\d+")) {
				r[0] = Integer.parseInt(got.substring(0, got.indexOf('x')));
				r[1] = Integer.parseInt(got.substring(got.indexOf('x') + 1));
			} else if (!want.equals(got)) {
				return null;
			}
		}
		return r;
	}

	private void check(String placeholder, String value, int[] r) {
		if (placeholder.equals("username") || placeholder.equals("password")) return;
		r[2] = r[2] != 0 && keys.contains(placeholder + ":" + value) ? 2 : 0;
	}

	private void mjpeg(HttpExchange ex, int w, int h) throws IOException {
		ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace;boundary=" + BOUNDARY);
		ex.getResponseHeaders().set("Connection", "close"); // else a client's close() reads the endless body to its end
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		try {
			while (!closed) {
				byte[] jpg = frame(frame.incrementAndGet(), w, h);
				out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpg.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.write(jpg);
				out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread.sleep(100);
			}
		} catch (IOException | InterruptedException e) {
			// the viewer went away or the camera closed
		}
	}

	private void stream(HttpExchange ex, Stream s) throws IOException {
		ex.getResponseHeaders().set("Content-Type", s.content_type);
		ex.getResponseHeaders().set("Connection", "close");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		byte[] buf = new byte[4096];
		try (InputStream in = s.body.get()) {
			for (int n; !closed && (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// the player went away or the camera closed
		}
	}

	private static void text(HttpExchange ex, int code, String content_type, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", content_type);
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	/** A JPEG of w x h: the number n in seven-segment digits on a colour that changes with n. */
	static byte[] frame(int n, int w, int h) throws IOException {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.getHSBColor((n * 0.13f) % 1f, 0.7f, 0.9f));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.BLACK);
		String s = Integer.toString(n);
		int dh = h / 3, dw = Math.min(dh / 2, w / (s.length() * 2 + 1)), t = Math.max(1, dw / 4);
		int x = (w - s.length() * dw * 3 / 2) / 2, y = (h - dh) / 2;
		for (char c : s.toCharArray()) {
			int seg = SEGMENTS[c - '0'];
			if ((seg & 1) != 0) g.fillRect(x, y, dw, t);
			if ((seg & 2) != 0) g.fillRect(x + dw - t, y, t, dh / 2);
			if ((seg & 4) != 0) g.fillRect(x + dw - t, y + dh / 2, t, dh - dh / 2);
			if ((seg & 8) != 0) g.fillRect(x, y + dh - t, dw, t);
			if ((seg & 16) != 0) g.fillRect(x, y + dh / 2, t, dh - dh / 2);
			if ((seg & 32) != 0) g.fillRect(x, y, t, dh / 2);
			if ((seg & 64) != 0) g.fillRect(x, y + (dh - t) / 2, dw, t);
			x += dw * 3 / 2;
		}
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", b);
		return b.toByteArray();
	}

	/** Args: mjpeg_path jpeg_path user password [port] [WxH]; "-" for no path. */
	public static void main(String[] args) throws IOException {
		StandInCamera camera = new StandInCamera(args[0].equals("-") ? "" : args[0], args[1].equals("-") ? "" : args[1], args[2], args[3]);
		if (args.length > 5) camera.setSize(Integer.parseInt(args[5].split("x")[0]), Integer.parseInt(args[5].split("x")[1]));
		camera.start(args.length > 4 ? Integer.parseInt(args[4]) : 0);
		System.out.println("StandInCamera " + camera.address());
	}
}
