package com.facebook;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Stand-in for the Facebook SDK 3.x access token: the token text and the permissions that it
 * grants.
 */
public final class AccessToken {
	final String token;
	final List<String> permissions = new ArrayList<String>();

	private AccessToken(String token) {
		this.token = token;
	}

	/**
	 * Drops expiry, refresh time and source, which the SDK's token keeps.
	 */
	public static AccessToken createFromExistingAccessToken(String accessToken, Date expirationTime,
			Date lastRefreshTime, Object accessTokenSource, List<String> permissions) {
		AccessToken result = new AccessToken(accessToken);
		if (permissions != null)
			result.permissions.addAll(permissions);
		return result;
	}
}
