/*
 * Public contract for the analytics SDK: init, account and role login and logout, account
 * registration, and payment and custom event reporting. It also exposes queries for the current
 * role and the version.
 */
package app.model;

import android.content.Context;

import java.util.Map;

public interface SdkApi {

	void init(Context context);

	RoleInfo getRoleInfo();

	void onRoleLogin(RoleInfo roleInfo);

	void onAccountLogin(String accountId);

	void onPayFinish(PayInfo payInfo);

	String getVersion();

	void onRoleLogout();

	void onAccountRegist(String accountId, Map extra);

	void onEvent(EventInfo eventInfo);
}
