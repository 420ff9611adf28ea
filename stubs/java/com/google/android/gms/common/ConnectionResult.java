package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult: the error code of a failed connection.
 */
public final class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;

	/**
	 * Takes no PendingIntent, so no resolution can be started, unlike Play services.
	 */
	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	@Override
	public String toString() {
		return "ConnectionResult{errorCode=" + errorCode + "}";
	}
}
