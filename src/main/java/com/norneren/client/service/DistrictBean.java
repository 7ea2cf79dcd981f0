/*
 * Mutable id and name pair with plain getters and setters; nothing is checked or converted.
 */
package com.norneren.client.service;

public class DistrictBean {
	private String id;
	private String dname;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDname() {
		return dname;
	}

	public void setDname(String dname) {
		this.dname = dname;
	}
}
