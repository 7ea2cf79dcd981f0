/*
 * Plain holder: each field has a getter and a setter that store the value as given, with no
 * checks. Strings stay null and the two ints stay 0 until set.
 */
package com.norneren.client.service;

/**
 * A message of the older message table.
 */
public class MessageBean {
	private String jid;
	private String name;
	private String text;
	/**
	 * A raw int, like type; this class defines no constants for their values.
	 */
	private int inout;
	private int type;
	private String path;
	private String more;
	private String date;
	private String roomid;
	private String messageId;

	public String getJid() {
		return jid;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getInout() {
		return inout;
	}

	public void setInout(int inout) {
		this.inout = inout;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getMore() {
		return more;
	}

	public void setMore(String more) {
		this.more = more;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
}
