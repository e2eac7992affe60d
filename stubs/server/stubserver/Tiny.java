// Stand-in server: Tiny requests — tiny resumes (m=tiny, 普工简历) and tiny recruitment posts (m=once, 微招聘),
// published without an account and each guarded by its own password. Tables: tiny_resume {name, sex, exp, job,
// mobile, production, password, time (unix s, bumped by a refresh), hits, state}; once_job {title, companyname,
// require, phone, linkman, edate (unix s), password, ctime, lastupdate (bumped by a refresh), hits, state}.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Tiny {

	static void register() {
		StubServer.route("wjjoblist/jobs/", Tiny::resumeList);
		StubServer.route("tiny/index/", Tiny::resumeIndex);
		StubServer.route("tiny/get/", Tiny::resumeGet);
		StubServer.route("tiny/add/", Tiny::resumeAdd);
		StubServer.route("tiny/edit/", Tiny::resumeEdit);
		StubServer.route("tiny/pass/", r -> guarded(r, "tiny_resume", row -> 1));
		StubServer.route("tiny/del/", r -> guarded(r, "tiny_resume", row -> {
			db().delete("tiny_resume", row.optString("id"));
			return 1;
		}));
		StubServer.route("user/cleanresume/", r -> guarded(r, "tiny_resume", row -> {
			row.put("time", Store.now());
			return 1;
		}));
		StubServer.route("once/list/", Tiny::postList);
		StubServer.route("once/UserMicroTitle/", Tiny::postSearch);
		StubServer.route("once/detail/", Tiny::postDetail);
		StubServer.route("once/info/", Tiny::postInfo);
		StubServer.route("once/add/", Tiny::postAdd);
		StubServer.route("once/edit/", Tiny::postEdit);
		StubServer.route("once/refresh/", r -> guarded(r, "once_job", row -> {
			row.put("lastupdate", Store.now());
			return 1;
		}));
		StubServer.route("once/del/", r -> guarded(r, "once_job", row -> {
			db().delete("once_job", row.optString("id"));
			return 1;
		}));
	}

	interface Action {
		int run(JSONObject row) throws Exception;
	}

	static Store db() {
		return StubServer.store;
	}

	static String s(JSONObject row, String key) {
		return Resumes.s(row, key);
	}

	static boolean missing(Req r, String... names) {
		for (String name : names) {
			if (r.p(name).trim().isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/** A password-guarded action on one row: 1 done, 2 wrong password, 3 id/password missing, 4 no such row. */
	static Object guarded(Req r, String table, Action action) throws Exception {
		if (missing(r, "id", "password")) {
			return Resumes.error("3");
		}
		JSONObject row = db().get(table, r.p("id"));
		if (row == null) {
			return Resumes.error("4");
		}
		if (!s(row, "password").equals(r.p("password"))) {
			return Resumes.error("2");
		}
		return Resumes.error(String.valueOf(action.run(row)));
	}

	static boolean contains(JSONObject row, String keyword, String... keys) {
		for (String key : keys) {
			if (s(row, key).contains(keyword)) {
				return true;
			}
		}
		return false;
	}

	// ---- tiny resumes ------------------------------------------------------------------------

	static List<JSONObject> resumes(String keyword) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : Store.newest(db().table("tiny_resume"), "time")) {
			if (keyword.isEmpty() || contains(row, keyword, "name", "job", "production")) {
				out.add(row);
			}
		}
		return out;
	}

	static JSONObject resumeOut(JSONObject row) throws Exception {
		return new JSONObject().put("id", (int) Store.num(s(row, "id"))).put("name", s(row, "name"))
				.put("sex", s(row, "sex")).put("time", s(row, "time")).put("exp", s(row, "exp"))
				.put("job", s(row, "job")).put("production", s(row, "production")).put("mobile", s(row, "mobile"))
				.put("state", s(row, "state"));
	}

	/** An object keyed "0".."n-1" (both the list's and the adapter's keys). */
	static Object resumeList(Req r) throws Exception {
		JSONObject out = new JSONObject();
		int i = 0;
		for (JSONObject row : resumes("")) {
			out.put(String.valueOf(i++), resumeOut(row).put("photourl", "").put("title", s(row, "job"))
					.put("experience", (int) Store.num(s(row, "exp"))).put("education", 0).put("years", "")
					.put("hukou", "").put("expectjob", s(row, "job")).put("expectdistrict", "").put("evaluate", 0));
		}
		return out;
	}

	/** One tiny resume by id, or {"list": [...]} for a keyword. */
	static Object resumeIndex(Req r) throws Exception {
		if (r.has("id")) {
			JSONObject row = db().get("tiny_resume", r.p("id"));
			return row == null ? new JSONObject() : resumeOut(row);
		}
		JSONArray list = new JSONArray();
		for (JSONObject row : resumes(r.p("keyword").trim())) {
			list.put(resumeOut(row));
		}
		return new JSONObject().put("list", list);
	}

	/** Time, views (counted here) and self-introduction. */
	static Object resumeGet(Req r) throws Exception {
		JSONObject row = r.has("id") ? db().get("tiny_resume", r.p("id")) : null;
		if (row == null) {
			return Resumes.error(r.has("id") ? "2" : "3");
		}
		row.put("hits", String.valueOf(Store.num(s(row, "hits")) + 1));
		return Resumes.error("1").put("posttime", s(row, "time")).put("nums", s(row, "hits"))
				.put("ejobid", s(row, "production"));
	}

	static Object resumeAdd(Req r) throws Exception {
		if (missing(r, "name", "sex", "job", "mobile", "password")) {
			return Resumes.error("3");
		}
		db().insert("tiny_resume", new JSONObject().put("name", r.p("name")).put("sex", r.p("sex"))
				.put("exp", r.p("exp")).put("job", r.p("job")).put("mobile", r.p("mobile"))
				.put("production", r.p("production")).put("password", r.p("password")).put("time", Store.now())
				.put("hits", "0").put("state", "1"));
		return Resumes.error("1");
	}

	/** No password (the screen checked it with ?m=tiny&c=pass before); the phone arrives as "moble". */
	static Object resumeEdit(Req r) throws Exception {
		if (missing(r, "id", "name", "sex", "job", "moble")) {
			return Resumes.error("3");
		}
		JSONObject row = db().get("tiny_resume", r.p("id"));
		if (row == null) {
			return Resumes.error("2");
		}
		row.put("name", r.p("name")).put("sex", r.p("sex")).put("job", r.p("job")).put("mobile", r.p("moble"))
				.put("production", r.p("introduce"));
		if (r.has("exp")) {
			row.put("exp", r.p("exp"));
		}
		return Resumes.error("1");
	}

	// ---- tiny recruitment posts (?m=once&c=info|add|edit|UserMicroTitle|list|detail|refresh|del) ---------------------------

	static List<JSONObject> posts(String keyword) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject row : Store.newest(db().table("once_job"), "lastupdate")) {
			if (keyword.isEmpty() || contains(row, keyword, "title", "companyname", "require")) {
				out.add(row);
			}
		}
		return out;
	}

	static JSONObject postOut(JSONObject row) throws Exception {
		return new JSONObject().put("id", s(row, "id")).put("title", s(row, "title"))
				.put("companyname", s(row, "companyname")).put("require", s(row, "require"))
				.put("phone", s(row, "phone")).put("linkman", s(row, "linkman")).put("edate", s(row, "edate"))
				.put("hits", s(row, "hits")).put("ctime", s(row, "ctime"));
	}

	/** List (keyword, page, limit): error 1 with list, 2 nothing on this page / no match, 3 no posts at all. */
	static Object postList(Req r) throws Exception {
		if (db().table("once_job").isEmpty()) {
			return Resumes.error("3").put("list", new JSONArray());
		}
		int limit = (int) Store.num(r.p("limit"));
		JSONArray list = new JSONArray();
		for (JSONObject row : Store.page(posts(r.p("keyword").trim()), r.page(), limit > 0 ? limit : 10)) {
			list.put(postOut(row));
		}
		return Resumes.error(list.length() > 0 ? "1" : "2").put("list", list);
	}

	/** Search by title; the list is nested as [{"list": [...]}]. */
	static Object postSearch(Req r) throws Exception {
		if (db().table("once_job").isEmpty()) {
			return Resumes.error("3");
		}
		JSONArray list = new JSONArray();
		for (JSONObject row : posts(r.p("title").trim())) {
			list.put(postOut(row));
		}
		if (list.length() == 0) {
			return Resumes.error("2");
		}
		return Resumes.error("1").put("list", new JSONArray().put(new JSONObject().put("list", list)));
	}

	/** Detail (counts a view): error 1 with the post under "info" (and flat, like ?m=once&c=info), 10 no such post, 11 no id. */
	static Object postDetail(Req r) throws Exception {
		if (!r.has("id")) {
			return Resumes.error("11");
		}
		JSONObject row = db().get("once_job", r.p("id"));
		if (row == null) {
			return Resumes.error("10");
		}
		row.put("hits", String.valueOf(Store.num(s(row, "hits")) + 1));
		return postOut(row).put("error", "1").put("info", postOut(row));
	}

	/** ?m=once&c=info (GET): the post to edit. */
	static Object postInfo(Req r) throws Exception {
		if (!r.has("id")) {
			return Resumes.error("11");
		}
		JSONObject row = db().get("once_job", r.p("id"));
		return row == null ? Resumes.error("10") : postOut(row).put("error", "1");
	}

	static Object postAdd(Req r) throws Exception {
		long edate = Resumes.parseDate(r.p("edate"));
		if (missing(r, "title", "require", "companyname", "phone", "linkman", "password") || edate < 0) {
			return Resumes.error("3");
		}
		JSONObject row = db().insert("once_job", new JSONObject().put("title", r.p("title"))
				.put("companyname", r.p("companyname")).put("require", r.p("require")).put("phone", r.p("phone"))
				.put("linkman", r.p("linkman")).put("edate", String.valueOf(edate)).put("password", r.p("password"))
				.put("lastupdate", Store.now()).put("hits", "0").put("state", "1"));
		return Resumes.error("1").put("id", s(row, "id"));
	}

	/** The password must match the post's; a wrong one is a failed edit (2). */
	static Object postEdit(Req r) throws Exception {
		long edate = Resumes.parseDate(r.p("edate"));
		if (missing(r, "id", "title", "require", "companyname", "phone", "linkman", "password") || edate < 0) {
			return Resumes.error("3");
		}
		JSONObject row = db().get("once_job", r.p("id"));
		if (row == null || !s(row, "password").equals(r.p("password"))) {
			return Resumes.error("2");
		}
		row.put("title", r.p("title")).put("companyname", r.p("companyname")).put("require", r.p("require"))
				.put("phone", r.p("phone")).put("linkman", r.p("linkman")).put("edate", String.valueOf(edate))
				.put("lastupdate", Store.now());
		return Resumes.error("1");
	}
}
