/*
 * Holds one news entry. NewsListAdapter reads name as the title, titlepic as the image path and
 * datetime as a seconds count in string form; id is an int that defaults to 0.
 */
package com.belrevik.npwjob.news;

public class NewsListInfo {
	private int id;
	private String body;
	private String datetime;
	private String name;
	private String titlepic;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getBody() {
		return body;
	}
	public void setBody(String body) {
		this.body = body;
	}
	public String getDatetime() {
		return datetime;
	}
	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTitlepic() {
		return titlepic;
	}
	public void setTitlepic(String titlepic) {
		this.titlepic = titlepic;
	}
}
