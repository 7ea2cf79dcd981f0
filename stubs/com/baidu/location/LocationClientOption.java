package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's options: GPS on or off and the interval between fixes.
 */
public class LocationClientOption {
	private boolean openGps;
	private int scanSpan;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}

	/** The platform's fixes are plain WGS-84 coordinates, whatever type is asked for. */
	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}
}
