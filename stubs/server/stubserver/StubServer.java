// Stand-in for the job-board site's server, which can't be had: a small working replacement that
// keeps its state in memory (seeded from stubs/data/*.json) and answers the app's requests from it.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {

	/** One answer: a JSONObject, JSONArray, String or byte[] (sent as it is). */
	public interface Route {
		Object handle(Req r) throws Exception;
	}

	static final Map<String, Route> routes = new HashMap<String, Route>();
	public static Store store;
	static HttpServer http;
	static HttpsServer https;
	/** The routes asked over plain http, which carries the app's requests (and its users' passwords) unencrypted. */
	public static final Set<String> plain = Collections.synchronizedSet(new TreeSet<String>());

	/** Registers a route under "m/c/a" of the query string (absent parts empty), "wap/c" or "path/app_type". */
	static void route(String key, Route r) {
		routes.put(key, r);
	}

	static {
		Dicts.register();
		Accounts.register();
		Jobs.register();
		Parts.register();
		Resumes.register();
		Company.register();
		Tiny.register();
		Content.register();
	}

	/** Starts the server once on ports 80 and 443 (settings stub.port, stub.sslport) with a fresh state. */
	public static synchronized void start() throws Exception {
		store = new Store(System.getProperty("stub.data", "stubs/data"));
		if (http != null) {
			return;
		}
		http = HttpServer.create(new InetSocketAddress(Integer.getInteger("stub.port", 80)), 50);
		http.createContext("/", StubServer::serve);
		http.start();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] pass = System.getProperty("stub.keypass", "changeit").toCharArray();
		try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "stubs/server.p12"))) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https = HttpsServer.create(new InetSocketAddress(Integer.getInteger("stub.sslport", 443)), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", StubServer::serve);
		https.start();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stand-in server on ports " + Integer.getInteger("stub.port", 80) + " and "
				+ Integer.getInteger("stub.sslport", 443));
	}

	static void serve(HttpExchange ex) {
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			Req r = new Req(ex.getRequestURI(), ex.getRequestHeaders().getFirst("Content-Type"), body.toByteArray());
			Object out;
			Route route = routes.get(r.routeKey());
			if (route == null && r.routeKey().indexOf('/') >= 0) {
				route = routes.get(r.routeKey().substring(0, r.routeKey().lastIndexOf('/') + 1));
			}
			if (route != null) {
				if (!(ex instanceof HttpsExchange)) {
					plain.add(r.routeKey());
				}
				synchronized (StubServer.class) {
					out = route.handle(r);
				}
			} else {
				out = store.file(ex.getRequestURI().getPath());
			}
			if (out == null) {
				ex.sendResponseHeaders(404, -1);
				ex.close();
				return;
			}
			byte[] bytes = out instanceof byte[] ? (byte[]) out : out.toString().getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", out instanceof byte[] ? "application/octet-stream"
					: "text/html; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.length);
			OutputStream os = ex.getResponseBody();
			os.write(bytes);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (Exception ignored) {
			}
			ex.close();
		}
	}
}
