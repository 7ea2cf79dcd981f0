package com.norneren.client.im.handle;

import com.norneren.client.util.LogUtil;
import com.torverel.mxopen.client.ui.LemiApp;

public class LogoutHandle implements Runnable{
	private LemiApp lemiApp;
	
	public LogoutHandle(LemiApp lemiApp) {
		this.lemiApp = lemiApp;
	}

	@Override
	public void run() {
		LogUtil.d("logout", "ok");
	}

}
