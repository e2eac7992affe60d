// Stand-in server: jobs — search, detail, saving, applying, questions, the company list and page, nearby and shake,
// applications / favourites / browsing records of both sides, and the company's own jobs.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Jobs {

	static final String[] FILTERS = { "provinceid", "cityid", "three_cityid", "job1", "job1_son", "job_post", "hy",
			"salary", "edu", "exp", "sex", "report", "type" };
	static final String[] JOB_FIELDS = { "name", "hy", "provinceid", "cityid", "number", "salary", "type", "exp", "edu",
			"description", "report", "age", "sex", "marriage" };

	static void register() {
		StubServer.route("job/list/", Jobs::list);
		StubServer.route("com/list/", Jobs::companies);
		StubServer.route("job/detail/", Jobs::detail);
		StubServer.route("job/fav/", Jobs::fav);
		StubServer.route("job/apply/", Jobs::apply);
		StubServer.route("job/ask/", Jobs::ask);
		StubServer.route("com/detail/", Jobs::company);
		StubServer.route("job/nearby/", Jobs::nearby);
		StubServer.route("job/get_jobnum/", r -> new JSONObject().put("num", open().size()));
		StubServer.route("job/shake_job/", Jobs::shake);
		StubServer.route("job/zixun/", Jobs::questions);
		StubServer.route("job/reply_zixun/", Jobs::reply);
		StubServer.route("resume/userjob/", Jobs::myApplications);
		StubServer.route("resume/deluserjob/", Jobs::deleteApplication);
		StubServer.route("resume/apply/", Jobs::applications);
		StubServer.route("/favjoblist/", Jobs::favourites);
		StubServer.route("/delfavjob/", Jobs::deleteFavourite);
		StubServer.route("/look_job/", Jobs::viewedJobs);
		StubServer.route("/look_job_del/", r -> hide(r, "look_job", "uid", "user_del"));
		StubServer.route("com/bebrowse/", Jobs::jobViewers);
		StubServer.route("com/look_job_del/", r -> hide(r, "look_job", "com_id", "com_del"));
		StubServer.route("/look_resume/", Jobs::resumeViewers);
		StubServer.route("/look_resume_del/", r -> hide(r, "look_resume", "touid", "user_del"));
		StubServer.route("com/look_resume/", Jobs::viewedResumes);
		StubServer.route("com/look_resume_del/", r -> hide(r, "look_resume", "uid", "com_del"));
		StubServer.route("resume/post/", Jobs::inviteJobs);
		StubServer.route("com/job/", Jobs::ownJobs);
		StubServer.route("com/deljob/", Jobs::deleteJobs);
		StubServer.route("com/job_info/", Jobs::jobForEdit);
		StubServer.route("com/job_add/", r -> save(r, false));
		StubServer.route("com/job_edit/", r -> save(r, true));
	}

	static Store db() {
		return StubServer.store;
	}

	// ---- helpers shared with Parts

	/** "province-city-district" names of a row's region ids. */
	static String place(JSONObject row) {
		List<String> out = new ArrayList<String>();
		for (String k : new String[] { "provinceid", "cityid", "three_cityid" }) {
			if (!Dicts.name("city", row.optString(k)).isEmpty()) {
				out.add(Dicts.name("city", row.optString(k)));
			}
		}
		return String.join("-", out);
	}

	/** Unix seconds from seconds, milliseconds or "yyyy-MM-dd"; "" when it is none of them. */
	static String ts(String s) {
		s = s.trim();
		if (s.matches("\\d+")) {
			long t = Long.parseLong(s);
			return String.valueOf(t > 100000000000L ? t / 1000 : t);
		}
		try {
			return String.valueOf(new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime() / 1000);
		} catch (Exception e) {
			return "";
		}
	}

	static boolean expired(String edate) {
		long e = Store.num(edate);
		return e > 0 && e < Store.num(Store.now());
	}

	static Set<String> ids(String s) {
		Set<String> out = new HashSet<String>();
		for (String id : s.split(",")) {
			if (!id.trim().isEmpty()) {
				out.add(id.trim());
			}
		}
		return out;
	}

	/** A 1-based page number sent under name (0 or absent ⇒ 1). */
	static int pageOf(Req r, String name) {
		return (int) Math.max(1, Store.num(r.p(name)));
	}

	static int limit(String s, int def) {
		int n = (int) Store.num(s);
		return n > 0 ? n : def;
	}

	static boolean person(JSONObject u) {
		return u != null && "1".equals(u.optString("usertype"));
	}

	static boolean company(JSONObject u) {
		return u != null && "2".equals(u.optString("usertype"));
	}

	static String uid(JSONObject u) {
		return u == null ? "" : u.optString("id");
	}

	static JSONObject member(String uid) {
		return db().get("member", uid);
	}

	/** The caller's resume used for display: the default one, else the first. */
	static JSONObject resumeOf(String uid) {
		List<JSONObject> rows = db().where("resume", "uid", uid);
		for (JSONObject r : rows) {
			if ("1".equals(r.optString("def_job"))) {
				return r;
			}
		}
		return rows.isEmpty() ? new JSONObject() : rows.get(0);
	}

	static int age(String birthday) {
		if (!birthday.matches("\\d{4}.*")) {
			return 0;
		}
		return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(birthday.substring(0, 4));
	}

	/** Row ids that match among the caller's rows (owner key = caller); "" ids ⇒ null. */
	static List<JSONObject> own(String table, String ids, String ownerKey, String owner) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		Set<String> want = ids(ids);
		for (JSONObject row : db().table(table)) {
			if (want.contains(row.optString("id")) && row.optString(ownerKey).equals(owner)) {
				out.add(row);
			}
		}
		return out;
	}

	// ---- jobs and companies

	/** Published jobs whose end date hasn't passed, newest first. */
	static List<JSONObject> open() {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject j : db().table("job")) {
			if ("1".equals(j.optString("state")) && !expired(j.optString("edate"))) {
				out.add(j);
			}
		}
		return Store.newest(out, "lastupdate");
	}

	static String comName(JSONObject job) {
		JSONObject com = member(job.optString("uid"));
		return com == null ? job.optString("com_name") : com.optString("name");
	}

	static JSONObject jobOut(JSONObject job) throws Exception {
		JSONObject o = new JSONObject(job.toString());
		o.put("com_name", comName(job));
		o.put("commend", job.optString("commend", "0"));
		return o;
	}

	static JSONObject comOut(JSONObject m) throws Exception {
		JSONObject o = new JSONObject(m.toString());
		o.remove("password");
		o.put("uid", m.optString("id"));
		o.put("lastupdate", m.optString("lastupdate", m.optString("ctime")));
		o.put("rec", m.optString("rec", "0"));
		o.put("website", m.optString("website"));
		int n = 0;
		for (JSONObject j : open()) {
			n += j.optString("uid").equals(m.optString("id")) ? 1 : 0;
		}
		o.put("jobnum", String.valueOf(n));
		return o;
	}

	/** Region and category levels: an id sent under any level matches a row holding it at any level (ids are unique in a tree). */
	static final List<String> REGION = Arrays.asList("provinceid", "cityid", "three_cityid");
	static final List<String> CATEGORY = Arrays.asList("job1", "job1_son", "job_post");

	static boolean matches(Req r, JSONObject row, String[] keys) {
		for (String k : keys) {
			String v = r.p(k);
			List<String> tree = REGION.contains(k) ? REGION : CATEGORY.contains(k) ? CATEGORY : Arrays.asList(k);
			boolean hit = false;
			for (String level : tree) {
				hit |= v.equals(row.optString(level));
			}
			if (!v.isEmpty() && !"0".equals(v) && !hit) {
				return false;
			}
		}
		return true;
	}

	static Object list(Req r) throws Exception {
		String keyword = r.p("keyword").trim();
		long days = Store.num(r.p("uptime"));
		long since = days > 0 ? Store.num(Store.now()) - days * 86400 : 0;
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject j : open()) {
			if ((keyword.isEmpty() || j.optString("name").contains(keyword) || comName(j).contains(keyword))
					&& matches(r, j, FILTERS) && Store.num(j.optString("lastupdate")) >= since) {
				hits.add(j);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject j : Store.page(hits, r.page(), limit(r.p("limit"), 10))) {
			list.put(jobOut(j));
		}
		return new JSONObject().put("error", list.length() > 0 ? "0" : "2").put("list", list);
	}

	static Object companies(Req r) throws Exception {
		String keyword = r.p("keyword").trim();
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject m : db().where("member", "usertype", "2")) {
			if ((keyword.isEmpty() || m.optString("name").contains(keyword))
					&& matches(r, m, new String[] { "provinceid", "cityid", "hy", "pr", "mun" })) {
				hits.add(m);
			}
		}
		hits.sort(Comparator.comparingLong((JSONObject m) -> Store.num(m.optString("lastupdate", m.optString("ctime"))))
				.reversed());
		JSONArray list = new JSONArray();
		for (JSONObject m : Store.page(hits, r.page(), limit(r.p("limit"), 10))) {
			list.put(comOut(m));
		}
		return new JSONObject().put("error", list.length() > 0 ? "0" : "2").put("list", list);
	}

	static JSONObject applied(String uid, String jobId) {
		for (JSONObject a : db().where("userjob", "uid", uid)) {
			if (a.optString("job_id").equals(jobId)) {
				return a;
			}
		}
		return null;
	}

	static JSONObject saved(String uid, String jobId) {
		for (JSONObject f : db().where("fav_job", "uid", uid)) {
			if (f.optString("job_id").equals(jobId)) {
				return f;
			}
		}
		return null;
	}

	/** Job detail; a view by a logged-in person is recorded (look_job) and every view counts in jobhits. */
	static Object detail(Req r) throws Exception {
		String id = r.p("id");
		if (id.isEmpty()) {
			return new JSONObject().put("error", 3);
		}
		JSONObject job = db().get("job", id);
		if (job == null) {
			return new JSONObject().put("error", 2);
		}
		job.put("jobhits", String.valueOf(Store.num(job.optString("jobhits")) + 1));
		JSONObject u = r.user();
		if (person(u)) {
			JSONObject look = null;
			for (JSONObject l : db().where("look_job", "uid", uid(u))) {
				look = l.optString("jobid").equals(id) ? l : look;
			}
			if (look == null) {
				look = db().insert("look_job", new JSONObject().put("uid", uid(u)).put("jobid", id)
						.put("com_id", job.optString("uid")));
			}
			look.put("datetime", Store.now());
			look.remove("user_del");
			look.remove("com_del");
		}
		JSONObject info = jobOut(job);
		info.put("hits", job.optString("jobhits"));
		info.put("apply", applied(uid(u), id) != null ? "1" : "0");
		info.put("fav", saved(uid(u), id) != null ? "1" : "0");
		JSONObject com = member(job.optString("uid"));
		if (com != null) {
			for (String k : new String[] { "address", "linkman", "linktel", "linkphone", "linkmail", "logo" }) {
				info.put(k, com.optString(k));
			}
			info.put("com_hy", com.optString("hy"));
			info.put("com_pr", com.optString("pr"));
			info.put("com_mun", com.optString("mun"));
			info.put("com_content", com.optString("content"));
		}
		return new JSONObject().put("error", 1).put("info", info);
	}

	static Object fav(Req r) throws Exception {
		JSONObject u = r.user();
		JSONObject job = db().get("job", r.p("id"));
		if (!person(u) || job == null) {
			return new JSONObject().put("error", 2);
		}
		if (saved(uid(u), job.optString("id")) != null) {
			return new JSONObject().put("error", 3);
		}
		db().insert("fav_job", new JSONObject().put("uid", uid(u)).put("job_id", job.optString("id"))
				.put("job_name", job.optString("name")).put("com_id", job.optString("uid"))
				.put("com_name", comName(job)).put("datetime", Store.now()));
		return new JSONObject().put("error", 1);
	}

	static Object apply(Req r) throws Exception {
		JSONObject u = r.user();
		if (u == null || r.p("job_id").isEmpty() || r.p("eid").isEmpty()) {
			return new JSONObject().put("error", 3);
		}
		JSONObject job = db().get("job", r.p("job_id"));
		JSONObject resume = db().get("resume", r.p("eid"));
		if (!person(u) || job == null || !"1".equals(job.optString("state")) || expired(job.optString("edate")) || resume == null
				|| !resume.optString("uid").equals(uid(u))) {
			return new JSONObject().put("error", 2);
		}
		if (applied(uid(u), job.optString("id")) != null) {
			return new JSONObject().put("error", 4);
		}
		db().insert("userjob", new JSONObject().put("uid", uid(u)).put("job_id", job.optString("id"))
				.put("job_name", job.optString("name")).put("com_id", job.optString("uid"))
				.put("com_name", comName(job)).put("eid", resume.optString("id")).put("datetime", Store.now())
				.put("is_browse", "1"));
		return new JSONObject().put("error", 1);
	}

	static Object ask(Req r) throws Exception {
		JSONObject u = r.user();
		if (r.p("content").trim().isEmpty() || r.p("jobid").isEmpty()) {
			return new JSONObject().put("error", 3);
		}
		JSONObject job = db().get("job", r.p("jobid"));
		if (u == null || job == null) {
			return new JSONObject().put("error", 2);
		}
		db().insert("consult", new JSONObject().put("uid", uid(u)).put("jobid", job.optString("id"))
				.put("job_name", job.optString("name")).put("com_id", job.optString("uid"))
				.put("content", r.p("content").trim()).put("reply", "").put("datetime", Store.now()));
		return new JSONObject().put("error", 1);
	}

	static Object company(Req r) throws Exception {
		if (r.p("uid").isEmpty()) {
			return new JSONObject().put("error", 3);
		}
		JSONObject com = member(r.p("uid"));
		if (!company(com)) {
			return new JSONObject().put("error", 2);
		}
		JSONArray list = new JSONArray();
		for (JSONObject j : open()) {
			if (j.optString("uid").equals(com.optString("id"))) {
				list.put(jobOut(j));
			}
		}
		return new JSONObject().put("error", 1).put("info", comOut(com)).put("list", list);
	}

	/** Kilometres between two points given as longitude x / latitude y. */
	static double km(double x1, double y1, double x2, double y2) {
		double dy = Math.toRadians(y2 - y1), dx = Math.toRadians(x2 - x1);
		double a = Math.sin(dy / 2) * Math.sin(dy / 2) + Math.cos(Math.toRadians(y1)) * Math.cos(Math.toRadians(y2))
				* Math.sin(dx / 2) * Math.sin(dx / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** Open jobs within 20 km of (x = longitude, y = latitude), nearest first. */
	static Object nearby(Req r) throws Exception {
		double x, y;
		try {
			x = Double.parseDouble(r.p("x"));
			y = Double.parseDouble(r.p("y"));
		} catch (NumberFormatException e) {
			return new JSONObject().put("error", "3").put("list", new JSONArray());
		}
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject j : open()) {
			try {
				double d = km(x, y, Double.parseDouble(j.optString("x")), Double.parseDouble(j.optString("y")));
				if (d <= 20) {
					hits.add(jobOut(j).put("distance", String.format("%.2f", d)));
				}
			} catch (NumberFormatException e) {
				// no map position
			}
		}
		hits.sort(Comparator.comparingDouble((JSONObject o) -> Double.parseDouble(o.optString("distance"))));
		return new JSONObject().put("error", hits.isEmpty() ? "2" : "0").put("list", new JSONArray(hits));
	}

	/** The num-th open job (1-based, wrapping), of those whose name holds keyword; names and values DES2-encoded. */
	static Object shake(Req r) throws Exception {
		String keyword = r.dec("keyword").trim();
		List<JSONObject> jobs = new ArrayList<JSONObject>();
		for (JSONObject j : open()) {
			if (keyword.isEmpty() || j.optString("name").contains(keyword)) {
				jobs.add(j);
			}
		}
		jobs.sort(Comparator.comparingLong((JSONObject j) -> Store.num(j.optString("id"))));
		JSONArray out = new JSONArray();
		if (!jobs.isEmpty()) {
			JSONObject j = jobs.get((int) ((Math.max(1, Store.num(r.dec("num"))) - 1) % jobs.size()));
			JSONObject com = member(j.optString("uid"));
			out.put(jobOut(j).put("wage", Dicts.name("com", j.optString("salary")))
					.put("address", place(j) + (com == null ? "" : " " + com.optString("address")))
					.put("treatment", Dicts.name("com", j.optString("welfare"))).put("settr", comName(j))
					.put("parttime", Dicts.name("com", j.optString("type"))).put("ldesc", j.optString("description"))
					.put("refreshdate", j.optString("lastupdate")));
		}
		return out;
	}

	// ---- questions (consult)

	static Object questions(Req r) throws Exception {
		JSONObject u = r.user();
		for (String v : r.all("username")) {
			u = u == null ? member(v) : u;
		}
		JSONArray list = new JSONArray();
		if (company(u)) {
			int n = limit(r.p("limit"), 10);
			for (JSONObject c : Store.newest(db().where("consult", "com_id", uid(u)), "datetime")) {
				if (list.length() < n) {
					JSONObject asker = member(c.optString("uid"));
					list.put(new JSONObject().put("id", c.optString("id")).put("job_name", c.optString("job_name"))
							.put("username", asker == null ? "" : asker.optString("name", asker.optString("username")))
							.put("content", c.optString("content")).put("reply", c.optString("reply"))
							.put("datetime", c.optString("datetime")));
				}
			}
		}
		return new JSONObject().put("list", list);
	}

	static Object reply(Req r) throws Exception {
		if (r.p("id").isEmpty() || r.p("content").trim().isEmpty()) {
			return new JSONObject().put("error", 3);
		}
		List<JSONObject> rows = own("consult", r.p("id"), "com_id", uid(r.user()));
		if (rows.isEmpty()) {
			return new JSONObject().put("error", 2);
		}
		rows.get(0).put("reply", r.p("content").trim()).put("reply_time", Store.now());
		return new JSONObject().put("error", 1);
	}

	// ---- applications, favourites, browsing records

	/** The row's job when it still exists, else the row itself (for the names it keeps). */
	static JSONObject jobOf(JSONObject row, String key) {
		JSONObject job = db().get("job", row.optString(key));
		return job == null ? row : job;
	}

	static Object myApplications(Req r) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject a : Store.newest(db().where("userjob", "uid", uid(r.user())), "datetime")) {
			JSONObject job = jobOf(a, "job_id");
			out.put(new JSONObject().put("id", a.optString("id")).put("job_id", a.optString("job_id"))
					.put("job_name", a.optString("job_name")).put("com_name", a.optString("com_name"))
					.put("com_id", a.optString("com_id")).put("datetime", a.optString("datetime"))
					.put("is_browse", a.optString("is_browse", "1"))
					.put("provinceid", Dicts.name("city", job.optString("provinceid")))
					.put("cityid", Dicts.name("city", job.optString("cityid")))
					.put("three_cityid", Dicts.name("city", job.optString("three_cityid")))
					.put("is_reply", a.optString("is_reply", "0")).put("c_unread", a.optString("c_unread", "0")));
		}
		return out;
	}

	static Object deleteApplication(Req r) throws Exception {
		JSONObject u = r.user();
		if (r.p("id").isEmpty() || u == null) {
			return new JSONObject().put("error", 3);
		}
		List<JSONObject> rows = own("userjob", r.p("id"), company(u) ? "com_id" : "uid", uid(u));
		for (JSONObject a : rows) {
			db().delete("userjob", a.optString("id"));
		}
		return new JSONObject().put("error", rows.isEmpty() ? 2 : 1);
	}

	/** A person's row for the company-side lists: name, sex/exp/edu names, intended jobs of the resume. */
	static JSONObject personOut(String uid, JSONObject resume) throws Exception {
		JSONObject m = member(uid);
		m = m == null ? new JSONObject() : m;
		return new JSONObject().put("name", m.optString("name", m.optString("username")))
				.put("sex", Dicts.name("user", m.optString("sex"))).put("exp", Dicts.name("user", m.optString("exp")))
				.put("edu", Dicts.name("user", m.optString("edu")))
				.put("jobname", Dicts.names("job", resume.optString("job_classid")))
				.put("job_classid", Dicts.names("job", resume.optString("job_classid")));
	}

	static Object applications(Req r) throws Exception {
		JSONObject u = r.user();
		if (!company(u)) {
			return new JSONObject().put("error", 2);
		}
		List<JSONObject> rows = Store.page(Store.newest(db().where("userjob", "com_id", uid(u)), "datetime"), pageOf(r, "p"), 10);
		JSONArray list = new JSONArray();
		for (JSONObject a : rows) {
			JSONObject resume = db().get("resume", a.optString("eid"));
			resume = resume == null ? new JSONObject() : resume;
			JSONObject p = personOut(a.optString("uid"), resume);
			list.put(p.put("id", a.optString("id"))
					.put("touid", a.optString("uid")).put("jobid", a.optString("job_id"))
					.put("job_name", a.optString("job_name")).put("datetime", a.optString("datetime"))
					.put("is_browse", a.optString("is_browse", "1")).put("statusbody", a.optString("is_browse", "1"))
					.put("url", a.optString("eid")).put("eid", a.optString("eid"))
					.put("title", p.optString("name")));
		}
		return new JSONObject().put("error", list.length() > 0 ? 1 : 3).put("list", list);
	}

	static Object favourites(Req r) throws Exception {
		List<JSONObject> rows = Store.newest(db().where("fav_job", "uid", uid(r.user())), "datetime");
		JSONArray plist = new JSONArray();
		for (JSONObject f : Store.page(rows, pageOf(r, "p"), limit(r.p("pageSize_app"), 10))) {
			JSONObject job = jobOf(f, "job_id");
			plist.put(new JSONObject().put("id", f.optString("id")).put("job_id", f.optString("job_id"))
					.put("job_name", job.optString("name", f.optString("job_name")))
					.put("com_id", f.optString("com_id")).put("com_name", f.optString("com_name"))
					.put("datetime", f.optString("datetime"))
					.put("provinceid", Dicts.name("city", job.optString("provinceid")))
					.put("cityid", Dicts.name("city", job.optString("cityid")))
					.put("three_cityid", Dicts.name("city", job.optString("three_cityid")))
					.put("state", "1".equals(job.optString("state")) && !expired(job.optString("edate")) ? "1" : "0"));
		}
		return new JSONObject().put("error", rows.isEmpty() ? 1 : 0).put("total", rows.size()).put("plist", plist);
	}

	static Object deleteFavourite(Req r) throws Exception {
		if (r.p("ids").isEmpty()) {
			return new JSONObject().put("error", 3);
		}
		List<JSONObject> rows = own("fav_job", r.p("ids"), "uid", uid(r.user()));
		for (JSONObject f : rows) {
			db().delete("fav_job", f.optString("id"));
		}
		return new JSONObject().put("error", rows.isEmpty() ? 2 : 1);
	}

	/** Hides browsing records from one side (flag); a record hidden from both sides is removed. */
	static Object hide(Req r, String table, String ownerKey, String flag) throws Exception {
		if (r.p("ids").isEmpty()) {
			return new JSONObject().put("error", 3);
		}
		List<JSONObject> rows = own(table, r.p("ids"), ownerKey, uid(r.user()));
		for (JSONObject row : rows) {
			row.put(flag, "1");
			if (row.has("user_del") && row.has("com_del")) {
				db().delete(table, row.optString("id"));
			}
		}
		return new JSONObject().put("error", rows.isEmpty() ? 2 : 1);
	}

	static List<JSONObject> visible(String table, String ownerKey, String owner, String flag) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : db().where(table, ownerKey, owner)) {
			if (!row.has(flag)) {
				out.add(row);
			}
		}
		return Store.newest(out, "datetime");
	}

	static Object viewedJobs(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject l : visible("look_job", "uid", uid(r.user()), "user_del")) {
			JSONObject job = db().get("job", l.optString("jobid"));
			if (job != null) {
				list.put(new JSONObject().put("uid", l.optString("id")).put("id", l.optString("id"))
						.put("jobid", l.optString("jobid")).put("jobname", job.optString("name"))
						.put("comname", comName(job)).put("com_id", job.optString("uid"))
						.put("datetime", l.optString("datetime"))
						.put("r_status", "1".equals(job.optString("state")) && !expired(job.optString("edate")) ? "1" : "0")
						.put("r_type", "1").put("provinceid", Dicts.name("city", job.optString("provinceid")))
						.put("cityid", Dicts.name("city", job.optString("cityid")))
						.put("three_cityid", Dicts.name("city", job.optString("three_cityid")))
						.put("salary", Dicts.name("com", job.optString("salary"))).put("stime", job.optString("sdate")));
			}
		}
		return new JSONObject().put("list", list);
	}

	static Object jobViewers(Req r) throws Exception {
		List<JSONObject> rows = visible("look_job", "com_id", uid(r.user()), "com_del");
		JSONArray out = new JSONArray();
		for (JSONObject l : Store.page(rows, pageOf(r, "p"), limit(r.p("param"), 10))) {
			JSONObject job = db().get("job", l.optString("jobid"));
			out.put(personOut(l.optString("uid"), resumeOf(l.optString("uid"))).put("id", l.optString("id"))
					.put("uid", l.optString("uid")).put("datetime", l.optString("datetime"))
					.put("jobname", job == null ? "" : job.optString("name")));
		}
		return out;
	}

	/** look_resume rows (written when a company views a resume): uid = company, eid = resume, touid = owner. */
	static Object resumeViewers(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject l : visible("look_resume", "touid", uid(r.user()), "user_del")) {
			JSONObject com = member(l.optString("uid"));
			JSONObject resume = db().get("resume", l.optString("eid"));
			list.put(new JSONObject().put("uid", l.optString("id")).put("id", l.optString("id")).put("r_type", "1")
					.put("comname", com == null ? "" : com.optString("name"))
					.put("jobname", resume == null ? "" : resume.optString("name"))
					.put("datetime", l.optString("datetime")).put("jobid", l.optString("uid")));
		}
		return new JSONObject().put("list", list);
	}

	static Object viewedResumes(Req r) throws Exception {
		JSONObject u = r.user();
		if (u == null) {
			return new JSONObject().put("error", 3);
		}
		List<JSONObject> rows = visible("look_resume", "uid", uid(u), "com_del");
		JSONArray list = new JSONArray();
		for (JSONObject l : Store.page(rows, pageOf(r, "p"), 10)) {
			JSONObject resume = db().get("resume", l.optString("eid"));
			resume = resume == null ? new JSONObject() : resume;
			JSONObject p = personOut(l.optString("touid"), resume);
			list.put(p.put("id", l.optString("id")).put("resume_id", l.optString("eid")).put("url", l.optString("eid"))
					.put("uid", l.optString("touid")).put("experience", p.optString("exp"))
					.put("degree", p.optString("edu")).put("edate", l.optString("datetime"))
					.put("datetime", l.optString("datetime")));
		}
		return new JSONObject().put("error", list.length() > 0 ? 1 : 2).put("list", list);
	}

	// ---- the company's own jobs

	static Object inviteJobs(Req r) throws Exception {
		String com = r.p("eid").isEmpty() ? uid(r.user()) : r.p("eid");
		JSONArray list = new JSONArray();
		for (JSONObject j : open()) {
			if (j.optString("uid").equals(com)) {
				list.put(new JSONObject().put("id", j.optString("id")).put("name", j.optString("name")));
			}
		}
		return new JSONObject().put("error", list.length() > 0 ? "1" : "-1").put("job", list);
	}

	/** "list" is the text of an object keyed "0","1",… followed by two spaces (the screen cuts 1 or 2 chars). */
	static Object ownJobs(Req r) throws Exception {
		List<JSONObject> rows = Store.newest(db().where("job", "uid", uid(r.user())), "lastupdate");
		JSONObject list = new JSONObject();
		int i = 0;
		for (JSONObject j : Store.page(rows, pageOf(r, "pageNo"), 10)) {
			String state = "1".equals(j.optString("state")) && expired(j.optString("edate")) ? "2" : j.optString("state");
			list.put(String.valueOf(i++), new JSONObject().put("id", j.optString("id")).put("jobname", j.optString("name"))
					.put("state", state).put("startdate", j.optString("sdate")).put("enddate", j.optString("edate"))
					.put("jobhits", j.optString("jobhits", "0")).put("lastupdate", j.optString("lastupdate"))
					.put("userid_job", String.valueOf(db().where("userjob", "job_id", j.optString("id")).size())));
		}
		return new JSONObject().put("list", list.toString() + "  ");
	}

	static Object deleteJobs(Req r) throws Exception {
		if (r.p("ids").isEmpty()) {
			return new JSONObject().put("error", 3);
		}
		List<JSONObject> rows = own("job", r.p("ids"), "uid", uid(r.user()));
		for (JSONObject j : rows) {
			db().delete("job", j.optString("id"));
		}
		return new JSONObject().put("error", rows.isEmpty() ? 2 : 1);
	}

	static Object jobForEdit(Req r) throws Exception {
		List<JSONObject> rows = own("job", r.p("id"), "uid", uid(r.user()));
		if (rows.isEmpty()) {
			return new JSONArray().put(new JSONObject()).put(error(r.p("id").isEmpty() ? "3" : "2"));
		}
		JSONObject j = rows.get(0);
		JSONObject o = new JSONObject().put("id", j.optString("id")).put("jobname", j.optString("name"))
				.put("elite", j.optString("job1")).put("top", j.optString("job1_son"))
				.put("job_post", j.optString("job_post")).put("sdate", j.optString("sdate"))
				.put("edate", j.optString("edate"));
		for (String k : JOB_FIELDS) {
			if (!k.equals("name")) {
				o.put(k, j.optString(k));
			}
		}
		return new JSONArray().put(o).put(error("0"));
	}

	static JSONObject error(String code) throws Exception {
		return new JSONObject().put("error", new JSONArray().put(new JSONObject().put("error", code)));
	}

	/** Sets job1 / job1_son / job_post from one category id (any level) of the job dictionary. */
	static void category(JSONObject job, String id) throws Exception {
		List<String> chain = new ArrayList<String>();
		for (JSONObject row = Dicts.row("job", id); row != null && chain.size() < 3; row = Dicts.row("job", row.optString("keyid"))) {
			chain.add(0, row.optString("id"));
		}
		List<String> levels = Arrays.asList("job1", "job1_son", "job_post");
		for (int i = 0; i < levels.size(); i++) {
			job.put(levels.get(i), i < chain.size() ? chain.get(i) : "");
		}
	}

	/**
	 * job_add (new job; answers "error": 3 incomplete, 5 published, 6 failed) and job_edit (answers "result":
	 * "1" saved, "0" failed; an empty or "null" id creates). The category may come as an id or a name in job_post,
	 * job1_son, job_num or job1; ids are looked up by name when a name is sent.
	 */
	static Object save(Req r, boolean edit) throws Exception {
		String id = r.p("id").equals("null") ? "" : r.p("id");
		JSONObject u = r.user();
		JSONObject job = null;
		if (edit && !id.isEmpty()) {
			List<JSONObject> rows = own("job", id, "uid", uid(u));
			job = rows.isEmpty() ? null : rows.get(0);
			if (job == null) {
				return new JSONObject().put("result", "0");
			}
		}
		if (job == null && (r.p("name").trim().isEmpty() || !company(u))) {
			return edit ? new JSONObject().put("result", "0")
					: new JSONObject().put("error", String.valueOf(company(u) ? 3 : 6));
		}
		boolean create = job == null;
		if (create) {
			job = new JSONObject().put("uid", uid(u)).put("state", "1").put("jobhits", "0").put("commend", "0")
					.put("x", "").put("y", "");
			for (String k : JOB_FIELDS) {
				job.put(k, "");
			}
			category(job, "");
			job.put("three_cityid", "");
		}
		for (String k : JOB_FIELDS) {
			if (r.has(k)) {
				job.put(k, k.equals("name") || k.equals("description") ? r.p(k).trim() : r.p(k));
			}
		}
		String three = r.has("three_id") ? r.p("three_id") : r.p("three_cityid");
		if (!three.isEmpty() || create) {
			job.put("three_cityid", three);
		}
		for (String k : new String[] { "job_post", "job1_son", "job_num", "job1" }) {
			String cat = Dicts.idOf("job", r.p(k).trim());
			if (!cat.isEmpty()) {
				category(job, cat);
				break;
			}
		}
		String sdate = ts(r.p("sdate"));
		String edate = ts(r.p("edate"));
		if (!sdate.isEmpty() || create) {
			job.put("sdate", sdate.isEmpty() ? Store.now() : sdate);
		}
		if (!edate.isEmpty() || create) {
			job.put("edate", edate.isEmpty() ? String.valueOf(Store.num(job.optString("sdate")) + 30 * 86400) : edate);
		}
		job.put("com_name", u.optString("name")).put("lastupdate", Store.now());
		if (create) {
			db().insert("job", job);
		}
		return edit ? new JSONObject().put("result", "1") : new JSONObject().put("error", "5");
	}
}
