/*
 * Plain id and name pair, fixed at construction.
 */
package com.norneren.client.service;

import org.json.JSONObject;

/**
 * A class of the school, from a row of the classes answer or from a newly added class.
 */
public class ClassBean {
	private String id;
	private String cname;

	public ClassBean(String id, String cname) {
		this.id = id;
		this.cname = cname;
	}

	public ClassBean(JSONObject o) {
		// The id is read from "classid"; optString makes a missing key an empty string rather than
		// an error.
		this(o.optString("classid"), o.optString("cname"));
	}

	public String getId() {
		return id;
	}

	public String getCname() {
		return cname;
	}
}
