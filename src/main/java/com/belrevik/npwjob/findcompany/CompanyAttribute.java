/*
 * Holds one company's fields as a mutable bean, nearly all of them strings, plus two int codes.
 * Values are stored exactly as given, with no parsing or checks. Unset strings read as null and
 * the int error reads as 0.
 */
package com.belrevik.npwjob.findcompany;

public class CompanyAttribute {
	private  String uid ;
	private  String name;
	private		String hy ;
	private 		String pr ;
	private 	 String provinceid;
	private  String cityid ;
	private  String mun ;
	private  String sdate;
	private  String money ;
	private  String content ;
	private				String address ;
	private				String zip ;
	private				String linkman ;
	private				String linkjob ;
	private				String linkqq ;
	private				String linkphone ;
	private				String linktel ;
	private				String linkmail ;
	/**
	 * x and y are kept as strings, so any numeric use needs parsing by the caller.
	 */
	private				String x ;
	private				String y ;
	private				String logo ;
	private				String payd ;
	private				String lastupdate ;
	private				String jobtime	;
	private				String r_status	;
	private				String firmpic ;
	private				String	rec ;
	private				String	hits ;
	private 			String	ant_num ;
	private 			String	pl_time	 ;
	private 			String	pl_status ;
	private 			String	order ;
	private 			String	admin_remark ;//		管理员的备注信息
	private 			String	email_dy ;//		邮件订阅操作
	private 			String	msg_dy ;//		短信订阅
	private				String userid_job  ;// 帐号
	private     	String   website ;
	/**
	 * These fields have setters only in this class, so once set they are not readable through a
	 * public getter here.
	 */
	private String pname, cname, rname, workTime_s, workTime_e, trade, nature, scale, zp_num, url, info, resume_num, report, licence, needInterview, haveInterview, resume, email;
	/**
	 * Both ints default to 0; error has a getter and a setter, while error_code has only a setter.
	 */
	private int error, error_code;
	/**
	 * The userid_job accessors follow the same plain store-and-return pattern as every other pair
	 * below.
	 */
	public String getUserid_job() {
		return userid_job;
	}
	public void setUserid_job(String userid_job) {
		this.userid_job = userid_job;
	}


	/**
	 * Getters return the stored reference as is, including null when the field was never set.
	 */
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid= uid;
	}
	public		String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public		String getHy() {
		return hy;
	}
	public void setHy(String hy) {
		this.hy = hy;
	}
	public		String getPr() {
		return pr;
	}
	public void setPr(String pr) {
		this.pr = pr;
	}
	public 			String getProvinceid() {
		return provinceid;
	}
	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}
	public	String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public		String getMun() {
		return mun;
	}
	public void setMun(String mun) {
		this.mun = mun;
	}
	public	String getSdate() {
		return sdate;
	}
	public void setSdate(String sdate) {
		this.sdate = sdate;
	}
	public String getMoney() {
		return money;
	}
	public void setMoney(String money) {
		this.money = money;
	}
	public			String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public		String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public		String getZip() {
		return zip;
	}
	public void setZip(String zip) {
		this.zip = zip;
	}
	public			String getLinkman() {
		return linkman;
	}
	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}
	public		String getLinkjob() {
		return linkjob;
	}
	public void setLinkjob(String linkjob) {
		this.linkjob = linkjob;
	}
	public	String getLinkqq() {
		return linkqq;
	}
	public void setLinkqq(String linkqq) {
		this.linkqq = linkqq;
	}
	public		String getLinkphone() {
		return linkphone;
	}
	public void setLinkphone(String linkphone) {
		this.linkphone = linkphone;
	}
	public		String getLinktel() {
		return linktel;
	}
	public void setLinktel(String linktel) {
		this.linktel = linktel;
	}

	public String getLinkmail() {
		return linkmail;
	}
	public void setLinkmail(String linkmail) {
		this.linkmail = linkmail;
	}
	public String getX() {
		return x;
	}
	public void setX(String x) {
		this.x = x;
	}
	public		String getY() {
		return y;
	}
	public void setY(String y) {
		this.y = y;
	}
	public			String getLogo() {
		return logo;
	}
	public void setLogo(String logo) {
		this.logo = logo;
	}
	public			String getPayd() {
		return payd;
	}
	public void setPayd(String payd) {
		this.payd = payd;
	}
	public		String getLastupdate() {
		return lastupdate;
	}
	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
	}
	public	String getJobtime() {
		return jobtime;
	}
	public void setJobtime(String jobtime) {
		this.jobtime = jobtime;
	}
	public			String getR_status() {
		return r_status;
	}
	public void setR_status(String r_status) {
		this.r_status = r_status;
	}
	public		String getFirmpic() {
		return firmpic;
	}
	public void setFirmpic(String firmpic) {
		this.firmpic = firmpic;
	}
	public	String getRec() {
		return rec;
	}
	public void setRec(String rec) {
		this.rec = rec;
	}
	public			String getHits() {
		return hits;
	}
	public void setHits(String hits) {
		this.hits = hits;
	}
	public	String getAnt_num() {
		return ant_num;
	}
	public void setAnt_num(String ant_num) {
		this.ant_num = ant_num;
	}
	public String getPl_time() {
		return pl_time;
	}
	public void setPl_time(String pl_time) {
		this.pl_time = pl_time;
	}
	public	String getPl_status() {
		return pl_status;
	}
	public void setPl_status(String pl_status) {
		this.pl_status = pl_status;
	}
	public String getOrder() {
		return order;
	}
	public void setOrder(String order) {
		this.order = order;
	}
	public	String getAdmin_remark() {
		return admin_remark;
	}
	public void setAdmin_remark(String admin_remark) {
		this.admin_remark = admin_remark;
	}
	public String getEmail_dy() {
		return email_dy;
	}
	public void setEmail_dy(String email_dy) {
		this.email_dy = email_dy;
	}
	public	String getMsg_dy() {
		return msg_dy;
	}
	public void setMsg_dy(String msg_dy) {
		this.msg_dy = msg_dy;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	/**
	 * The setters from setPname to setEmail store values for the fields declared together above
	 * and have no matching getters.
	 */
	public void setPname(String pname) {
		this.pname = pname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public void setRname(String rname) {
		this.rname = rname;
	}
	public void setWorkTime_s(String workTime_s) {
		this.workTime_s = workTime_s;
	}
	public void setWorkTime_e(String workTime_e) {
		this.workTime_e = workTime_e;
	}
	public void setTrade(String trade) {
		this.trade = trade;
	}
	public void setNature(String nature) {
		this.nature = nature;
	}
	public void setScale(String scale) {
		this.scale = scale;
	}
	public void setZp_num(String zp_num) {
		this.zp_num = zp_num;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setInfo(String info) {
		this.info = info;
	}
	public void setResume_num(String resume_num) {
		this.resume_num = resume_num;
	}
	public void setReport(String report) {
		this.report = report;
	}
	public void setLicence(String licence) {
		this.licence = licence;
	}
	public void setNeedInterview(String needInterview) {
		this.needInterview = needInterview;
	}
	public void setHaveInterview(String haveInterview) {
		this.haveInterview = haveInterview;
	}
	public void setResume(String resume) {
		this.resume = resume;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	/**
	 * Returns 0 when setError was never called.
	 */
	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
	}
	/**
	 * error_code is write-only from outside the class.
	 */
	public void setError_code(int error_code) {
		this.error_code = error_code;
	}






}
