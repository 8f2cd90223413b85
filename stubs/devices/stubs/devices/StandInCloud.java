// Stands in for the Dropcam cloud service: the sign-in at https://www.dropcam.com/login/submit (a
// session cookie) and the snapshots at https://nexusapi.dropcam.com/get_image (for a known camera
// UUID and that cookie), over HTTPS on 127.0.0.1 with a certificate for both names made at start.
// The app calls these names on the default port 443: a test or the start maps them to 127.0.0.1
// (-Djdk.net.hosts.file) and trusts trustStore() through javax.net.ssl.trustStore*, never the app.
package stubs.devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInCloud {
	static final String COOKIE = "website_2";
	private static final String STORE_PASSWORD = "standin";

	private final String user, password, uuid;
	private final Set<String> sessions = ConcurrentHashMap.newKeySet();
	private final AtomicInteger frame = new AtomicInteger();
	private HttpsServer server;
	private ExecutorService executor;
	private File trust_store;

	public StandInCloud(String user, String password, String uuid) {
		this.user = user;
		this.password = password;
		this.uuid = uuid;
	}

	public StandInCloud start() throws IOException {
		return start(443);
	}

	public StandInCloud start(int port) throws IOException {
		File dir = Files.createTempDirectory("standin-cloud").toFile();
		File key_store = new File(dir, "cloud.p12");
		trust_store = new File(dir, "trust.p12");
		try {
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "cloud",
					"-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=www.dropcam.com",
					"-ext", "SAN=dns:www.dropcam.com,dns:nexusapi.dropcam.com", "-storetype", "PKCS12",
					"-keystore", key_store.getPath(), "-storepass", STORE_PASSWORD).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			if (p.waitFor() != 0) throw new IOException("keytool: " + out);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(key_store)) {
				ks.load(in, STORE_PASSWORD.toCharArray());
			}
			KeyStore ts = KeyStore.getInstance("PKCS12");
			ts.load(null, null);
			ts.setCertificateEntry("cloud", ks.getCertificate("cloud"));
			try (OutputStream o = new FileOutputStream(trust_store)) {
				ts.store(o, STORE_PASSWORD.toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, STORE_PASSWORD.toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} catch (GeneralSecurityException | InterruptedException e) {
			throw new IOException(e);
		}
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** A PKCS12 trust store holding the certificate (for javax.net.ssl.trustStore). */
	public String trustStore() {
		return trust_store.getPath();
	}

	public String trustStorePassword() {
		return STORE_PASSWORD;
	}

	public void close() {
		if (server != null) server.stop(0);
		if (executor != null) executor.shutdownNow();
		if (trust_store != null) {
			for (File f : trust_store.getParentFile().listFiles()) f.delete();
			trust_store.getParentFile().delete();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")), path = ex.getRequestURI().getPath();
			if (host.startsWith("www.dropcam.com") && path.equals("/login/submit") && ex.getRequestMethod().equals("POST")) {
				Map<String, String> f = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				if (!user.equals(f.get("username")) || !password.equals(f.get("password"))) {
					text(ex, 401, "{\"status\": 1, \"status_detail\": \"login failed\"}");
					return;
				}
				String session = StandInCamera.fresh_key();
				sessions.add(session);
				ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + session + "; Domain=.dropcam.com; Path=/; Secure; HttpOnly");
				text(ex, 200, "{\"status\": 0}");
			} else if (host.startsWith("nexusapi.dropcam.com") && path.equals("/get_image")) {
				Map<String, String> q = form(ex.getRequestURI().getRawQuery());
				String cookies = String.valueOf(ex.getRequestHeaders().get("Cookie"));
				boolean signed_in = false;
				for (String s : sessions) signed_in |= cookies.contains(COOKIE + "=" + s);
				if (!signed_in) {
					text(ex, 403, "Unauthorized");
				} else if (!uuid.equals(q.get("uuid"))) {
					text(ex, 404, "No such camera");
				} else {
					int w = q.containsKey("width") ? Integer.parseInt(q.get("width")) : 320;
					byte[] jpg = StandInCamera.frame(frame.incrementAndGet(), w, w * 3 / 4);
					ex.getResponseHeaders().set("Content-Type", "image/jpeg");
					ex.sendResponseHeaders(200, jpg.length);
					ex.getResponseBody().write(jpg);
				}
			} else {
				text(ex, 404, "Not found");
			}
		} catch (RuntimeException e) {
			text(ex, 500, "Error");
		} finally {
			ex.close();
		}
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
		}
		return map;
	}

	private static void text(HttpExchange ex, int code, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain");
		ex.sendResponseHeaders(code, b.length);
		ex.getResponseBody().write(b);
	}

	/** Args: user password uuid [port, 443 if none]. */
	public static void main(String[] args) throws IOException {
		StandInCloud cloud = new StandInCloud(args[0], args[1], args[2]).start(args.length > 3 ? Integer.parseInt(args[3]) : 443);
		System.out.println("StandInCloud https://127.0.0.1:" + cloud.port() + " (www.dropcam.com, nexusapi.dropcam.com) trustStore="
				+ cloud.trustStore() + " trustStorePassword=" + cloud.trustStorePassword());
	}
}
