package io.rong.imkit;

/**
 * Stand-in for the RongCloud IM kit, a service that is not rebuilt here. No IM connection is
 * made, so there is no instance and the callers skip it.
 */
public class RongIM {

	public static RongIM getInstance() {
		return null;
	}

	public void logout() {
	}
}
