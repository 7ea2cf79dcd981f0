/*
 * Resets the app-wide state of a signed-in account when run: no current card, no address, and an
 * empty card list rather than null, so code that later reads the list gets zero entries.
 */
package com.norneren.client.im.handle;

import com.norneren.client.service.ChildBean;
import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.ui.LemiApp;

import java.util.ArrayList;

public class LogoutHandle implements Runnable{
	private LemiApp lemiApp;
	
	public LogoutHandle(LemiApp lemiApp) {
		this.lemiApp = lemiApp;
	}

	@Override
	public void run() {
		// the next account starts with none of this one's cards or address
		lemiApp.setCurChild(null);
		lemiApp.setChildren(new ArrayList<ChildBean>());
		lemiApp.setAddress(null);
		LogUtil.d("logout", "ok");
	}

}
