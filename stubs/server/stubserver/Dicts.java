// Stand-in server: the site's dictionaries (regions, job classes, industries, company, person and part-time
// classes) from the data file's "dict" — the six sub_station feeds and the picker requests (?m=public&c=…).
// Each dictionary is a list of rows {id, keyid (parent, "0" at the top), name}; in the class dictionaries
// (com, user, part) the top rows are the classes and carry their "variable" (job_salary, user_sex, …).
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Dicts {

	static void register() {
		StubServer.route("allcity_json//", r -> tree("city", "city"));
		StubServer.route("browsetype_json//", r -> tree("job", "job"));
		StubServer.route("jobtype_json//", r -> classes("part", "partdata", "partclass_name"));
		StubServer.route("Industry_json//", r -> industry());
		StubServer.route("comscale_get_json//", r -> classes("com", "comdata", "comclass_name"));
		StubServer.route("login_type_json//", r -> classes("user", "userdata", "userclass_name"));
		StubServer.route("public/city/", r -> tree("city", "city"));
		StubServer.route("app/city/", r -> tree("city", "city"));
		StubServer.route("public/job/", r -> tree("job", "job"));
		StubServer.route("public/industry/", r -> industry());
		StubServer.route("public/com/", r -> classes("com", "comdata", "comclass_name"));
		StubServer.route("public/user/", r -> classes("user", "userdata", "userclass_name"));
		StubServer.route("public/parts/", r -> {
			JSONObject out = classes("part", "partdata", "partclass_name");
			Parts.list(r, out);
			return out;
		});
	}

	static List<JSONObject> rows(String table) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray a = StubServer.store.dict.optJSONArray(table);
		for (int i = 0; a != null && i < a.length(); i++) {
			out.add(a.optJSONObject(i));
		}
		return out;
	}

	/** The row of an id in a dictionary (city, job, industry, com, user, part), null when unknown. */
	static JSONObject row(String table, String id) {
		for (JSONObject row : rows(table)) {
			if (row.optString("id").equals(id)) {
				return row;
			}
		}
		return null;
	}

	/** The name of an id in a dictionary, "" when unknown. */
	static String name(String table, String id) {
		JSONObject row = row(table, id);
		return row == null ? "" : row.optString("name");
	}

	/** Names of comma-separated ids, joined with ",". */
	static String names(String table, String ids) {
		List<String> out = new ArrayList<String>();
		for (String id : ids.split(",")) {
			if (!name(table, id.trim()).isEmpty()) {
				out.add(name(table, id.trim()));
			}
		}
		return String.join(",", out);
	}

	/** The id of a name in a dictionary, "" when unknown. */
	static String id(String table, String name) {
		for (JSONObject row : rows(table)) {
			if (row.optString("name").equals(name)) {
				return row.optString("id");
			}
		}
		return "";
	}

	/** The id of a value that is either an id or a name of the dictionary, "" if neither. */
	static String idOf(String table, String value) {
		return value.isEmpty() || row(table, value) != null ? value : id(table, value);
	}

	/** A tree: {"<p>_index": [top ids], "<p>_type": {"<parent>": [child ids]}, "<p>_name": {"<id>": name}}. */
	static JSONObject tree(String table, String p) throws Exception {
		JSONArray index = new JSONArray();
		JSONObject type = new JSONObject();
		JSONObject name = new JSONObject();
		for (JSONObject row : rows(table)) {
			String parent = row.optString("keyid", "0");
			int id = Integer.parseInt(row.getString("id"));
			if (parent.equals("0")) {
				index.put(id);
			} else {
				if (!type.has(parent)) {
					type.put(parent, new JSONArray());
				}
				type.getJSONArray(parent).put(id);
			}
			name.put(row.getString("id"), row.getString("name"));
		}
		return new JSONObject().put(p + "_index", index).put(p + "_type", type).put(p + "_name", name);
	}

	static JSONObject industry() throws Exception {
		JSONObject out = tree("industry", "industry");
		out.remove("industry_type");
		return out;
	}

	/** Class lists: {data: {"<variable>": [ids of its rows]}, names: {"<id>": name}}. */
	static JSONObject classes(String table, String data, String names) throws Exception {
		JSONObject byVar = new JSONObject();
		JSONObject name = new JSONObject();
		List<JSONObject> rows = rows(table);
		for (JSONObject top : rows) {
			if (top.has("variable")) {
				JSONArray ids = new JSONArray();
				for (JSONObject row : rows) {
					if (row.optString("keyid").equals(top.getString("id"))) {
						ids.put(Integer.parseInt(row.getString("id")));
					}
				}
				byVar.put(top.getString("variable"), ids);
			}
			name.put(top.getString("id"), top.getString("name"));
		}
		return new JSONObject().put(data, byVar).put(names, name);
	}
}
