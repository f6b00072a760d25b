package app.analytics.sdk.base.model.core;

import app.model.SdkApi;

/**
 * The SDK as its senders see it: the API plus the logged-in account and its online session.
 */
public interface SdkClient extends SdkApi {
	String getAccountId();

	String getOnlineSessionId();
}
