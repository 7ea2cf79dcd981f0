/*
 * Serializable record of one card (child) entry, built from a server JSON object or filled through
 * setters. RefreshChildrenHandle builds one per element of the server's body array and stores them
 * in the app. RefreshPhotoHandle reads each entry's tid and photourl. An empty instance with
 * refresh set is posted on the EventBus as a signal that the list changed. getBundle wraps the
 * instance for passing between Android components.
 */
package com.norneren.client.service;

import android.os.Bundle;

import java.io.Serializable;

import org.json.JSONObject;

public class ChildBean implements Serializable{
	/**
	 * Fixed so that an instance written by getBundle still reads back after compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -2124949834842728063L;

	private String tid;
	
	private String nickname;
	
	private String tmobile;
	
	private String longitude;
	
	private String latitude;
	
	private String loc;
	
	private String postime;
	
	private String ttype;
	
	private String photourl;
	
	private String validdate;
	
	private String classid;
	
	private String schoolid;
	
	private String battery;
	
	private String schooladdress;
	
	private String schoolx;
	
	private String schooly;
	
	private String homeaddress;
	
	private String homex;
	
	private String homey;
	
	/**
	 * Not filled from JSON; only setters change it, so a freshly parsed entry is never marked
	 * current.
	 */
	private boolean currentChild = false;
	
	/**
	 * True only on the marker instance that RefreshChildrenHandle posts after it replaces the
	 * list; parsed entries keep false.
	 */
	private boolean refresh = false;
	

	public ChildBean() {
	}

	/**
	 * optString turns a missing key into "" and, in Android's org.json, a JSON null into the text
	 * "null", so these fields are never null after this constructor.
	 */
	public ChildBean(JSONObject o) {
		tid = o.optString("tid");
		nickname = o.optString("nickname");
		tmobile = o.optString("tmobile");
		// The server sends position as x and y, stored here as longitude and latitude.
		longitude = o.optString("x");
		latitude = o.optString("y");
		loc = o.optString("loc");
		postime = o.optString("postime");
		ttype = o.optString("ttype");
		photourl = o.optString("photourl");
		validdate = o.optString("validdate");
		// The server key is electricity; getBattery reads it back.
		battery = o.optString("electricity");
		schooladdress = o.optString("schooladdress");
		schoolx = o.optString("schoolX");
		schooly = o.optString("schoolY");
		homeaddress = o.optString("homeaddress");
		homex = o.optString("homeX");
		homey = o.optString("homeY");
		// Unlike the fields above, classid and schoolid stay null when the key is absent, so a
		// caller can tell a missing id from an empty one.
		if(o.has("classid")){
			classid = o.optString("classid");
		}
		if(o.has("schoolid")){
			schoolid = o.optString("schoolid");
		}
	}
	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTmobile() {
		return tmobile;
	}

	public void setTmobile(String tmobile) {
		this.tmobile = tmobile;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLoc() {
		return loc;
	}

	public void setLoc(String loc) {
		this.loc = loc;
	}

	public String getPostime() {
		return postime;
	}

	public void setPostime(String postime) {
		this.postime = postime;
	}

	public String getTtype() {
		return ttype;
	}

	public void setTtype(String ttype) {
		this.ttype = ttype;
	}

	public String getPhotourl() {
		return photourl;
	}

	public void setPhotourl(String photourl) {
		this.photourl = photourl;
	}

	public String getValiddate() {
		return validdate;
	}

	public void setValiddate(String validdate) {
		this.validdate = validdate;
	}
	
	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}
	
	public String getSchoolid() {
		return schoolid;
	}

	public void setSchoolid(String schoolid) {
		this.schoolid = schoolid;
	}
	
	

	public String getBattery() {
		// Covers both the no-arg constructor (null) and a JSON null parsed as the text "null"; for
		// example, electricity:null reads as "100". An empty string is returned as is.
		if(battery == null || "null".equals(battery)){
			return "100";
		}else{
			return battery;
		}
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}
	
	

	public String getSchooladdress() {
		return schooladdress;
	}

	public void setSchooladdress(String schooladdress) {
		this.schooladdress = schooladdress;
	}

	public String getSchoolx() {
		return schoolx;
	}

	public void setSchoolx(String schoolx) {
		this.schoolx = schoolx;
	}

	public String getSchooly() {
		return schooly;
	}

	public void setSchooly(String schooly) {
		this.schooly = schooly;
	}

	public String getHomeaddress() {
		return homeaddress;
	}

	public void setHomeaddress(String homeaddress) {
		this.homeaddress = homeaddress;
	}

	public String getHomex() {
		return homex;
	}

	public void setHomex(String homex) {
		this.homex = homex;
	}

	public String getHomey() {
		return homey;
	}

	public void setHomey(String homey) {
		this.homey = homey;
	}
	
	public boolean isCurrentChild() {
		return currentChild;
	}

	public void setCurrentChild(boolean currentChild) {
		this.currentChild = currentChild;
	}
	
	

	public boolean isRefresh() {
		return refresh;
	}

	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}

	/**
	 * RefreshChildrenHandle logs each parsed entry with this text.
	 */
	@Override
	public String toString() {
		return "ChildBean [tid=" + tid + ", nickname=" + nickname
				+ ", tmobile=" + tmobile + ", longitude=" + longitude
				+ ", latitude=" + latitude + ", loc=" + loc + ", postime="
				+ postime + ", ttype=" + ttype + ", photourl=" + photourl
				+ ", validdate=" + validdate + ", classid=" + classid
				+ ", schoolid=" + schoolid + ", battery=" + battery
				+ ", schooladdress=" + schooladdress + ", schoolx=" + schoolx
				+ ", schooly=" + schooly + ", homeaddress=" + homeaddress
				+ ", homex=" + homex + ", homey=" + homey + "]";
	}

	/**
	 * Receivers read the entry back from the Bundle under the key "childbean".
	 */
	public Bundle getBundle() {
		Bundle bd = new Bundle();
		bd.putSerializable("childbean", this);
		return bd;
	}

}
