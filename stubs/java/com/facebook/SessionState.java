package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x session states: the stand-in's sessions only ever open.
 */
public enum SessionState {
	/**
	 * The SDK also has CLOSED and CLOSED_LOGIN_FAILED, among others.
	 */
	OPENED
}
