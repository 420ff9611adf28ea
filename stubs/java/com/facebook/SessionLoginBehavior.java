package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x login behaviours; the stand-in signs in without asking, so
 * the behaviour changes nothing.
 */
public enum SessionLoginBehavior {
	/**
	 * The SDK also has SSO_ONLY and SUPPRESS_SSO.
	 */
	SSO_WITH_FALLBACK
}
