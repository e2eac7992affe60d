// Stand-in server: one request, its query string and its form body, with DES2-decoded names.
package stubserver;

import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Req {

	final String path;
	final Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
	final Map<String, List<String>> form = new LinkedHashMap<String, List<String>>();

	Req(URI uri, String contentType, byte[] body) {
		path = uri.getRawPath() == null ? "" : uri.getRawPath();
		parse(uri.getRawQuery(), query);
		if (body.length > 0) {
			parse(new String(body, StandardCharsets.UTF_8), form);
		}
	}

	void parse(String text, Map<String, List<String>> into) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decodeUrl(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decodeUrl(pair.substring(eq + 1));
			String plain = Des.decode(name);
			if (plain != null && plain.matches("[A-Za-z_][A-Za-z0-9_]*")) {
				name = plain;
			}
			into.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
		}
	}

	static String decodeUrl(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The route: "m/c/a" of the query, "wap/c" for WAP pages, "path/<app_type>" for the path-style API. */
	String routeKey() {
		int at = path.indexOf("app_type/");
		if (at >= 0) {
			return "path/" + seg("app_type");
		}
		if (path.contains("/wap/")) {
			return "wap/" + q("c");
		}
		return q("m") + "/" + q("c") + "/" + q("a");
	}

	/** A key/value pair of the path-style API: ".../key/value/...". */
	String seg(String key) {
		String[] parts = path.split("/");
		for (int i = 0; i + 1 < parts.length; i++) {
			if (parts[i].equals(key)) {
				return decodeUrl(parts[i + 1]);
			}
		}
		return "";
	}

	/** A query-string parameter, "" when absent. */
	String q(String name) {
		List<String> v = query.get(name);
		return v == null ? "" : v.get(0);
	}

	/** A form parameter (the query's when the form lacks it), "" when absent. */
	String p(String name) {
		List<String> v = form.get(name);
		if (v == null) {
			return q(name);
		}
		String s = v.get(0);
		return "null".equals(s) ? "" : s;
	}

	/** Every value sent under name, form first. */
	List<String> all(String name) {
		List<String> out = new ArrayList<String>();
		if (form.containsKey(name)) {
			out.addAll(form.get(name));
		}
		if (query.containsKey(name)) {
			out.addAll(query.get(name));
		}
		return out;
	}

	boolean has(String name) {
		return !p(name).isEmpty();
	}

	/** The DES2-decoded value of a parameter, or the value itself when it isn't encoded. */
	String dec(String name) {
		String v = p(name);
		String plain = Des.decode(v);
		return plain == null ? v : plain;
	}

	int page() {
		try {
			return Math.max(1, Integer.parseInt(p("page")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	/** The calling user: by uid, else by (decoded) username; null when unknown. */
	JSONObject user() {
		for (String uid : all("uid")) {
			JSONObject u = StubServer.store.get("member", uid);
			if (u != null) {
				return u;
			}
		}
		String name = has("desname") ? dec("desname") : p("username");
		if (name.isEmpty()) {
			name = p("username");
		}
		return name.isEmpty() ? null : StubServer.store.first("member", "username", name);
	}
}
