// Stand-in server: accounts — log in, register, password recovery, the counters and summaries of the Mine tab,
// the personal centre's WAP pages, the path-style company API (app_type 702/status_post/704/705) and the
// photo upload. Counters are counted from the tables the other areas keep: userjob {uid, com_id, is_browse},
// fav_job {uid}, invite {uid (person), fid (company), is_browse}, talent_pool {uid (person), cuid (company)},
// job {uid, state; "1" past its edate counts as "2" expired, as in Jobs}. Password-recovery codes are kept in
// the table repass and "sent" to the console.
package stubserver;

import java.time.LocalDate;
import java.time.Period;
import java.util.Base64;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Stub answers for the account area. Every handler is static, reads its request through Req and
 * changes rows of StubServer.store in place. It answers with a JSONObject whose "error" code (or,
 * on the path-style routes, "status") tells the app which check failed.
 */
class Accounts {

	/**
	 * One unseeded generator serves both reset passwords and verification codes. The expression
	 * 100000 + nextInt(900000) always gives six digits, from 100000 to 999999.
	 */
	static final Random random = new Random();

	/**
	 * The same counter handlers are reused under several routes. reg is told the user type ("1"
	 * for a person, "2" for a company). wap/resume reads the basic data, unless m is resumeShow,
	 * in which case it saves it.
	 */
	static void register() {
		StubServer.route("/login/", Accounts::login);
		StubServer.route("/reg/", r -> reg(r, "1"));
		StubServer.route("com/reg/", r -> reg(r, "2"));
		StubServer.route("forgetpw//", Accounts::forgetpw);
		StubServer.route("user/forgotpw/", Accounts::forgotpw);
		StubServer.route("user/repass_sub/", Accounts::repassSub);
		StubServer.route("user/repass_submit/", Accounts::repassSubmit);
		StubServer.route("/user_msg/", r -> userMsg(r.user()));
		StubServer.route("/user_account/", r -> userAccount(r.user()));
		StubServer.route("/com_msg/", r -> comMsg(r.user()));
		StubServer.route("/com_account/", r -> comAccount(r.user()));
		StubServer.route("wap/userInfo", r -> userMsg(r.user()));
		StubServer.route("wap/personInfo", r -> personInfo(r.user()));
		StubServer.route("wap/resume", r -> "resumeShow".equals(r.q("m")) ? saveInfo(r) : personInfo(r.user()));
		StubServer.route("path/702", Accounts::comCenter);
		StubServer.route("path/status_post", Accounts::statusPost);
		StubServer.route("path/704", Accounts::comInfo);
		StubServer.route("path/705", Accounts::saveComInfo);
		StubServer.route("/photo_up/", Accounts::photoUp);
	}

	static Store store() {
		return StubServer.store;
	}

	/**
	 * In these handlers success is error 1, and 0 means there is no logged-in user where the
	 * counters ask for one.
	 */
	static JSONObject error(int code) throws Exception {
		return new JSONObject().put("error", code);
	}

	static String count(String table, String key, String value) throws Exception {
		return String.valueOf(store().where(table, key, value).size());
	}

	/**
	 * Rows are matched on key first, then on key2 through optString, so a row without key2 counts
	 * only when value2 is empty.
	 */
	static int countWhere(String table, String key, String value, String key2, String value2) throws Exception {
		int n = 0;
		for (JSONObject row : store().where(table, key, value)) {
			if (value2.equals(row.optString(key2))) {
				n++;
			}
		}
		return n;
	}

	// ?c=login
	static Object login(Req r) throws Exception {
		// Checks run in order and the first failure decides the code: 2 for a missing field, 3 for
		// an unknown user, 4 for a wrong password, 5 for status "0" and 6 for status "2". Any
		// other status, including none, may log in.
		if (!r.has("username") || !r.has("password")) {
			return error(2);
		}
		JSONObject u = store().first("member", "username", r.p("username"));
		if (u == null) {
			return error(3);
		}
		if (!u.optString("password").equals(r.p("password"))) {
			return error(4);
		}
		if (u.optString("status").equals("0")) {
			return error(5);
		}
		if (u.optString("status").equals("2")) {
			return error(6);
		}
		// This stamp is what com_account later reports as lastlog.
		u.put("lastlogin", Store.now());
		return error(1).put("uid", u.getString("id")).put("username", u.getString("username"))
				.put("usertype", Integer.parseInt(u.getString("usertype")));
	}

	// ?c=reg (person) and ?m=com&c=reg (company)
	static Object reg(Req r, String usertype) throws Exception {
		String username = r.p("username");
		String email = r.p("email");
		String mobile = r.p("moblie");
		// The order fixes the code: 2 for a missing field (a company also needs unit_name), 3 if
		// the passwords differ, 4 for a bad mobile, 5 for a bad e-mail, 6 if the name or e-mail is
		// taken.
		if (username.isEmpty() || !r.has("password") || !r.has("passconfirm") || email.isEmpty()
				|| (usertype.equals("2") && !r.has("unit_name"))) {
			return error(2);
		}
		if (!r.p("password").equals(r.p("passconfirm"))) {
			return error(3);
		}
		// The mobile is optional, but when given it must be 1 followed by ten digits: 13600005555
		// passes, while 23600005555 or a ten-digit number fails.
		if (!mobile.isEmpty() && !mobile.matches("1\\d{10}")) {
			return error(4);
		}
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return error(5);
		}
		if (store().first("member", "username", username) != null || store().first("member", "email", email) != null) {
			return error(6);
		}
		JSONObject u = new JSONObject().put("username", username).put("password", r.p("password"))
				.put("usertype", usertype).put("email", email).put("moblie", mobile);
		// A company keeps its name and contacts on the same member row, with the mobile stored as
		// both linktel and linkphone.
		if (usertype.equals("2")) {
			u.put("name", r.p("unit_name")).put("address", r.p("address")).put("linkmail", email)
					.put("linktel", mobile).put("linkphone", mobile).put("rec", "0").put("lastupdate", Store.now());
		}
		// The next line reads u's id, so insert has to put it into u.
		store().insert("member", u);
		return error(1).put("uid", u.getString("id")).put("username", username)
				.put("usertype", Integer.parseInt(usertype));
	}

	// ?m=forgetpw: a new password by SMS
	static Object forgetpw(Req r) throws Exception {
		if (!r.has("username")) {
			return error(2);
		}
		JSONObject u = store().first("member", "username", r.p("username"));
		if (u == null) {
			return error(3);
		}
		if (u.optString("moblie").isEmpty()) {
			return error(6);
		}
		// The old password is replaced at once, and the new one is only printed to the console.
		String password = String.valueOf(100000 + random.nextInt(900000));
		u.put("password", password);
		System.out.println("SMS to " + u.getString("moblie") + ": new password of " + u.getString("username")
				+ " is " + password);
		return error(1);
	}

	// ?m=user&c=forgotpw: the account's contacts and a token for ?m=user&c=repass_sub
	static Object forgotpw(Req r) throws Exception {
		JSONObject u = r.has("username") ? store().first("member", "username", r.p("username")) : null;
		if (u == null) {
			return error(2);
		}
		// One repass row per user name is reused. Each call gives it a new token and time and
		// drops any code, so repass_sub must issue a fresh one.
		JSONObject rp = store().first("repass", "username", u.getString("username"));
		if (rp == null) {
			rp = store().insert("repass", new JSONObject().put("username", u.getString("username")));
		}
		rp.put("token", UUID.randomUUID().toString().replace("-", "")).put("beforetime", Store.now());
		rp.remove("code");
		return error(1).put("email", u.optString("email")).put("mobile", u.optString("moblie"))
				.put("username", u.getString("username")).put("token", rp.getString("token"))
				.put("beforetime", rp.getString("beforetime"));
	}

	// ?m=user&c=repass_sub: sends a code (level=1: sends the same code again)
	static Object repassSub(Req r) throws Exception {
		JSONObject u = store().first("member", "username", r.p("username"));
		JSONObject rp = store().first("repass", "username", r.p("username"));
		// Both token and beforetime must equal the latest forgotpw answer; an earlier one is
		// refused with 2.
		if (u == null || rp == null || !rp.getString("token").equals(r.p("token"))
				|| !rp.getString("beforetime").equals(r.p("beforetime"))) {
			return error(2);
		}
		String type = r.p("type");
		// type picks where the code goes; any other type, or an account without that contact,
		// gives 2.
		String to = type.equals("email") ? u.optString("email") : type.equals("mobile") ? u.optString("moblie") : "";
		if (to.isEmpty()) {
			return error(2);
		}
		// level "1" repeats the stored code only when that code was made for the same type.
		// Otherwise a new code replaces it, for example when switching from email to mobile.
		if (!r.p("level").equals("1") || !type.equals(rp.optString("type")) || !rp.has("code")) {
			rp.put("code", String.valueOf(100000 + random.nextInt(900000))).put("type", type);
		}
		System.out.println((type.equals("email") ? "E-mail" : "SMS") + " to " + to + ": verification code of "
				+ u.getString("username") + " is " + rp.getString("code"));
		// The code is also sent back in the answer, as a number.
		return error(1).put("code", Integer.parseInt(rp.getString("code")));
	}

	// ?m=user&c=repass_submit: checks the code, sets the password
	static Object repassSubmit(Req r) throws Exception {
		// Here a missing field gives 3 and a failed code check gives 2.
		if (!r.has("username") || !r.has("password") || !r.has("password_confirm") || !r.has("vcode")) {
			return error(3);
		}
		if (!r.p("password").equals(r.p("password_confirm"))) {
			return error(4);
		}
		JSONObject rp = store().first("repass", "username", r.p("username"));
		JSONObject u = store().first("member", "username", r.p("username"));
		// type is compared only when the request sends one.
		if (u == null || rp == null || !r.p("vcode").equals(rp.optString("code"))
				|| (r.has("type") && !r.p("type").equals(rp.optString("type")))) {
			return error(2);
		}
		u.put("password", r.p("password"));
		// The repass row is deleted, so a code works once and another reset has to start again
		// from forgotpw.
		store().delete("repass", rp.getString("id"));
		return error(1);
	}

	// ?c=user_msg and wap c=userInfo: the person's counters
	static Object userMsg(JSONObject u) throws Exception {
		if (u == null) {
			return error(0);
		}
		String uid = u.getString("id");
		// userid_msg counts only invites whose is_browse is "1".
		return error(1).put("userid", uid).put("username", u.getString("username"))
				.put("userid_msg", String.valueOf(countWhere("invite", "uid", uid, "is_browse", "1")))
				.put("sq_jobnum", count("userjob", "uid", uid)).put("fav_jobnum", count("fav_job", "uid", uid));
	}

	// ?c=user_account: the person's profile summary
	static Object userAccount(JSONObject u) throws Exception {
		if (u == null) {
			return error(0);
		}
		return error(1).put("username", u.getString("username")).put("truename", u.optString("name"))
				.put("sex", Dicts.name("user", u.optString("sex"))).put("age", age(u.optString("birthday")))
				.put("education", Dicts.name("user", u.optString("edu")))
				.put("experience", Dicts.name("user", u.optString("exp")))
				.put("marriage", Dicts.name("user", u.optString("marriage"))).put("photo", u.optString("photo"))
				.put("resume_photo", u.optString("photo"));
	}

	/**
	 * Expects an ISO date and gives the whole years completed; an empty or unparseable birthday
	 * gives "".
	 */
	static String age(String birthday) throws Exception {
		try {
			return String.valueOf(Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears());
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Only a member with usertype "2" counts as a company. Anything else gives null, which the
	 * callers answer with error 0 or their failure status.
	 */
	static JSONObject company(JSONObject u) throws Exception {
		return u != null && u.optString("usertype").equals("2") ? u : null;
	}

	// ?c=com_msg: the company's profile summary
	static Object comMsg(JSONObject u) throws Exception {
		JSONObject c = company(u);
		if (c == null) {
			return error(0);
		}
		String uid = c.getString("id");
		// zp_num is status1 of jobStates, which counts state "1" jobs not past their edate.
		return error(1).put("name", c.optString("name")).put("logo", c.optString("logo"))
				.put("address", c.optString("address")).put("trade", Dicts.name("industry", c.optString("hy")))
				.put("nature", Dicts.name("com", c.optString("pr"))).put("scale", Dicts.name("com", c.optString("mun")))
				.put("pname", Dicts.name("city", c.optString("provinceid")))
				.put("cname", Dicts.name("city", c.optString("cityid"))).put("info", c.optString("content"))
				.put("zp_num", jobStates(uid).getString("status1"))
				.put("userid_job", count("userjob", "com_id", uid));
	}

	/**
	 * Counts the company's jobs per state into status0 to status3. A missing state counts as "0",
	 * state "1" past its edate counts as "2", and states outside 0-3 are left out. For jobs in
	 * states 1 (current), 1 (expired), 3 and 7, this gives 0, 1, 1, 1.
	 */
	static JSONObject jobStates(String uid) throws Exception {
		int[] n = new int[4];
		for (JSONObject job : store().where("job", "uid", uid)) {
			String s = "1".equals(job.optString("state")) && Jobs.expired(job.optString("edate")) ? "2"
					: job.optString("state", "0");
			if (s.matches("[0-3]")) {
				n[Integer.parseInt(s)]++;
			}
		}
		JSONObject out = new JSONObject();
		for (int i = 0; i < 4; i++) {
			out.put("status" + i, String.valueOf(n[i]));
		}
		return out;
	}

	// ?c=com_account: the company's counters
	static Object comAccount(JSONObject u) throws Exception {
		JSONObject c = company(u);
		if (c == null) {
			return error(0);
		}
		// The counters are merged into the jobStates object, so the answer carries status0 to
		// status3 next to error and the account data.
		JSONObject out = jobStates(c.getString("id"));
		out.put("error", 1).put("userid", c.getString("id")).put("username", c.getString("username"))
				.put("lastlog", c.optString("lastlogin")).put("talent_num", count("talent_pool", "cuid", c.getString("id")));
		return out;
	}

	// wap c=resume and wap c=personInfo: the person's basic data
	static Object personInfo(JSONObject u) throws Exception {
		if (u == null) {
			return error(0);
		}
		// telPhone is read from the field telphone, and the other fields come out as "" when not
		// set.
		JSONObject out = error(1).put("resume_photo", u.optString("photo")).put("telPhone", u.optString("telphone"));
		for (String k : new String[] { "name", "sex", "birthday", "email", "edu", "exp", "living", "address",
				"domicile", "height", "weight", "nationality", "marriage" }) {
			out.put(k, u.optString(k));
		}
		return out;
	}

	// wap c=resume&m=resumeShow: saves the basic data (sex, edu, exp, marriage as text; eduid/expid when picked)
	static Object saveInfo(Req r) throws Exception {
		JSONObject u = r.user();
		if (u == null) {
			return error(2);
		}
		// Sex arrives as text and is turned into its id. edu and exp take the picked id when one
		// is sent, and otherwise the id of the text. An empty sex or edu id fails the check with
		// 3.
		String sex = Dicts.idOf("user", r.p("sex"));
		String edu = r.has("eduid") ? r.p("eduid") : Dicts.idOf("user", r.p("edu"));
		String exp = r.has("expid") ? r.p("expid") : Dicts.idOf("user", r.p("exp"));
		if (!r.has("name") || sex.isEmpty() || !r.has("birthday") || edu.isEmpty() || !r.has("telPhone")
				|| !r.has("email") || !r.has("living")) {
			return error(3);
		}
		// exp may be empty, and the five optional fields are copied as given, so each save
		// overwrites them.
		u.put("name", r.p("name")).put("sex", sex).put("birthday", r.p("birthday")).put("edu", edu)
				.put("telphone", r.p("telPhone")).put("email", r.p("email")).put("living", r.p("living"))
				.put("exp", exp).put("marriage", Dicts.idOf("user", r.p("marriage")));
		for (String k : new String[] { "address", "domicile", "height", "weight", "nationality" }) {
			u.put(k, r.p(k));
		}
		return error(1);
	}

	/**
	 * The uid comes from a path segment; a missing member or a person gives null.
	 */
	static JSONObject pathCompany(Req r) throws Exception {
		return company(store().get("member", r.seg("uid")));
	}

	static JSONObject status(String s) throws Exception {
		return new JSONObject().put("status", s);
	}

	// app_type/702: ComCenter's logo, name and counters, talentspooljob = applications received (申请人才)
	static Object comCenter(Req r) throws Exception {
		JSONObject c = pathCompany(r);
		if (c == null) {
			return status("-1");
		}
		String uid = c.getString("id");
		// te and company are sent as JSON text inside the answer, not as nested objects.
		JSONObject te = new JSONObject().put("needInterview", String.valueOf(countWhere("userjob", "com_id", uid, "is_browse", "1")))
				.put("haveInterview", count("invite", "fid", uid)).put("resume", count("userjob", "com_id", uid));
		JSONObject com = new JSONObject().put("logo", c.optString("logo")).put("name", c.optString("name"));
		return status("1").put("te", te.toString()).put("company", com.toString())
				.put("talentspooljob", count("userjob", "com_id", uid));
	}

	// app_type/status_post: user name, jobs per state, talent-pool size
	static Object statusPost(Req r) throws Exception {
		JSONObject c = pathCompany(r);
		if (c == null) {
			return status("-1");
		}
		String uid = c.getString("id");
		// job holds the company's talent-pool count, and statusPost holds the per-state job counts
		// as JSON text.
		return status("1").put("company", new JSONObject().put("username", c.getString("username")).toString())
				.put("statusPost", jobStates(uid).toString()).put("job", count("talent_pool", "cuid", uid));
	}

	static final String[] COM_FIELDS = { "hy", "pr", "mun", "provinceid", "cityid", "address", "linkman", "linktel",
			"linkphone", "linkmail", "content", "linkjob", "sdate", "money", "linkqq" };

	// app_type/704: the company's basic data
	static Object comInfo(Req r) throws Exception {
		JSONObject c = pathCompany(r);
		if (c == null) {
			return status("-1");
		}
		JSONObject com = new JSONObject().put("comname", c.optString("name"));
		for (String k : COM_FIELDS) {
			com.put(k, c.optString(k));
		}
		return status("1").put("company", com.toString());
	}

	// app_type/705: saves the company's basic data (values are path segments)
	static Object saveComInfo(Req r) throws Exception {
		JSONObject c = pathCompany(r);
		if (c == null) {
			return status("2");
		}
		for (String k : new String[] { "comname", "hy", "pr", "mun", "address", "linkman", "linkphone", "linkmail",
				"content" }) {
			// If any of these nine fields is empty, the handler answers 3 before anything is
			// written.
			if (r.seg(k).isEmpty()) {
				return status("3");
			}
		}
		// comname is stored as name, and linktel follows linkphone.
		c.put("name", r.seg("comname")).put("linktel", r.seg("linkphone")).put("lastupdate", Store.now());
		for (String k : new String[] { "hy", "pr", "mun", "address", "linkman", "linkphone", "linkmail", "content",
				"linkjob", "sdate", "money", "linkqq" }) {
			c.put(k, r.seg(k));
		}
		// The stored ids are kept unless a real value is sent: a provinceid of "0" or empty, and a
		// cityid of "0,0" or empty, leave them as they are.
		if (!r.seg("provinceid").matches("0*")) {
			c.put("provinceid", r.seg("provinceid"));
		}
		if (!r.seg("cityid").matches("[0,]*")) {
			c.put("cityid", r.seg("cityid"));
		}
		return status("1");
	}

	// ?c=photo_up: uid, photo = Base64 of the image bytes
	static Object photoUp(Req r) throws Exception {
		JSONObject u = r.user();
		if (u == null || !r.has("photo")) {
			return error(3);
		}
		byte[] bytes;
		try {
			// Spaces are turned back into '+', since a '+' sent unescaped in a form body arrives
			// as a space; the MIME decoder also skips line breaks. Bad Base64 or an empty result
			// gives 2.
			bytes = Base64.getMimeDecoder().decode(r.p("photo").replace(' ', '+'));
		} catch (IllegalArgumentException e) {
			return error(2);
		}
		if (bytes.length == 0) {
			return error(2);
		}
		// There is one path per member, so a new upload replaces the old bytes.
		String path = "data/upload/photo_" + u.getString("id") + ".jpg";
		store().files.put(path, bytes);
		u.put("photo", path);
		return error(1).put("photo", path);
	}
}
