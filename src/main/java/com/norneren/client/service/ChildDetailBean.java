/*
 * Read-only holder of a card's details: only getters are present, and the class itself assigns
 * none of the fields.
 */
package com.norneren.client.service;

/**
 * Details of a bound card, kept by LemiApp and listed by ChildManagerAdapter.
 */
public class ChildDetailBean {
	private String tid;
	private String stuName;
	private String stuNo;
	private String stuclass;
	private String school;
	private String address;
	/**
	 * Kept as raw text; nothing here parses or checks it.
	 */
	private String validdate;

	public String getTid() {
		return tid;
	}

	public String getStuName() {
		return stuName;
	}

	public String getStuNo() {
		return stuNo;
	}

	public String getStuclass() {
		return stuclass;
	}

	public String getSchool() {
		return school;
	}

	public String getAddress() {
		return address;
	}

	public String getValiddate() {
		return validdate;
	}
}
