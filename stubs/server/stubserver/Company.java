// Stand-in server: Company requests — the talent pool and interview invitations (sent by companies, answered
// by persons). Tables: talent_pool {eid, cuid (company), uid (person), ctime}; invite {fid (company),
// uid (person), eid, jobid, jobname, fname (company name), content, intertime (as typed), interview_time
// (unix s or "null"), address, linkman, linktel, datetime, is_browse 1 new / 2 seen / 3 accepted / 4 refused}.
// The company's jobs for the invite form (m=resume&c=post) are in Jobs.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * register() maps each URL path to a handler, and every handler reads and writes the shared
 * StubServer.store. Most handlers check the logged-in user from r.user() against the row's company
 * or person id, and return the code from Resumes.error. An invitation's is_browse goes from 1 to 2
 * when the invited person opens its detail, and answer() sets it to 3 or 4.
 */
class Company {

	static void register() {
		StubServer.route("com/talentpool/", Company::pool);
		StubServer.route("com/talentpooldel/", Company::poolDelete);
		StubServer.route("com/savetalentpool/", Company::poolSave);
		StubServer.route("resume/invitelist/", Company::sent);
		StubServer.route("resume/delinvite/", Company::inviteDelete);
		StubServer.route("resume/invite/", Company::invite);
		StubServer.route("resume/upinvite/", Company::answer);
		StubServer.route("member/resume/getattr", Company::contact);
	}

	static Store db() {
		return StubServer.store;
	}

	static String s(JSONObject row, String key) {
		return Resumes.s(row, key);
	}

	static String uid(JSONObject user) {
		return s(user, "id");
	}

	// ---- talent pool -------------------------------------------------------------------------

	static Object pool(Req r) throws Exception {
		JSONObject company = r.user();
		JSONArray list = new JSONArray();
		List<JSONObject> rows = company == null ? new ArrayList<JSONObject>()
				: db().where("talent_pool", "cuid", uid(company));
		for (JSONObject row : Store.newest(rows, "ctime")) {
			JSONObject person = Resumes.member(s(row, "uid"));
			JSONObject resume = db().get("resume", s(row, "eid"));
			boolean invited = false;
			for (JSONObject inv : db().where("invite", "fid", uid(company))) {
				invited |= s(inv, "uid").equals(s(row, "uid"));
			}
			list.put(new JSONObject().put("id", s(row, "id")).put("eid", s(row, "eid")).put("uid", s(row, "uid"))
					.put("name", s(person, "name")).put("sex", Dicts.name("user", s(person, "sex")))
					.put("exp", Dicts.name("user", s(person, "exp")))
					.put("edu", Dicts.name("user", s(person, "edu")))
					.put("marriage", Dicts.name("user", s(person, "marriage")))
					.put("report", Dicts.name("user", s(resume, "report")))
					.put("status", Dicts.name("user", s(resume, "jobstatus")))
					.put("wage", Dicts.name("user", s(resume, "salary")))
					.put("jobname", Dicts.names("job", s(resume, "job_classid")))
					.put("height", s(person, "height")).put("age", String.valueOf(Resumes.age(s(person, "birthday"))))
					.put("email", s(person, "email")).put("photo", s(person, "photo")).put("ctime", s(row, "ctime"))
					.put("useridmsg", invited ? 1 : 0));
		}
		return new JSONObject().put("result", new JSONObject().put("list", list));
	}

	static Object poolDelete(Req r) throws Exception {
		if (!r.has("id")) {
			return Resumes.error(3);
		}
		JSONObject row = db().get("talent_pool", r.p("id"));
		if (row == null || r.user() == null || !s(row, "cuid").equals(uid(r.user()))) {
			return Resumes.error(2);
		}
		db().delete("talent_pool", r.p("id"));
		return Resumes.error(1);
	}

	static Object poolSave(Req r) throws Exception {
		JSONObject company = r.user();
		JSONObject resume = r.has("eid") ? db().get("resume", r.p("eid")) : null;
		if (!Resumes.isCompany(company) || resume == null) {
			return Resumes.error(3);
		}
		if (Resumes.pooled(company, resume)) {
			return Resumes.error(2);
		}
		db().insert("talent_pool", new JSONObject().put("eid", s(resume, "id")).put("cuid", uid(company))
				.put("uid", s(resume, "uid")));
		return Resumes.error(1);
	}

	// ---- interview invitations ------------------------------------------------------------------

	/** The company's invitations, page by page ("init" asks the first page). */
	static Object sent(Req r) throws Exception {
		JSONObject company = r.user();
		List<JSONObject> rows = company == null ? new ArrayList<JSONObject>()
				: Store.newest(db().where("invite", "fid", uid(company)), "datetime");
		int page = r.has("init") ? 1 : r.page();
		int limit = (int) Store.num(r.p("pagenum"));
		JSONArray list = new JSONArray();
		for (JSONObject row : Store.page(rows, page, limit > 0 ? limit : 10)) {
			JSONObject person = Resumes.member(s(row, "uid"));
			JSONObject resume = db().get("resume", s(row, "eid"));
			if (resume == null) {
				resume = Resumes.defaultResume(s(row, "uid"));
			}
			list.put(new JSONObject().put("id", s(row, "id")).put("nid", s(person, "name"))
					.put("is_browse", s(row, "is_browse")).put("sex", s(person, "sex")).put("exp", s(person, "exp"))
					.put("edu", s(person, "edu"))
					.put("job_classid", Dicts.names("job", s(resume, "job_classid")))
					.put("jobname", s(row, "jobname")).put("datetime", s(row, "datetime")).put("uid", s(row, "uid"))
					.put("eid", resume == null ? s(row, "eid") : s(resume, "id")));
		}
		return new JSONObject().put("error", list.length() > 0 ? 0 : 1).put("invite", list);
	}

	static Object inviteDelete(Req r) throws Exception {
		if (!r.has("id")) {
			return Resumes.error(3);
		}
		JSONObject row = db().get("invite", r.p("id"));
		String me = uid(r.user());
		if (row == null || me.isEmpty() || !(s(row, "fid").equals(me) || s(row, "uid").equals(me))) {
			return Resumes.error(2);
		}
		db().delete("invite", r.p("id"));
		return Resumes.error(1);
	}

	/** Create (userid/jobid sent), detail (id sent) or the person's list. */
	static Object invite(Req r) throws Exception {
		if (!r.all("userid").isEmpty() || !r.all("jobid").isEmpty() || !r.all("interviewTime").isEmpty()) {
			return create(r);
		}
		if (!r.all("id").isEmpty()) {
			return detail(r);
		}
		String person = r.has("memberid") ? r.p("memberid") : uid(r.user());
		JSONArray list = new JSONArray();
		for (JSONObject row : Store.newest(db().where("invite", "uid", person), "datetime")) {
			list.put(new JSONObject().put("id", s(row, "id")).put("cname", s(row, "fname")).put("fname", s(row, "fname"))
					.put("post", s(row, "jobname")).put("jobname", s(row, "jobname"))
					.put("state", s(row, "is_browse")).put("is_browse", s(row, "is_browse"))
					.put("interview_time", s(row, "interview_time")).put("intertime", s(row, "intertime"))
					.put("datetime", s(row, "datetime")));
		}
		if (list.length() == 0) {
			return Resumes.error("-1");
		}
		return Resumes.error("1").put("job_post", list);
	}

	static Object create(Req r) throws Exception {
		JSONObject company = r.user();
		if (company == null || Resumes.empty(r.p("userid")) || Resumes.empty(r.p("jobid"))) {
			return Resumes.error(3);
		}
		if (!Resumes.isCompany(company)) {
			return Resumes.error(4);
		}
		JSONObject person = Resumes.member(r.p("userid"));
		JSONObject job = db().get("job", r.p("jobid"));
		if (person == null || job == null || !s(job, "uid").equals(uid(company))) {
			return Resumes.error(3);
		}
		for (JSONObject row : db().where("invite", "fid", uid(company))) {
			if (s(row, "uid").equals(r.p("userid")) && s(row, "jobid").equals(r.p("jobid"))) {
				return Resumes.error(6);
			}
		}
		JSONObject resume = r.has("eid") ? db().get("resume", r.p("eid")) : null;
		long when = Resumes.parseDate(r.p("interviewTime"));
		db().insert("invite", new JSONObject().put("fid", uid(company)).put("fname", s(company, "name"))
				.put("uid", r.p("userid"))
				.put("eid", resume != null ? s(resume, "id") : s(Resumes.defaultResume(r.p("userid")), "id"))
				.put("jobid", s(job, "id")).put("jobname", s(job, "name")).put("content", r.p("content"))
				.put("intertime", r.p("interviewTime"))
				.put("interview_time", when < 0 ? "null" : String.valueOf(when))
				.put("address", r.p("interviewAddress")).put("linkman", r.p("linkman"))
				.put("linktel", r.p("linktel")).put("datetime", Store.now()).put("is_browse", "1"));
		return Resumes.error(1);
	}

	static Object detail(Req r) throws Exception {
		if (!r.has("id")) {
			return Resumes.error("3");
		}
		JSONObject row = db().get("invite", r.p("id"));
		String me = uid(r.user());
		if (row == null || !(s(row, "uid").equals(me) || s(row, "fid").equals(me))) {
			return Resumes.error("2");
		}
		if (s(row, "uid").equals(me) && "1".equals(s(row, "is_browse"))) {
			row.put("is_browse", "2");
		}
		JSONObject content = new JSONObject().put("jobname", s(row, "jobname")).put("name", s(row, "fname"))
				.put("time", s(row, "intertime")).put("jobaddress", s(row, "address"))
				.put("linkman", s(row, "linkman")).put("linktel", s(row, "linktel")).put("content", s(row, "content"))
				.put("jobid", (int) Store.num(s(row, "jobid"))).put("uid", (int) Store.num(s(row, "fid")))
				.put("is_browse", (int) Store.num(s(row, "is_browse")));
		return Resumes.error("1").put("content", content);
	}

	/** The invited person accepts (type 3) or refuses (type 4). */
	static Object answer(Req r) throws Exception {
		String type = r.p("type");
		if (!r.has("id") || !(type.equals("3") || type.equals("4"))) {
			return Resumes.error(3);
		}
		JSONObject row = db().get("invite", r.p("id"));
		if (row == null || !s(row, "uid").equals(uid(r.user()))) {
			return Resumes.error(2);
		}
		row.put("is_browse", type);
		return Resumes.error(1);
	}

	/** The company's contact data to prefill the invite form. */
	static Object contact(Req r) throws Exception {
		JSONObject company = r.user();
		if (!Resumes.isCompany(company)) {
			return new JSONObject().put("uname", "未登录");
		}
		return new JSONObject().put("uname", s(company, "name")).put("contact", s(company, "linkman"))
				.put("telephone", Resumes.empty(s(company, "linktel")) ? s(company, "linkphone") : s(company, "linktel"))
				.put("email", s(company, "linkmail")).put("address", s(company, "address"));
	}
}
