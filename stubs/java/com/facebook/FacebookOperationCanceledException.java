package com.facebook;

/**
 * Stand-in for the Facebook SDK 3.x error of an operation that the player cancelled.
 */
public class FacebookOperationCanceledException extends FacebookException {
	/**
	 * The SDK's class also takes a cause.
	 */
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}
