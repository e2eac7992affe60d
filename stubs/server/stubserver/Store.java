// Stand-in server: its state — tables of JSON rows kept in memory, seeded from the data files (stubs/data/*.json), and the
// files users upload.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {

	/** The site's dictionaries, as the data file holds them. */
	final JSONObject dict = new JSONObject();
	final List<String> keys = new ArrayList<String>();
	final Map<String, List<JSONObject>> tables = new LinkedHashMap<String, List<JSONObject>>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	int nextId = 1000;

	/** Reads every *.json of the data folder: its "dict" entries, "keys" and "tables" rows. */
	Store(String dataDir) throws Exception {
		List<Path> paths = new ArrayList<Path>();
		try (DirectoryStream<Path> dir = Files.newDirectoryStream(Paths.get(dataDir), "*.json")) {
			dir.forEach(paths::add);
		}
		Collections.sort(paths);
		for (Path path : paths) {
			JSONObject data = new JSONObject(new String(Files.readAllBytes(path), StandardCharsets.UTF_8));
			JSONObject d = data.optJSONObject("dict");
			for (Iterator<String> it = d == null ? Collections.<String>emptyIterator() : d.keys(); it.hasNext();) {
				String name = it.next();
				dict.put(name, d.get(name));
			}
			JSONArray k = data.optJSONArray("keys");
			for (int i = 0; k != null && i < k.length(); i++) {
				keys.add(k.getString(i));
			}
			JSONObject seed = data.optJSONObject("tables");
			for (Iterator<String> it = seed == null ? Collections.<String>emptyIterator() : seed.keys(); it.hasNext();) {
				String name = it.next();
				JSONArray rows = seed.getJSONArray(name);
				for (int i = 0; i < rows.length(); i++) {
					table(name).add(rows.getJSONObject(i));
				}
			}
		}
	}

	public List<JSONObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<JSONObject>());
	}

	/** Adds row with a new id (unless it has one) and the time it was made. */
	public JSONObject insert(String name, JSONObject row) throws Exception {
		if (!row.has("id")) {
			row.put("id", String.valueOf(nextId++));
		}
		if (!row.has("ctime")) {
			row.put("ctime", now());
		}
		table(name).add(row);
		return row;
	}

	public JSONObject get(String name, String id) {
		return first(name, "id", id);
	}

	public JSONObject first(String name, String key, String value) {
		List<JSONObject> rows = where(name, key, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The rows whose key holds value (compared as text). */
	public List<JSONObject> where(String name, String key, String value) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : table(name)) {
			if (value != null && value.equals(row.optString(key, null))) {
				out.add(row);
			}
		}
		return out;
	}

	public boolean delete(String name, String id) {
		return table(name).removeIf(row -> row.optString("id").equals(id));
	}

	/** An uploaded file by its path under the site root, or null. */
	byte[] file(String path) {
		return files.get(path.startsWith("/") ? path.substring(1) : path);
	}

	/** A number sent as text, 0 when it is none. */
	static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Rows sorted by a numeric field, largest first. */
	static List<JSONObject> newest(List<JSONObject> rows, String key) {
		List<JSONObject> out = new ArrayList<JSONObject>(rows);
		out.sort(Comparator.comparingLong((JSONObject o) -> num(o.optString(key))).reversed());
		return out;
	}

	static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/** One page of rows, limit a page; pages count from 1. */
	static <T> List<T> page(List<T> rows, int page, int limit) {
		int from = Math.min(rows.size(), (Math.max(page, 1) - 1) * limit);
		return rows.subList(from, Math.min(rows.size(), from + limit));
	}
}
