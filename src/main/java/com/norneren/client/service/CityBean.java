/*
 * Mutable id and name pair with plain getters and setters; nothing is checked or converted.
 */
package com.norneren.client.service;

public class CityBean {
	private String id;
	private String cname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}
}
