// Stand-in server: Content requests — news (categories, list with DES2-encoded parameter names, article), job
// fairs (GET list / detail / participating companies) and feedback. Tables: news_class {id, name, sort};
// news {nid (category), title, author, source, description, content (HTML), titlepic, datetime, hits};
// fair {title, starttime, endtime (unix s), address, organizers, phone, user, traffic, body, media, packages,
// booth, participate (HTML)}; fair_com {fid (fair), uid (company), bidname (booth)}; feedback {uid, username,
// name, content, ctime, status ("0" unread / "1" read), reply}.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

class Content {

	static void register() {
		StubServer.route("/news_class/", Content::newsClasses);
		StubServer.route("/news_list/", Content::newsList);
		StubServer.route("/news_show/", Content::newsShow);
		StubServer.route("fair/list/", Content::fairs);
		StubServer.route("fair/detail/", Content::fair);
		StubServer.route("fair/comlist/", Content::fairCompanies);
		StubServer.route("feedback//", Content::feedback);
	}

	static Store db() {
		return StubServer.store;
	}

	static String s(JSONObject row, String key) {
		return Resumes.s(row, key);
	}

	// ---- news (?c=news_class, ?c=news_list, ?c=news_show) -----------------------------------------------------------------

	static Object newsClasses(Req r) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>(db().table("news_class"));
		rows.sort((a, b) -> Long.compare(Store.num(s(a, "sort")), Store.num(s(b, "sort"))));
		JSONArray out = new JSONArray();
		for (JSONObject row : rows) {
			out.put(new JSONObject().put("id", (int) Store.num(s(row, "id"))).put("name", s(row, "name")));
		}
		return out;
	}

	/** Names and values DES2-encoded; nid = category ("0" all), p = page (0 or 1 first), keyword; none: 404. */
	static Object newsList(Req r) throws Exception {
		String nid = r.dec("nid");
		String keyword = r.dec("keyword").trim();
		if (keyword.equals("null")) {
			keyword = "";
		}
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject row : Store.newest(db().table("news"), "datetime")) {
			if ((Resumes.empty(nid) || nid.equals("0") || nid.equals(s(row, "nid")))
					&& (keyword.isEmpty() || s(row, "title").contains(keyword) || s(row, "content").contains(keyword))) {
				rows.add(row);
			}
		}
		int page = (int) Math.max(1, Store.num(r.dec("p")));
		JSONArray out = new JSONArray();
		for (JSONObject row : Store.page(rows, page, 10)) {
			String body = s(row, "description");
			if (body.isEmpty()) {
				body = s(row, "content").replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
				body = body.length() > 60 ? body.substring(0, 60) : body;
			}
			out.put(new JSONObject().put("id", (int) Store.num(s(row, "id"))).put("name", s(row, "title"))
					.put("body", body).put("datetime", s(row, "datetime")).put("titlepic", s(row, "titlepic"))
					.put("nid", s(row, "nid")));
		}
		return out.length() == 0 ? null : out;
	}

	/** One article (counts a view): error 1 with info, 2 no such article. */
	static Object newsShow(Req r) throws Exception {
		JSONObject row = r.has("id") ? db().get("news", r.p("id")) : null;
		if (row == null) {
			return Resumes.error(2);
		}
		row.put("hits", String.valueOf(Store.num(s(row, "hits")) + 1));
		return Resumes.error(1).put("info", new JSONObject().put("id", s(row, "id")).put("title", s(row, "title"))
				.put("author", s(row, "author")).put("source", s(row, "source")).put("datetime", s(row, "datetime"))
				.put("content", s(row, "content")).put("hits", s(row, "hits")));
	}

	// ---- job fairs: GET, any appKey -------------------------------------------------------------

	/** A fair's time as the site shows it (Beijing time). */
	static String time(String seconds) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return format.format(new Date(Store.num(seconds) * 1000));
	}

	/** A fair with its times as text and stime = start minus now in seconds (negative: already started). */
	static JSONObject fairOut(JSONObject row, boolean full) throws Exception {
		long stime = Store.num(s(row, "starttime")) - Store.num(Store.now());
		JSONObject out = new JSONObject().put("id", s(row, "id")).put("title", s(row, "title"))
				.put("stime", (int) (stime == 0 ? -1 : stime)).put("starttime", time(s(row, "starttime")))
				.put("endtime", time(s(row, "endtime"))).put("address", s(row, "address"));
		if (full) {
			for (String key : new String[] { "organizers", "phone", "user", "traffic", "body", "media", "packages",
					"booth", "participate" }) {
				out.put(key, s(row, key));
			}
		}
		return out;
	}

	static Object fairs(Req r) throws Exception {
		JSONArray list = new JSONArray();
		for (JSONObject row : Store.newest(db().table("fair"), "starttime")) {
			list.put(fairOut(row, false));
		}
		return new JSONObject().put("code", list.length() > 0 ? 1 : 100).put("list", list);
	}

	static Object fair(Req r) throws Exception {
		JSONObject row = r.has("id") ? db().get("fair", r.p("id")) : null;
		if (row == null) {
			return new JSONObject().put("code", 4);
		}
		return new JSONObject().put("code", 1).put("info", fairOut(row, true));
	}

	/** Companies at a fair, with the names of their published jobs. */
	static Object fairCompanies(Req r) throws Exception {
		if (!r.has("id") || db().get("fair", r.p("id")) == null) {
			return new JSONObject().put("code", 4);
		}
		JSONArray list = new JSONArray();
		for (JSONObject row : db().where("fair_com", "fid", r.p("id"))) {
			JSONObject company = Resumes.member(s(row, "uid"));
			if (company == null) {
				continue;
			}
			List<String> jobs = new ArrayList<String>();
			for (JSONObject job : db().where("job", "uid", s(row, "uid"))) {
				if ("1".equals(s(job, "state"))) {
					jobs.add(s(job, "name"));
				}
			}
			list.put(new JSONObject().put("uid", s(row, "uid")).put("comname", s(company, "name"))
					.put("bidname", s(row, "bidname")).put("jobname", String.join("、", jobs)));
		}
		return new JSONObject().put("code", list.length() > 0 ? 1 : 100).put("comlist", list);
	}

	// ---- feedback: the user is identified by username + password ------------------------------

	static JSONObject feedbackUser(Req r) {
		JSONObject user = db().first("member", "username", r.p("username"));
		return user != null && !r.p("password").isEmpty() && r.p("password").equals(s(user, "password")) ? user
				: null;
	}

	static Object feedback(Req r) throws Exception {
		JSONObject user = feedbackUser(r);
		if ("add".equals(r.p("op"))) {
			if (r.p("content").trim().isEmpty() || r.p("username").isEmpty() || r.p("password").isEmpty()) {
				return new JSONObject().put("StatusCode", 0);
			}
			if (user == null) {
				return new JSONObject().put("StatusCode", 2);
			}
			db().insert("feedback", new JSONObject().put("uid", s(user, "id")).put("username", s(user, "username"))
					.put("name", s(user, "name")).put("content", r.p("content").trim()).put("status", "0")
					.put("reply", ""));
			return new JSONObject().put("StatusCode", 1);
		}
		JSONObject items = new JSONObject();
		if (user == null) {
			return new JSONObject().put("StatusCode", 2).put("items", items);
		}
		List<JSONObject> rows = Store.newest(db().where("feedback", "uid", s(user, "id")), "ctime");
		int size = (int) Store.num(r.p("pageSize"));
		if (size > 0) {
			rows = Store.page(rows, (int) Math.max(1, Store.num(r.p("p"))), size);
		}
		int i = 0;
		for (JSONObject row : rows) {
			items.put(String.valueOf(i++), new JSONObject().put("id", s(row, "id")).put("username", s(row, "username"))
					.put("name", s(row, "name")).put("content", s(row, "content")).put("ctime", s(row, "ctime"))
					.put("status", s(row, "status").isEmpty() ? "0" : s(row, "status")).put("cts", s(row, "reply")));
		}
		return new JSONObject().put("StatusCode", 1).put("items", items);
	}
}
