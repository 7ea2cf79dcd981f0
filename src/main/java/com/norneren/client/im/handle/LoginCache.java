/*
 * Remembers which cid logged in last and, under a key built from "lastlogincid" plus that cid,
 * that login's result string; both loads return an empty string when nothing was saved.
 */
package com.norneren.client.im.handle;

import android.content.Context;

import com.norneren.client.service.DBparam;

public class LoginCache {

	public void saveLogin(Context c, String cid, String result) {
		DBparam.saveParam(c, "lastlogincid", cid);
		// The result key includes the cid, so each account keeps its own result, and saving
		// another cid does not remove an earlier one.
		DBparam.saveParam(c, "lastlogincid" + cid, result);
	}

	public String loadLastLoginCid(Context c) {
		return DBparam.getParam(c, "lastlogincid", "");
	}

	public String loadLastLogin(Context c, String cid) {
		return DBparam.getParam(c, "lastlogincid"+cid, "");
	}
}
