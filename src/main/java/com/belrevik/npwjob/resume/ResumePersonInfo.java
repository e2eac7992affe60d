/*
 * Holds the personal section of a resume, with every value as a String. It can be filled in one
 * step through the 30-argument constructor or field by field through setters. Getters return
 * exactly what was stored, with no defaults, so unset values read as null. The constructor covers
 * every field except work and intro, which only their own setters fill.
 */
package com.belrevik.npwjob.resume;

public class ResumePersonInfo {
	/**
	 * Fields are declared alphabetically, but the constructor takes them in a different order.
	 * Match arguments to its parameter list, not to this list.
	 */
	private String address;
	private String age;
	private String cityid;
	private String description;
	private String doc;
	private String edu;
	private String email;
	private String exp;
	private String height;
	private String hy;
	private String id;
	/**
	 * idcard and idcard_status are independent. Changing idcard does not reset idcard_status.
	 */
	private String idcard;
	private String idcard_status;
	private String job_classid;
	private String jobstatus;
	private String lastupdate;
	private String living;
	private String marriage;
	private String name;
	private String nationality;
	/**
	 * provinceid, cityid and three_cityid are three separate strings. Nothing here checks that
	 * they belong together.
	 */
	private String provinceid;
	private String report;
	private String resume_photo;
	private String salary;
	private String sex;
	private String telphone;
	private String three_cityid;
	private String type;
	private String uid;
	private String weight;
	private String work;
	private String intro;

	/**
	 * Leaves every field null, so the values must come from setters.
	 */
	public ResumePersonInfo() {
	}

	/**
	 * Assigns purely by position, and every parameter is a String. Swapping two arguments, such as
	 * height and weight or provinceid and cityid, still compiles and silently stores values in the
	 * wrong fields. id and uid sit next to each other near the end and are just as easy to swap.
	 * work and intro stay null after this call.
	 */
	public ResumePersonInfo(String resume_photo, String name, String sex, String age,
			String exp, String edu, String height, String weight, String marriage,
			String nationality, String living, String lastupdate, String job_classid,
			String salary, String type, String report, String provinceid, String cityid,
			String three_cityid, String hy, String jobstatus, String description,
			String telphone, String email, String address, String idcard,
			String idcard_status, String id, String uid, String doc) {
		this.resume_photo = resume_photo;
		this.name = name;
		this.sex = sex;
		this.age = age;
		this.exp = exp;
		this.edu = edu;
		this.height = height;
		this.weight = weight;
		this.marriage = marriage;
		this.nationality = nationality;
		this.living = living;
		this.lastupdate = lastupdate;
		this.job_classid = job_classid;
		this.salary = salary;
		this.type = type;
		this.report = report;
		this.provinceid = provinceid;
		this.cityid = cityid;
		this.three_cityid = three_cityid;
		this.hy = hy;
		this.jobstatus = jobstatus;
		this.description = description;
		this.telphone = telphone;
		this.email = email;
		this.address = address;
		this.idcard = idcard;
		this.idcard_status = idcard_status;
		this.id = id;
		this.uid = uid;
		this.doc = doc;
	}

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	/**
	 * Stores the decimal text, so setAge(28) and setAge("28") leave the same value.
	 */
	public void setAge(int age) {
		this.age = String.valueOf(age);
	}
	public String getCityid() {
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getDoc() {
		return doc;
	}
	public void setDoc(String doc) {
		this.doc = doc;
	}
	public String getEdu() {
		return edu;
	}
	public void setEdu(String edu) {
		this.edu = edu;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getExp() {
		return exp;
	}
	public void setExp(String exp) {
		this.exp = exp;
	}
	public String getHeight() {
		return height;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public String getHy() {
		return hy;
	}
	public void setHy(String hy) {
		this.hy = hy;
	}
	/**
	 * Returns id, which is distinct from uid. Each has its own setter, and neither is derived from
	 * the other.
	 */
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public String getIdcard_status() {
		return idcard_status;
	}
	public void setIdcard_status(String idcard_status) {
		this.idcard_status = idcard_status;
	}
	public String getJob_classid() {
		return job_classid;
	}
	public void setJob_classid(String job_classid) {
		this.job_classid = job_classid;
	}
	public String getJobstatus() {
		return jobstatus;
	}
	public void setJobstatus(String jobstatus) {
		this.jobstatus = jobstatus;
	}
	/**
	 * Returned exactly as stored. This holder does no date conversion, unlike the entry holders
	 * that call ResumeWorkInfo.seconds.
	 */
	public String getLastupdate() {
		return lastupdate;
	}
	public void setLastupdate(String lastupdate) {
		this.lastupdate = lastupdate;
	}
	public String getLiving() {
		return living;
	}
	public void setLiving(String living) {
		this.living = living;
	}
	public String getMarriage() {
		return marriage;
	}
	public void setMarriage(String marriage) {
		this.marriage = marriage;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getNationality() {
		return nationality;
	}
	public void setNationality(String nationality) {
		this.nationality = nationality;
	}
	public String getProvinceid() {
		return provinceid;
	}
	public void setProvinceid(String provinceid) {
		this.provinceid = provinceid;
	}
	public String getReport() {
		return report;
	}
	public void setReport(String report) {
		this.report = report;
	}
	public String getResume_photo() {
		return resume_photo;
	}
	public void setResume_photo(String resume_photo) {
		this.resume_photo = resume_photo;
	}
	public String getSalary() {
		return salary;
	}
	public void setSalary(String salary) {
		this.salary = salary;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getTelphone() {
		return telphone;
	}
	public void setTelphone(String telphone) {
		this.telphone = telphone;
	}
	public String getThree_cityid() {
		return three_cityid;
	}
	public void setThree_cityid(String three_cityid) {
		this.three_cityid = three_cityid;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	/**
	 * Returns null after the full constructor unless setWork has run.
	 */
	public String getWork() {
		return work;
	}
	public void setWork(String work) {
		this.work = work;
	}
	/**
	 * Like work, intro is filled only by its own setter.
	 */
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
}
