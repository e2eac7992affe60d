// Stand-in server: part-time jobs (table part; x = longitude, y = latitude) — the list of ?m=public&c=parts, detail,
// applications (part_apply) and favourites (part_fav) of persons, and the company's own part-time jobs.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Parts {

	static final String[] FIELDS = { "name", "number", "worktime", "sex", "salary", "salary_type", "billing_cycle",
			"provinceid", "cityid", "three_cityid", "address", "content", "linkman", "linktel" };

	static void register() {
		StubServer.route("part/detail/", Parts::detail);
		StubServer.route("part/apply/", Parts::apply);
		StubServer.route("part/fav/", Parts::fav);
		StubServer.route("part/myapply/", Parts::myApplications);
		StubServer.route("part/delapply/", Parts::deleteApplication);
		StubServer.route("part/favpartlist/", Parts::favourites);
		StubServer.route("part/delfavpart/", Parts::deleteFavourite);
		StubServer.route("part/partlist/", Parts::ownParts);
		StubServer.route("part/delpart/", Parts::deletePart);
		StubServer.route("part/applyList/", Parts::applications);
		StubServer.route("resume/postman_partEdit/", Parts::partForEdit);
		StubServer.route("resume/postman_partInsert/", r -> save(r, false));
		StubServer.route("resume/postman_partUpDate/", r -> save(r, true));
	}

	static Store db() {
		return StubServer.store;
	}

	static boolean open(JSONObject p) {
		return "1".equals(p.optString("state")) && !Jobs.expired(p.optString("edate"));
	}

	static String comName(JSONObject part) {
		JSONObject com = Jobs.member(part.optString("uid"));
		return com == null ? part.optString("com_name") : com.optString("name");
	}

	static final String[] FILTERS = { "type", "billing_cycle", "provinceid", "cityid", "three_cityid" };

	/** Whether the part-time job has every filter value the screen sent (an empty value filters nothing). */
	static boolean matches(Req r, JSONObject p) {
		for (String k : FILTERS) {
			if (r.has(k) && !r.p(k).equals(p.optString(k))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds "success" and "list" (open part-time jobs whose name holds keyword and that match the filters, newest
	 * first) to the dictionary answer.
	 */
	static void list(Req r, JSONObject out) throws Exception {
		String keyword = r.p("keyword").trim();
		JSONArray list = new JSONArray();
		for (JSONObject p : Store.newest(db().table("part"), "lastupdate")) {
			if (open(p) && (keyword.isEmpty() || p.optString("name").contains(keyword)) && matches(r, p)) {
				JSONObject o = new JSONObject(p.toString()).put("com_name", comName(p));
				for (String k : new String[] { "provinceid", "cityid", "three_cityid" }) {
					o.put(k, Dicts.name("city", p.optString(k)));
				}
				list.put(o);
			}
		}
		out.put("success", list.length() > 0).put("list", list);
	}

	static JSONObject applied(String uid, String partId) {
		for (JSONObject a : db().where("part_apply", "uid", uid)) {
			if (a.optString("jobid").equals(partId)) {
				return a;
			}
		}
		return null;
	}

	static JSONObject saved(String uid, String partId) {
		for (JSONObject f : db().where("part_fav", "uid", uid)) {
			if (f.optString("jobid").equals(partId)) {
				return f;
			}
		}
		return null;
	}

	static Object detail(Req r) throws Exception {
		if (r.p("id").isEmpty()) {
			return new JSONObject().put("error", 3);
		}
		JSONObject p = db().get("part", r.p("id"));
		if (p == null) {
			return new JSONObject().put("error", 2);
		}
		p.put("hits", String.valueOf(Store.num(p.optString("hits")) + 1));
		String uid = Jobs.uid(r.user());
		JSONObject com = Jobs.member(p.optString("uid"));
		JSONObject jobs = new JSONObject(p.toString()).put("com_name", comName(p))
				.put("isauth", com == null ? "0" : com.optString("isauth", "0"))
				.put("isvip", com == null ? "0" : com.optString("isvip", "0"))
				.put("apply", applied(uid, p.optString("id")) != null ? "1" : "0")
				.put("collect", saved(uid, p.optString("id")) != null ? "1" : "0");
		for (String k : new String[] { "sdate", "edate", "worktime", "hits", "lastupdate", "address", "content" }) {
			jobs.put(k, p.optString(k));
		}
		for (String k : new String[] { "provinceid", "cityid", "three_cityid" }) {
			jobs.put(k, Dicts.name("city", p.optString(k)));
		}
		return new JSONObject().put("error", 1).put("jobs", jobs);
	}

	static Object apply(Req r) throws Exception {
		JSONObject u = r.user();
		JSONObject p = db().get("part", r.p("jobid"));
		if (!Jobs.person(u)) {
			return new JSONObject().put("error", 6);
		}
		if (p == null || !"1".equals(p.optString("state"))) {
			return new JSONObject().put("error", 2);
		}
		if (db().where("resume", "uid", Jobs.uid(u)).isEmpty()) {
			return new JSONObject().put("error", 3);
		}
		long deadline = Store.num(p.optString("deadline"));
		if (Jobs.expired(p.optString("edate")) || deadline > 0 && deadline < Store.num(Store.now())) {
			return new JSONObject().put("error", 4);
		}
		if (applied(Jobs.uid(u), p.optString("id")) != null) {
			return new JSONObject().put("error", 5);
		}
		db().insert("part_apply", new JSONObject().put("uid", Jobs.uid(u)).put("jobid", p.optString("id"))
				.put("com_id", p.optString("uid")).put("status", "1").put("datetime", Store.now()));
		return new JSONObject().put("error", 1);
	}

	static Object fav(Req r) throws Exception {
		JSONObject u = r.user();
		JSONObject p = db().get("part", r.p("jobid"));
		if (!Jobs.person(u)) {
			return new JSONObject().put("error", 4);
		}
		if (p == null) {
			return new JSONObject().put("error", 2);
		}
		if (saved(Jobs.uid(u), p.optString("id")) != null) {
			return new JSONObject().put("error", 3);
		}
		db().insert("part_fav", new JSONObject().put("uid", Jobs.uid(u)).put("jobid", p.optString("id"))
				.put("com_id", p.optString("uid")));
		return new JSONObject().put("error", 1);
	}

	static JSONObject partOf(String id) {
		JSONObject p = db().get("part", id);
		return p == null ? new JSONObject() : p;
	}

	static Object myApplications(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject a : Store.newest(db().where("part_apply", "uid", Jobs.uid(r.user())), "datetime")) {
			JSONObject p = partOf(a.optString("jobid"));
			out.put(new JSONObject().put("id", a.optString("id")).put("jobid", a.optString("jobid"))
					.put("job_name", p.optString("name")).put("com_name", comName(p)).put("city", Jobs.place(p))
					.put("datetime", a.optString("datetime")).put("status", a.optString("status", "1"))
					.put("x", p.optString("x")).put("y", p.optString("y")));
		}
		return out;
	}

	static Object deleteApplication(Req r) throws Exception {
		JSONObject u = r.user();
		if (r.p("id").isEmpty() || u == null) {
			return new JSONObject().put("error", 3);
		}
		List<JSONObject> rows = Jobs.own("part_apply", r.p("id"), Jobs.company(u) ? "com_id" : "uid", Jobs.uid(u));
		for (JSONObject a : rows) {
			db().delete("part_apply", a.optString("id"));
		}
		return new JSONObject().put("error", rows.isEmpty() ? 2 : 1);
	}

	static Object favourites(Req r) throws Exception {
		List<JSONObject> rows = Store.newest(db().where("part_fav", "uid", Jobs.uid(r.user())), "ctime");
		JSONArray plist = new JSONArray();
		for (JSONObject f : Store.page(rows, Jobs.pageOf(r, "p"), Jobs.limit(r.p("pageSize_app"), 10))) {
			JSONObject p = partOf(f.optString("jobid"));
			plist.put(new JSONObject().put("id", f.optString("id")).put("jobid", f.optString("jobid"))
					.put("job_name", p.optString("name")).put("com_name", comName(p)).put("salary", p.optString("salary"))
					.put("salary_type", Dicts.name("part", p.optString("salary_type"))).put("ctime", f.optString("ctime"))
					.put("province", Dicts.name("city", p.optString("provinceid")))
					.put("city", Dicts.name("city", p.optString("cityid")))
					.put("three_city", Dicts.name("city", p.optString("three_cityid"))).put("pr2x", p.optString("x"))
					.put("pr2y", p.optString("y")));
		}
		return new JSONObject().put("error", rows.isEmpty() ? 1 : 0).put("total", rows.size()).put("plist", plist);
	}

	static Object deleteFavourite(Req r) throws Exception {
		if (r.p("id").isEmpty()) {
			return new JSONObject().put("error", 3);
		}
		List<JSONObject> rows = Jobs.own("part_fav", r.p("id"), "uid", Jobs.uid(r.user()));
		for (JSONObject f : rows) {
			db().delete("part_fav", f.optString("id"));
		}
		return new JSONObject().put("error", rows.isEmpty() ? 2 : 1);
	}

	/** State as the company sees it: "2" (expired) for a published job whose end date has passed. */
	static String state(JSONObject p) {
		return "1".equals(p.optString("state")) && !open(p) ? "2" : p.optString("state");
	}

	static Object ownParts(Req r) throws Exception {
		List<JSONObject> rows = Store.newest(db().where("part", "uid", Jobs.uid(r.user())), "lastupdate");
		JSONArray list = new JSONArray();
		for (JSONObject p : Store.page(rows, r.page(), Jobs.limit(r.p("prarm"), 10))) {
			list.put(new JSONObject().put("id", p.optString("id")).put("name", p.optString("name"))
					.put("state", state(p)).put("applynum", String.valueOf(db().where("part_apply", "jobid", p.optString("id")).size()))
					.put("hits", p.optString("hits", "0")).put("lastupdate", p.optString("lastupdate"))
					.put("x", p.optString("x")).put("y", p.optString("y")));
		}
		return new JSONObject().put("list", list);
	}

	/** Deletes the caller's part-time job with its applications and favourites. */
	static Object deletePart(Req r) throws Exception {
		if (r.p("id").isEmpty()) {
			return new JSONObject().put("error", 3);
		}
		List<JSONObject> rows = Jobs.own("part", r.p("id"), "uid", Jobs.uid(r.user()));
		for (JSONObject p : rows) {
			db().delete("part", p.optString("id"));
			db().table("part_apply").removeIf(a -> a.optString("jobid").equals(p.optString("id")));
			db().table("part_fav").removeIf(f -> f.optString("jobid").equals(p.optString("id")));
		}
		return new JSONObject().put("error", rows.isEmpty() ? 2 : 1);
	}

	/** Applications received, 10 a page ("currentPage"); both the screen's and its list adapter's keys. */
	static Object applications(Req r) throws Exception {
		List<JSONObject> rows = Store.newest(db().where("part_apply", "com_id", Jobs.uid(r.user())), "datetime");
		JSONArray list = new JSONArray();
		for (JSONObject a : Store.page(rows, Jobs.pageOf(r, "currentPage"), 10)) {
			JSONObject m = Jobs.member(a.optString("uid"));
			m = m == null ? new JSONObject() : m;
			JSONObject resume = Jobs.resumeOf(a.optString("uid"));
			JSONObject p = partOf(a.optString("jobid"));
			int age = Jobs.age(m.optString("birthday"));
			list.put(new JSONObject().put("id", a.optString("id")).put("jobid", a.optString("jobid"))
					.put("linkman", m.optString("name")).put("name", m.optString("name"))
					.put("resume", resume.optString("id")).put("email", m.optString("email"))
					.put("officeaddr", m.optString("address")).put("officeprov", Dicts.name("city", resume.optString("provinceid")))
					.put("officecity", Dicts.name("city", resume.optString("cityid")))
					.put("officearea", Dicts.name("city", resume.optString("three_cityid")))
					.put("ytel", m.optString("telphone")).put("mobile", m.optString("moblie"))
					.put("telphone", m.optString("telphone", m.optString("moblie")))
					.put("hopeposition", Dicts.names("job", resume.optString("job_classid")))
					.put("hopearea", Jobs.place(resume)).put("info", "")
					.put("state", a.optString("status", "1")).put("status", a.optString("status", "1"))
					.put("sex", Dicts.name("user", m.optString("sex"))).put("age", age > 0 ? String.valueOf(age) : "")
					.put("edu", Dicts.name("user", m.optString("edu"))).put("job_name", p.optString("name"))
					.put("ctime", a.optString("datetime")));
		}
		return new JSONObject().put("result", new JSONObject().put("list", list));
	}

	static Object partForEdit(Req r) throws Exception {
		List<JSONObject> rows = Jobs.own("part", r.p("id"), "uid", r.p("uid"));
		if (rows.isEmpty()) {
			return new JSONArray();
		}
		JSONObject p = rows.get(0);
		JSONObject o = new JSONObject().put("uid", p.optString("uid")).put("jobsid", p.optString("id"))
				.put("five_type", p.optString("type")).put("sdate", p.optString("sdate")).put("edate", p.optString("edate"))
				.put("is_use", p.optString("state")).put("click", p.optString("hits", "0"))
				.put("deadline", p.optString("deadline")).put("xc_deadline", p.optString("deadline"))
				.put("longitude", p.optString("x")).put("latitude", p.optString("y")).put("first_price_date", "")
				.put("first_price_time", "");
		for (String k : FIELDS) {
			o.put(k, p.optString(k));
		}
		return new JSONArray().put(new JSONObject().put("data", new JSONArray().put(o)));
	}

	/** Insert / update: [{"status": 1 saved, 2 failed, 3 bad parameters}]. */
	static Object save(Req r, boolean update) throws Exception {
		JSONObject u = r.user();
		JSONObject p = null;
		if (update) {
			if (r.p("id").isEmpty()) {
				return status(3);
			}
			List<JSONObject> rows = Jobs.own("part", r.p("id"), "uid", Jobs.uid(u));
			if (rows.isEmpty()) {
				return status(2);
			}
			p = rows.get(0);
		} else if (!Jobs.company(u) || r.p("name").trim().isEmpty()) {
			return status(3);
		} else {
			p = new JSONObject().put("uid", Jobs.uid(u)).put("state", "1").put("hits", "0").put("type", "");
			for (String k : FIELDS) {
				p.put(k, "");
			}
		}
		for (String k : FIELDS) {
			if (r.has(k)) {
				p.put(k, r.p(k).trim());
			}
		}
		if (r.has("five_type")) {
			p.put("type", r.p("five_type"));
		}
		for (String k : new String[] { "sdate", "edate", "deadline" }) {
			if (!Jobs.ts(r.p(k)).isEmpty() || !update) {
				p.put(k, Jobs.ts(r.p(k)).isEmpty() ? (k.equals("sdate") ? Store.now() : "0") : Jobs.ts(r.p(k)));
			}
		}
		for (String[] k : new String[][] { { "longitude", "x" }, { "latitude", "y" } }) {
			if (r.has(k[0]) || !update) {
				p.put(k[1], r.p(k[0]));
			}
		}
		p.put("com_name", u.optString("name")).put("lastupdate", Store.now());
		if (!update) {
			db().insert("part", p);
		}
		return status(1);
	}

	static JSONArray status(int code) throws Exception {
		return new JSONArray().put(new JSONObject().put("status", code));
	}
}
