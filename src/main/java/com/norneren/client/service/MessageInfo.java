/*
 * Plain mutable holder with a getter and setter per field; nothing is validated or converted, so
 * strings stay null and id stays 0 until set. Times are kept as text here, not parsed.
 */
package com.norneren.client.service;

/**
 * A message of the messages table.
 */
public class MessageInfo {
	/**
	 * The numeric id is separate from the text msgid; this class never ties the two together.
	 */
	private int id;
	private String msgid;
	private String mtype;
	private String roomid;
	private String fid;
	private String ftype;
	private String fnick;
	private String body;
	private String mime;
	private String mtime;
	/**
	 * Kept as raw strings; this class gives ex1 and ex2 no meaning.
	 */
	private String ex1;
	private String ex2;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getMtype() {
		return mtype;
	}

	public void setMtype(String mtype) {
		this.mtype = mtype;
	}

	public String getRoomid() {
		return roomid;
	}

	public void setRoomid(String roomid) {
		this.roomid = roomid;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

	public String getFnick() {
		return fnick;
	}

	public void setFnick(String fnick) {
		this.fnick = fnick;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getMime() {
		return mime;
	}

	public void setMime(String mime) {
		this.mime = mime;
	}

	public String getMtime() {
		return mtime;
	}

	public void setMtime(String mtime) {
		this.mtime = mtime;
	}

	public String getEx1() {
		return ex1;
	}

	public void setEx1(String ex1) {
		this.ex1 = ex1;
	}

	public String getEx2() {
		return ex2;
	}

	public void setEx2(String ex2) {
		this.ex2 = ex2;
	}
}
