/*
 * Built from one JSON object; afterwards the id stays fixed, while the other fields can be changed
 * through setters.
 */
package com.norneren.client.service;

import org.json.JSONObject;

/**
 * The logged-in account, read from the login answer.
 */
public class MyBean {
	private String id;
	private String userName;
	private String cphotourl;
	private String address;
	private String ctype;

	public MyBean(JSONObject o) {
		// The account id comes from "cid" and the name from "uname"; optString turns any missing
		// key into an empty string, so no field is null after construction.
		id = o.optString("cid");
		userName = o.optString("uname");
		cphotourl = o.optString("cphotourl");
		address = o.optString("address");
		ctype = o.optString("ctype");
	}

	public String getId() {
		return id;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getCphotourl() {
		return cphotourl;
	}

	public void setCphotourl(String cphotourl) {
		this.cphotourl = cphotourl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}
}
