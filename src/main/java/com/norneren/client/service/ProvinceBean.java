/*
 * Mutable id and name pair with plain getters and setters; nothing is checked or converted.
 */
package com.norneren.client.service;

public class ProvinceBean {
	private String id;
	private String pname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}
}
