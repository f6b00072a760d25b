/*
 * Returns the lazily created WhaleSdk singleton as an SdkApi, so every call yields the same
 * instance.
 */
package app.model;

import app.core.WhaleSdk;

public class SdkFactory {
	
	public static SdkApi getApi() {
		return WhaleSdk.getInstance();
	}
}
