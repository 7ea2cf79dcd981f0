/*
 * Fixed once built: the constructor sets all three fields and only getters follow, so rows can be
 * linked by matching a row's pid to another's id.
 */
package com.norneren.client.service;

/**
 * A row of the city table: a province has pid "0", a city the id of its province, a district the
 * id of its city.
 */
public class City {
	private String id;
	private String pid;
	private String fname;

	public City(String id, String pid, String fname) {
		this.id = id;
		this.pid = pid;
		this.fname = fname;
	}

	public String getId() {
		return id;
	}

	public String getPid() {
		return pid;
	}

	public String getFname() {
		return fname;
	}
}
