/*
 * Plain data holder for a person's profile, with one private field per value and a getter and
 * setter for each. ZTools.init_Info fills only error and resume_photo. ZTools.initPersionInfo
 * fills error plus fifteen text fields taken from the same-named JSON keys. Fields not set by the
 * call that built an instance stay null, or 0 for the two int fields. Several pairs look alike but
 * are independent fields: edu and education, exp and experience, photo and resume_photo.
 */
package com.belrevik.npwjob.centeruser;

public class PersonAttribute {
	/**
	 * The fields from address through weight are the ones initPersionInfo reads; ZTools.saveInfo
	 * sends the same values back from the screen's text rather than from this object.
	 */
	private String address;
	private String birthday;
	private String domicile;
	private String edu;
	private String email;
	/**
	 * error is an int. ZTools builds this object only after seeing a nonzero "error", so an
	 * instance from those parsers never holds 0 here.
	 */
	private int error;
	private String exp;
	private String height;
	private String living;
	private String marriage;
	private String name;
	private String nationality;
	/**
	 * The only text field set by both ZTools.init_Info and ZTools.initPersionInfo.
	 */
	private String resume_photo;
	private String sex;
	/**
	 * The JSON key "telPhone" keeps this exact capitalization both when read by initPersionInfo
	 * and when sent by saveInfo.
	 */
	private String telPhone;
	private String weight;
	/**
	 * No ZTools parser sets any field from age onward, so after those calls they stay null, and
	 * error_code stays 0.
	 */
	private String age;
	private String alias;
	private String cname;
	/**
	 * Independent of edu: setting one does not change the other, and only edu is filled from the
	 * server reply.
	 */
	private String education;
	private int error_code;
	private String expect;
	/**
	 * Independent of exp; only exp is filled by initPersionInfo.
	 */
	private String experience;
	private String friend_star;
	private String lev;
	/**
	 * Independent of resume_photo, which is the field the ZTools parsers fill.
	 */
	private String photo;
	private String pname;
	private String rating;
	private String rname;
	private String truename;
	private String username;
	private String you_star;

	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getBirthday() {
		return birthday;
	}
	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}
	public String getDomicile() {
		return domicile;
	}
	public void setDomicile(String domicile) {
		this.domicile = domicile;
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
	public int getError() {
		return error;
	}
	public void setError(int error) {
		this.error = error;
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
	public String getResume_photo() {
		return resume_photo;
	}
	public void setResume_photo(String resume_photo) {
		this.resume_photo = resume_photo;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getTelPhone() {
		return telPhone;
	}
	public void setTelPhone(String telPhone) {
		this.telPhone = telPhone;
	}
	public String getWeight() {
		return weight;
	}
	public void setWeight(String weight) {
		this.weight = weight;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getCname() {
		return cname;
	}
	public void setCname(String cname) {
		this.cname = cname;
	}
	public String getEducation() {
		return education;
	}
	public void setEducation(String education) {
		this.education = education;
	}
	public int getError_code() {
		return error_code;
	}
	public void setError_code(int error_code) {
		this.error_code = error_code;
	}
	public String getExpect() {
		return expect;
	}
	public void setExpect(String expect) {
		this.expect = expect;
	}
	public String getExperience() {
		return experience;
	}
	public void setExperience(String experience) {
		this.experience = experience;
	}
	public String getFriend_star() {
		return friend_star;
	}
	public void setFriend_star(String friend_star) {
		this.friend_star = friend_star;
	}
	public String getLev() {
		return lev;
	}
	public void setLev(String lev) {
		this.lev = lev;
	}
	public String getPhoto() {
		return photo;
	}
	public void setPhoto(String photo) {
		this.photo = photo;
	}
	public String getPname() {
		return pname;
	}
	public void setPname(String pname) {
		this.pname = pname;
	}
	public String getRating() {
		return rating;
	}
	public void setRating(String rating) {
		this.rating = rating;
	}
	public String getRname() {
		return rname;
	}
	public void setRname(String rname) {
		this.rname = rname;
	}
	public String getTruename() {
		return truename;
	}
	public void setTruename(String truename) {
		this.truename = truename;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getYou_star() {
		return you_star;
	}
	public void setYou_star(String you_star) {
		this.you_star = you_star;
	}
}
