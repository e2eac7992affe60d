// Stand-in server: Resumes requests — the person's resumes, their sections (work, education, training,
// skills, projects, other), the viewer-side detail and preview, downloads and the talent search.
package stubserver;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

class Resumes {

	/** Most resumes one person may keep. */
	static final int MAX_RESUMES = 5;

	static final String[] SECTIONS = { "work", "edu", "training", "skill", "project", "other" };

	static void register() {
		StubServer.route("/resume_list/", Resumes::list);
		StubServer.route("/refresh_resume/", Resumes::refresh);
		StubServer.route("/default_resume/", Resumes::makeDefault);
		StubServer.route("/del_resume/", Resumes::delete);
		StubServer.route("resume/content/", Resumes::content);
		StubServer.route("resume/down/", Resumes::down);
		StubServer.route("com/resumeinfo/", Resumes::preview);
		StubServer.route("/get_expect/", Resumes::getExpect);
		StubServer.route("/save_expect/", Resumes::saveExpect);
		StubServer.route("resume/master/get_work", r -> sectionList(r, "work", "work_list", true));
		StubServer.route("/savework/", r -> save(r, "work", "name", "title", "content"));
		StubServer.route("/eduexp/", r -> sectionList(r, "edu", "edu", false));
		StubServer.route("/saveedu/", r -> save(r, "edu", "name", "specialty", "title", "education"));
		StubServer.route("/resume_add/train", r -> sectionList(r, "training", "training", true));
		StubServer.route("/savetraining/", r -> save(r, "training", "name", "title", "content"));
		StubServer.route("/skillinfo/", Resumes::skills);
		StubServer.route("/saveskill/", r -> save(r, "skill", "name", "longtime"));
		StubServer.route("/getproject/", Resumes::projects);
		StubServer.route("/saveproject/", r -> save(r, "project", "name", "title", "content"));
		StubServer.route("/get_resume/", r -> sectionList(r, "other", "list", true));
		StubServer.route("/saveother/", r -> save(r, "other", "name", "content"));
		StubServer.route("resume/search/", Resumes::search);
	}

	// ---- helpers shared with Company -------------------------------------------------------------

	static Store db() {
		return StubServer.store;
	}

	static String s(JSONObject row, String key) {
		return row == null ? "" : row.optString(key, "");
	}

	static boolean empty(String v) {
		return v == null || v.isEmpty() || v.equals("null");
	}

	static JSONObject error(Object code) throws Exception {
		return new JSONObject().put("error", code);
	}

	/** A value the app sent either as an id or as its display name (below the entry `variable`), as an id. */
	static String dictId(String family, String variable, String value) {
		if (empty(value) || value.matches("[0-9,]+")) {
			return empty(value) ? "" : value;
		}
		JSONArray rows = db().dict.optJSONArray(family);
		String parent = null;
		for (int i = 0; variable != null && rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && variable.equals(row.optString("variable"))) {
				parent = row.optString("id");
			}
		}
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row != null && value.equals(row.optString("name"))
					&& (parent == null || parent.equals(row.optString("keyid")))) {
				return row.optString("id");
			}
		}
		return value;
	}

	static final Pattern DATE_TO_STRING = Pattern
			.compile("^[A-Za-z]{3} ([A-Za-z]{3}) (\\d{1,2}) (\\d{1,2}):(\\d{2}):(\\d{2}) .*?(\\d{4})$");
	static final Pattern YMD = Pattern
			.compile("^(\\d{4})\\s*[-/.年]\\s*(\\d{1,2})\\s*[-/.月]\\s*(\\d{1,2})\\s*日?(?:\\s+(\\d{1,2})[:：](\\d{2})(?:[:：](\\d{2}))?)?.*$");
	static final List<String> MONTHS = Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
			"Sep", "Oct", "Nov", "Dec");

	/** Unix seconds of a date the app sent as text ("yyyy-MM-dd [HH:mm]", Date.toString(), seconds), or -1. */
	static long parseDate(String text) {
		if (empty(text)) {
			return -1;
		}
		text = text.trim();
		try {
			if (text.matches("\\d{9,11}")) {
				return Long.parseLong(text);
			}
			Matcher m = YMD.matcher(text);
			if (m.matches()) {
				LocalDateTime t = LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)),
						Integer.parseInt(m.group(3))).atStartOfDay();
				if (m.group(4) != null) {
					t = t.withHour(Integer.parseInt(m.group(4))).withMinute(Integer.parseInt(m.group(5)));
				}
				return t.atZone(ZoneId.systemDefault()).toEpochSecond();
			}
			m = DATE_TO_STRING.matcher(text);
			if (m.matches() && MONTHS.contains(m.group(1))) {
				return LocalDate.of(Integer.parseInt(m.group(6)), MONTHS.indexOf(m.group(1)) + 1,
						Integer.parseInt(m.group(2))).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
			}
		} catch (Exception e) {
			return -1;
		}
		return -1;
	}

	/** Years since a "yyyy-MM-dd" birthday; 0 when unknown. */
	static int age(String birthday) {
		long born = parseDate(birthday);
		if (born < 0) {
			return 0;
		}
		LocalDate b = java.time.Instant.ofEpochSecond(born).atZone(ZoneId.systemDefault()).toLocalDate();
		int years = LocalDate.now().getYear() - b.getYear();
		if (LocalDate.now().getDayOfYear() < b.getDayOfYear()) {
			years--;
		}
		return Math.max(0, years);
	}

	static JSONObject member(String uid) {
		return db().get("member", uid);
	}

	static boolean isCompany(JSONObject user) {
		return user != null && "2".equals(s(user, "usertype"));
	}

	static List<JSONObject> resumesOf(String uid) {
		return db().where("resume", "uid", uid);
	}

	static JSONObject defaultResume(String uid) {
		List<JSONObject> rows = resumesOf(uid);
		for (JSONObject row : rows) {
			if ("1".equals(s(row, "def_job"))) {
				return row;
			}
		}
		return rows.isEmpty() ? null : Store.newest(rows, "lastupdate").get(0);
	}

	/** The resume with id when user owns it, else null. */
	static JSONObject ownResume(JSONObject user, String id) {
		JSONObject row = empty(id) ? null : db().get("resume", id);
		return row != null && user != null && s(row, "uid").equals(s(user, "id")) ? row : null;
	}

	/** Remembers the resume the app works on last (some screens don't send its id). */
	static void touch(JSONObject resume) throws Exception {
		resume.put("touched", String.valueOf(System.nanoTime()));
	}

	static JSONObject lastTouched(List<JSONObject> rows) {
		List<JSONObject> sorted = Store.newest(rows, "touched");
		return sorted.isEmpty() || s(sorted.get(0), "touched").isEmpty() ? null : sorted.get(0);
	}

	static String numresume(String uid) {
		return String.valueOf(resumesOf(uid).size());
	}

	/** Deletes a resume and its sections; another resume of the owner becomes the default. */
	static void deleteResume(JSONObject resume) {
		String id = s(resume, "id");
		db().delete("resume", id);
		for (String section : SECTIONS) {
			db().table("resume_" + section).removeIf(row -> id.equals(s(row, "eid")));
		}
		List<JSONObject> rest = resumesOf(s(resume, "uid"));
		if ("1".equals(s(resume, "def_job")) && !rest.isEmpty()) {
			try {
				Store.newest(rest, "lastupdate").get(0).put("def_job", "1");
			} catch (Exception e) {
				// not reached: the key is a plain string
			}
		}
	}

	// ---- the person's own resumes -------------------------------------------------------

	static Object list(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null) {
			return error("2");
		}
		JSONArray list = new JSONArray();
		for (JSONObject row : resumesOf(s(user, "id"))) {
			boolean def = "1".equals(s(row, "def_job"));
			list.put(new JSONObject().put("id", s(row, "id")).put("photo", s(user, "photo"))
					.put("ename", s(user, "name")).put("name", s(row, "name")).put("sex", s(user, "sex"))
					.put("sex_cn", Dicts.name("user", s(user, "sex"))).put("def_job", def ? "1" : "0")
					.put("def_job_cn", def ? "默认" : "非默认").put("status", "1").put("hide", "0")
					.put("mtel", empty(s(user, "telphone")) ? s(user, "moblie") : s(user, "telphone"))
					.put("age", String.valueOf(age(s(user, "birthday")))).put("workyear", s(user, "exp"))
					.put("education", s(user, "edu")).put("education_cn", Dicts.name("user", s(user, "edu")))
					.put("honesty", "0").put("hits", empty(s(row, "hits")) ? "0" : s(row, "hits"))
					.put("doc", empty(s(row, "doc")) ? "0" : "1").put("docurl", "")
					.put("refreshtime", s(row, "lastupdate")).put("lastupdate", s(row, "lastupdate")));
		}
		return new JSONObject().put("list", list);
	}

	static Object refresh(Req r) throws Exception {
		if (!r.has("id")) {
			return error(3);
		}
		JSONObject resume = ownResume(r.user(), r.p("id"));
		if (resume == null) {
			return error(2);
		}
		resume.put("lastupdate", Store.now());
		touch(resume);
		return error(1);
	}

	static Object makeDefault(Req r) throws Exception {
		if (!r.has("id")) {
			return error(3);
		}
		JSONObject resume = ownResume(r.user(), r.p("id"));
		if (resume == null) {
			return error(2);
		}
		for (JSONObject row : resumesOf(s(resume, "uid"))) {
			row.put("def_job", row == resume ? "1" : "0");
		}
		touch(resume);
		return error(1);
	}

	/** ?c=del_resume with no table (the whole resume) and with a table (one item of a section). */
	static Object delete(Req r) throws Exception {
		String table = r.p("table");
		if (!r.has("id") || (!table.isEmpty() && !Arrays.asList(SECTIONS).contains(table))) {
			return error("3");
		}
		JSONObject user = r.user();
		if (table.isEmpty()) {
			JSONObject resume = ownResume(user, r.p("id"));
			if (resume == null) {
				return error("2");
			}
			deleteResume(resume);
			return error("1");
		}
		JSONObject row = db().get("resume_" + table, r.p("id"));
		if (row == null || user == null || !s(row, "uid").equals(s(user, "id"))) {
			return error("2");
		}
		db().delete("resume_" + table, r.p("id"));
		JSONObject resume = db().get("resume", s(row, "eid"));
		if (resume != null) {
			resume.put("lastupdate", Store.now());
		}
		return error("1");
	}

	// ---- a resume seen by others ----------------------------------------------------------

	/** Records that a company looked at a resume (look_resume {uid = company, eid, touid = owner}, read by Jobs) and counts the view. */
	static void viewed(JSONObject viewer, JSONObject resume) throws Exception {
		if (viewer != null && s(viewer, "id").equals(s(resume, "uid"))) {
			return;
		}
		resume.put("hits", String.valueOf(Store.num(s(resume, "hits")) + 1));
		if (!isCompany(viewer)) {
			return;
		}
		for (JSONObject row : db().where("userjob", "com_id", s(viewer, "id"))) {
			if (s(row, "uid").equals(s(resume, "uid")) && "1".equals(s(row, "is_browse"))) {
				row.put("is_browse", "2");
			}
		}
		for (JSONObject row : db().where("look_resume", "uid", s(viewer, "id"))) {
			if (s(row, "eid").equals(s(resume, "id"))) {
				row.put("datetime", Store.now());
				row.remove("user_del");
				row.remove("com_del");
				return;
			}
		}
		db().insert("look_resume", new JSONObject().put("uid", s(viewer, "id")).put("eid", s(resume, "id"))
				.put("touid", s(resume, "uid")).put("datetime", Store.now()));
	}

	static boolean invited(JSONObject company, JSONObject resume) {
		for (JSONObject row : db().where("invite", "fid", s(company, "id"))) {
			if (s(row, "uid").equals(s(resume, "uid"))) {
				return true;
			}
		}
		return false;
	}

	static boolean pooled(JSONObject company, JSONObject resume) {
		for (JSONObject row : db().where("talent_pool", "cuid", s(company, "id"))) {
			if (s(row, "eid").equals(s(resume, "id"))) {
				return true;
			}
		}
		return false;
	}

	/** A company sees the contacts of a resume it downloaded or of a person who applied to it. */
	static boolean downloaded(JSONObject company, JSONObject resume) {
		for (JSONObject row : db().where("down_resume", "comid", s(company, "id"))) {
			if (s(row, "eid").equals(s(resume, "id"))) {
				return true;
			}
		}
		for (JSONObject row : db().where("userjob", "com_id", s(company, "id"))) {
			if (s(row, "uid").equals(s(resume, "uid"))) {
				return true;
			}
		}
		return false;
	}

	static List<JSONObject> items(String section, JSONObject resume) {
		List<JSONObject> rows = db().where("resume_" + section, "eid", s(resume, "id"));
		rows.sort(Comparator.comparingLong((JSONObject o) -> Store.num(s(o, "sdate"))));
		return rows;
	}

	static Object content(Req r) throws Exception {
		String id = r.p("id");
		if (empty(id)) {
			return error(3);
		}
		JSONObject viewer = r.user();
		JSONObject resume = db().get("resume", id);
		JSONObject seen = db().get("look_job", id);
		if (resume == null && seen != null && s(seen, "com_id").equals(s(viewer, "id"))) {
			// ComBeBroList opens this screen with the id of a "viewed your job" record: the viewer's resume
			resume = defaultResume(s(seen, "uid"));
		}
		JSONObject owner = resume == null ? null : member(s(resume, "uid"));
		if (owner == null) {
			return error(2);
		}
		viewed(viewer, resume);
		JSONObject info = new JSONObject();
		JSONObject base = new JSONObject().put("resume_photo", s(owner, "photo")).put("name", s(owner, "name"))
				.put("sex", s(owner, "sex")).put("age", String.valueOf(age(s(owner, "birthday"))))
				.put("exp", s(owner, "exp")).put("edu", s(owner, "edu")).put("height", s(owner, "height"))
				.put("weight", s(owner, "weight")).put("marriage", s(owner, "marriage"))
				.put("nationality", s(owner, "nationality")).put("living", s(owner, "living"))
				.put("lastupdate", s(resume, "lastupdate")).put("telphone", contactPhone(owner))
				.put("email", s(owner, "email")).put("address", s(owner, "address"))
				.put("idcard", s(owner, "idcard")).put("idcard_status", empty(s(owner, "idcard_status")) ? "0"
						: s(owner, "idcard_status"))
				.put("description", s(resume, "description")).put("id", s(resume, "id"))
				.put("uid", s(resume, "uid")).put("doc", empty(s(resume, "doc")) ? "0" : "1");
		for (String key : new String[] { "job_classid", "salary", "type", "report", "provinceid", "cityid",
				"three_cityid", "hy", "jobstatus" }) {
			base.put(key, s(resume, key));
		}
		info.put("resume", base);
		JSONArray work = new JSONArray();
		for (JSONObject w : items("work", resume)) {
			work.put(item(w).put("starttime", s(w, "sdate")).put("endtime", s(w, "edate"))
					.put("companyname", s(w, "name")).put("hy", "").put("department", "").put("job", s(w, "title"))
					.put("cityid", "").put("report", "").put("description", s(w, "content")));
		}
		JSONArray edu = new JSONArray();
		for (JSONObject e : items("edu", resume)) {
			edu.put(item(e).put("starttime", s(e, "sdate")).put("endtime", s(e, "edate"))
					.put("edu", s(e, "education")).put("description", s(e, "title")));
		}
		JSONArray project = new JSONArray();
		for (JSONObject p : items("project", resume)) {
			project.put(item(p).put("starttime", s(p, "sdate")).put("endtime", s(p, "edate"))
					.put("projectname", s(p, "name")).put("responsibility", s(p, "title"))
					.put("description", s(p, "content")));
		}
		JSONArray skill = new JSONArray();
		for (JSONObject k : items("skill", resume)) {
			skill.put(item(k).put("starttime", "").put("endtime", "").put("type", "").put("title", s(k, "name"))
					.put("year", s(k, "longtime")).put("month", "").put("description", "").put("pic", ""));
		}
		JSONArray train = new JSONArray();
		for (JSONObject t : items("training", resume)) {
			train.put(item(t).put("starttime", s(t, "sdate")).put("endtime", s(t, "edate"))
					.put("description", s(t, "content")));
		}
		JSONArray other = new JSONArray();
		for (JSONObject o : items("other", resume)) {
			other.put(item(o).put("starttime", "").put("endtime", "").put("title", s(o, "name"))
					.put("description", s(o, "content")));
		}
		info.put("workexp", work).put("eduexp", edu).put("projectexp", project).put("skill", skill)
				.put("trainexp", train).put("other", other).put("resumedoc", s(resume, "doc"));
		boolean own = viewer != null && s(viewer, "id").equals(s(resume, "uid"));
		info.put("link", own || (isCompany(viewer) && downloaded(viewer, resume)) ? 1 : 2)
				.put("yqms", isCompany(viewer) && invited(viewer, resume) ? 1 : 0)
				.put("fav", isCompany(viewer) && pooled(viewer, resume) ? 1 : 0);
		return new JSONObject().put("error", 1).put("info", info);
	}

	/** A section row as stored (also under the app's list names) with its order. */
	static JSONObject item(JSONObject row) throws Exception {
		JSONObject out = new JSONObject(row.toString());
		out.remove("eid");
		return out.put("order_id", s(row, "id"));
	}

	static String contactPhone(JSONObject person) {
		return empty(s(person, "telphone")) ? s(person, "moblie") : s(person, "telphone");
	}

	static Object down(Req r) throws Exception {
		JSONObject company = r.user();
		JSONObject resume = empty(r.p("eid")) ? null : db().get("resume", r.p("eid"));
		if (resume == null || !isCompany(company)) {
			return error(3);
		}
		if (!downloaded(company, resume)) {
			db().insert("down_resume", new JSONObject().put("eid", s(resume, "id")).put("uid", s(resume, "uid"))
					.put("comid", s(company, "id")).put("downtime", Store.now()));
		}
		return error(1);
	}

	static Object preview(Req r) throws Exception {
		JSONObject viewer = r.user();
		List<String> uids = r.all("uid");
		JSONObject resume = null;
		if (r.has("resumeid")) {
			resume = db().get("resume", r.p("resumeid"));
		} else if (uids.size() > 1 && !empty(uids.get(1))) {
			resume = defaultResume(uids.get(1));
		} else if (viewer != null) {
			resume = defaultResume(s(viewer, "id"));
		} else {
			return error(3);
		}
		JSONObject owner = resume == null ? null : member(s(resume, "uid"));
		if (owner == null) {
			return error(2);
		}
		viewed(viewer, resume);
		JSONObject info = new JSONObject().put("doc", empty(s(resume, "doc")) ? "0" : s(resume, "doc"))
				.put("uid", s(resume, "uid")).put("id", s(resume, "id")).put("name", s(owner, "name"))
				.put("sex", s(owner, "sex")).put("age", age(s(owner, "birthday"))).put("exp", s(owner, "exp"))
				.put("height", s(owner, "height")).put("weight", s(owner, "weight"))
				.put("marriage", s(owner, "marriage")).put("nationality", s(owner, "nationality"))
				.put("living", s(owner, "living")).put("lastupdate", s(resume, "lastupdate"))
				.put("intro", s(resume, "description")).put("resume_photo", s(owner, "photo"))
				.put("idcard_status", empty(s(owner, "idcard_status")) ? "0" : s(owner, "idcard_status"))
				.put("description", s(resume, "description")).put("telphone", contactPhone(owner))
				.put("email", s(owner, "email")).put("address", s(owner, "address")).put("idcard", s(owner, "idcard"))
				.put("yqms", isCompany(viewer) && invited(viewer, resume) ? 1 : 2)
				.put("issave", isCompany(viewer) && pooled(viewer, resume) ? 1 : 0);
		for (String key : new String[] { "provinceid", "cityid", "three_cityid", "jobstatus", "report", "salary",
				"type", "hy", "job_classid" }) {
			info.put(key, s(resume, key));
		}
		JSONArray work = new JSONArray();
		for (JSONObject w : items("work", resume)) {
			work.put(period(w).put("title", s(w, "title")).put("contents", s(w, "content"))
					.put("corpname", s(w, "name")).put("corpclass", "").put("jobtitle", s(w, "title")));
		}
		JSONArray project = new JSONArray();
		for (JSONObject p : items("project", resume)) {
			project.put(period(p).put("projectname", s(p, "name")).put("projectremark", s(p, "title"))
					.put("projectcontent", s(p, "content")));
		}
		JSONArray edu = new JSONArray();
		for (JSONObject e : items("edu", resume)) {
			edu.put(period(e).put("school", s(e, "name")).put("major", s(e, "specialty"))
					.put("education", s(e, "education")));
		}
		JSONArray skill = new JSONArray();
		for (JSONObject k : items("skill", resume)) {
			skill.put(new JSONObject().put("id", (int) Store.num(s(k, "id"))).put("name", s(k, "name"))
					.put("level", s(k, "longtime")));
		}
		JSONArray train = new JSONArray();
		for (JSONObject t : items("training", resume)) {
			train.put(period(t).put("train_name", s(t, "title")).put("cert", "").put("contents", s(t, "content"))
					.put("traincontent", s(t, "content")).put("trainorg", s(t, "name")));
		}
		JSONArray other = new JSONArray();
		for (JSONObject o : items("other", resume)) {
			other.put(new JSONObject().put("id", (int) Store.num(s(o, "id"))).put("name", s(o, "name"))
					.put("value", s(o, "content")));
		}
		// "edu" is read both as the person's education (getString) and as this list (getJSONArray): the list wins
		info.put("work", work).put("project", project).put("edu", edu).put("skill", skill).put("train", train)
				.put("other", other);
		return new JSONObject().put("error", 1).put("info", info);
	}

	/** startyear/startmonth/endyear/endmonth of a dated section row, and its id as a number. */
	static JSONObject period(JSONObject row) throws Exception {
		JSONObject out = new JSONObject().put("id", (int) Store.num(s(row, "id")));
		String[][] parts = { { "sdate", "start" }, { "edate", "end" } };
		for (String[] part : parts) {
			long t = Store.num(s(row, part[0]));
			LocalDate d = java.time.Instant.ofEpochSecond(t).atZone(ZoneId.systemDefault()).toLocalDate();
			out.put(part[1] + "year", t > 0 ? String.valueOf(d.getYear()) : "")
					.put(part[1] + "month", t > 0 ? String.valueOf(d.getMonthValue()) : "");
		}
		return out;
	}

	// ---- job intention (and creating a resume) -------------------------------------------

	static final String[] EXPECT = { "provinceid", "cityid", "three_cityid", "report", "type", "salary",
			"job_classid", "hy", "jobstatus" };

	static Object getExpect(Req r) throws Exception {
		JSONObject resume = ownResume(r.user(), r.p("id"));
		if (resume == null) {
			return error("2");
		}
		touch(resume);
		JSONObject out = error("1").put("id", s(resume, "id")).put("name", s(resume, "name"));
		for (String key : EXPECT) {
			out.put(key, s(resume, key));
		}
		return out;
	}

	static Object saveExpect(Req r) throws Exception {
		JSONObject user = r.user();
		if (user == null || isCompany(user)) {
			return error("2");
		}
		String uid = s(user, "id");
		String hy = "";
		for (String v : r.all("hy")) {
			if (hy.isEmpty() && !empty(v)) {
				hy = v;
			}
		}
		if (empty(r.p("name")) || empty(r.p("job_classid"))) {
			return error("3");
		}
		JSONObject resume;
		if (r.has("id")) {
			resume = ownResume(user, r.p("id"));
			if (resume == null) {
				return error("2");
			}
		} else {
			if (resumesOf(uid).size() >= MAX_RESUMES) {
				return error("4");
			}
			resume = db().insert("resume", new JSONObject().put("uid", uid)
					.put("def_job", defaultResume(uid) == null ? "1" : "0").put("hits", "0").put("doc", "")
					.put("description", "").put("provinceid", "").put("cityid", "").put("three_cityid", ""));
		}
		resume.put("name", r.p("name")).put("hy", dictId("industry", null, hy))
				.put("job_classid", r.p("job_classid")).put("salary", dictId("user", "user_salary", r.p("salary")))
				.put("type", dictId("user", "user_type", r.p("type")))
				.put("jobstatus", dictId("user", "user_jobstatus", r.p("jobstatus")))
				.put("report", dictId("user", "user_report", r.p("report"))).put("lastupdate", Store.now());
		String city = dictId("city", null, r.p("city"));
		if (!empty(city)) {
			resume.put("provinceid", city).put("cityid", dictId("city", null, r.p("cityid")))
					.put("three_cityid", dictId("city", null, r.p("three_cityid")));
		}
		touch(resume);
		return error("1").put("numresume", numresume(uid)).put("id", s(resume, "id"));
	}

	// ---- sections --------------------------------------------------------------------------

	/** The resume a section request is about: its eid, else the one the caller worked on last / the default. */
	static JSONObject sectionResume(Req r, JSONObject user) throws Exception {
		if (r.has("eid")) {
			JSONObject resume = db().get("resume", r.p("eid"));
			if (resume != null && (user == null || s(resume, "uid").equals(s(user, "id")))) {
				touch(resume);
				return resume;
			}
			return null;
		}
		if (user == null) {
			return null;
		}
		JSONObject last = lastTouched(resumesOf(s(user, "id")));
		return last != null ? last : defaultResume(s(user, "id"));
	}

	static JSONArray rows(String section, JSONObject resume) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject row : items(section, resume)) {
			JSONObject o = new JSONObject(row.toString());
			o.remove("eid");
			o.remove("ctime");
			out.put(o);
		}
		return out;
	}

	static Object sectionList(Req r, String section, String key, boolean needEid) throws Exception {
		if (needEid && !r.has("eid")) {
			return error("3");
		}
		JSONObject resume = sectionResume(r, r.user());
		if (resume == null) {
			return error("2");
		}
		return error("1").put(key, rows(section, resume));
	}

	/** Only the eid (an unset preference, so usually empty) — then the resume worked on last. */
	static Object skills(Req r) throws Exception {
		JSONObject resume = r.has("eid") ? db().get("resume", r.p("eid")) : lastTouched(db().table("resume"));
		return resume == null ? new JSONArray() : rows("skill", resume);
	}

	static Object projects(Req r) throws Exception {
		JSONObject resume = r.has("eid") ? db().get("resume", r.p("eid")) : null;
		if (resume == null) {
			return null;
		}
		touch(resume);
		JSONArray out = rows("project", resume);
		for (int i = 0; i < out.length(); i++) {
			out.getJSONObject(i).put("sys", "0");
		}
		return out;
	}

	static final List<String> DATED = Arrays.asList("work", "edu", "training", "project");

	/** Insert (no id) or update (id) one item of a section of the caller's resume. */
	static Object save(Req r, String section, String... fields) throws Exception {
		JSONObject user = r.user();
		JSONObject resume = ownResume(user, r.p("eid"));
		if (resume == null || empty(r.p("name"))) {
			return error("2");
		}
		JSONObject row;
		if (r.has("id")) {
			row = db().get("resume_" + section, r.p("id"));
			if (row == null || !s(row, "eid").equals(s(resume, "id"))) {
				return error("2");
			}
		} else {
			row = new JSONObject().put("eid", s(resume, "id")).put("uid", s(user, "id"));
		}
		if (DATED.contains(section)) {
			long sdate = parseDate(r.p("sdate"));
			long edate = parseDate(r.p("edate"));
			if (sdate < 0 || edate < 0) {
				return error("2");
			}
			row.put("sdate", String.valueOf(sdate)).put("edate", String.valueOf(edate));
		}
		for (String field : fields) {
			if (!(field.equals("education") && empty(r.p(field)) && row.has(field))) {
				row.put(field, r.p(field));
			}
		}
		if (!row.has("id")) {
			db().insert("resume_" + section, row);
		}
		resume.put("lastupdate", Store.now());
		touch(resume);
		return error("1").put("numresume", numresume(s(user, "id")));
	}

	// ---- talent search (MyApplication.getResumeFlag) ----------------------------------------------

	static boolean filter(Req r, String name, String value) {
		String want = r.p(name);
		return empty(want) || want.equals("0") || want.equals(value);
	}

	static Object search(Req r) throws Exception {
		String keyword = r.p("keyword").trim();
		List<String> tids = new ArrayList<String>();
		for (String t : r.p("tid").split(",")) {
			if (!t.trim().isEmpty()) {
				tids.add(t.trim());
			}
		}
		long min = Store.num(r.p("min_salary"));
		long max = Store.num(r.p("max_salary"));
		List<JSONObject> hits = new ArrayList<JSONObject>();
		for (JSONObject resume : Store.newest(db().table("resume"), "lastupdate")) {
			JSONObject owner = member(s(resume, "uid"));
			if (owner == null || !"1".equals(s(resume, "def_job"))) {
				continue;
			}
			if (!keyword.isEmpty() && !s(owner, "name").contains(keyword) && !s(resume, "name").contains(keyword)
					&& !Dicts.names("job", s(resume, "job_classid")).contains(keyword)) {
				continue;
			}
			if (!filter(r, "pic1", s(resume, "provinceid")) || !filter(r, "pic2", s(resume, "cityid"))
					|| !filter(r, "pic3", s(resume, "three_cityid")) || !filter(r, "exp", s(owner, "exp"))
					|| !filter(r, "edu", s(owner, "edu")) || !filter(r, "sex", s(owner, "sex"))
					|| !filter(r, "type", s(resume, "type")) || !filter(r, "salary", s(resume, "salary"))
					|| !filter(r, "hy", s(resume, "hy"))) {
				continue;
			}
			long salary = Store.num(s(resume, "salary"));
			if ((min > 0 && salary < min) || (max > 0 && salary > max)) {
				continue;
			}
			if (!tids.isEmpty()) {
				boolean any = false;
				for (String t : s(resume, "job_classid").split(",")) {
					any |= tids.contains(t.trim());
				}
				if (!any) {
					continue;
				}
			}
			hits.add(resume);
		}
		int limit = (int) Store.num(r.has("prarm") ? r.p("prarm") : r.p("limit"));
		JSONArray list = new JSONArray();
		for (JSONObject resume : Store.page(hits, r.page(), limit > 0 ? limit : 10)) {
			JSONObject owner = member(s(resume, "uid"));
			String photo = s(owner, "photo");
			list.put(new JSONObject().put("id", s(resume, "id")).put("uid", s(resume, "uid"))
					.put("photo", photo.isEmpty() || photo.startsWith("/") ? photo : "/" + photo)
					.put("name", s(owner, "name")).put("sex", s(owner, "sex"))
					.put("age", String.valueOf(age(s(owner, "birthday")))).put("provinceid", s(resume, "provinceid"))
					.put("cityid", s(resume, "cityid")).put("exp", s(owner, "exp"))
					.put("job_classid", s(resume, "job_classid")).put("lastupdate", s(resume, "lastupdate")));
		}
		return new JSONObject().put("error", "0").put("list", list);
	}
}
