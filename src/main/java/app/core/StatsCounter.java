/*
 * Counts activities, logins, role registrations and payments for this install in a lazily created
 * singleton. Each count is stored in preferences as it changes. loadCounters adds the stored
 * totals to the in-memory ones. getStats returns all four as strings, under the same keys used for
 * storage. Login and payment records are also forwarded to the Gdt and Ocean helpers when
 * RemoteConfig enables them.
 */
package app.core;

import android.content.Context;

import device.util.AppLogHelper;
import device.util.GdtReflectHelper;
import device.util.PrefsHelper;

import java.util.HashMap;
import java.util.Map;

public class StatsCounter {
	
	private static StatsCounter instance;
	private int activityCount = 0;
	private int loginCount = 0;
	private int roleRegisterCount = 0;
	private int payCount = 0;
	
	private StatsCounter() {
		
	}

	public static StatsCounter getInstance() {
		if (instance == null) {
			synchronized (StatsCounter.class) {
				if (instance == null) {
					instance = new StatsCounter();
				}
			}
		}
		return instance;
	}

	public Map<String, String> getStats() {
		Map stats = new HashMap();
		stats.put("activityNumber", String.valueOf(this.activityCount));
		stats.put("loginNumber", String.valueOf(this.loginCount));
		stats.put("roleRegistNumber", String.valueOf(this.roleRegisterCount));
		stats.put("payNumber", String.valueOf(this.payCount));
		return stats;
	}

	/**
	 * Adds rather than assigns. With a stored loginNumber of 3 and an in-memory 0, loginCount
	 * becomes 3; a second call would make it 6.
	 */
	public void loadCounters(Context context) {
		this.activityCount += PrefsHelper.getIntPref(context, "activityNumber", 0);
		this.loginCount += PrefsHelper.getIntPref(context, "loginNumber", 0);
		this.roleRegisterCount += PrefsHelper.getIntPref(context, "roleRegistNumber", 0);
		this.payCount += PrefsHelper.getIntPref(context, "payNumber", 0);
	}

	public void recordLogin(Context context) {
		// Pre-increment stores the new total, so the first login writes 1.
		PrefsHelper.putIntPref(context, "loginNumber", ++this.loginCount);

		if (RemoteConfig.getInstance().isEnableGdt()) {
			GdtReflectHelper.getInstance().onLogin("acmegames", true);
		}
	}

	public void recordActivity(Context context) {
		PrefsHelper.putIntPref(context, "activityNumber", ++this.activityCount);
	}

	/**
	 * The Gdt helper gets amount whole, but the Ocean helper gets it after integer division by
	 * 100, so 1999 becomes 19.
	 */
	public void recordPay(Context context, int amount) {
		PrefsHelper.putIntPref(context, "payNumber", ++this.payCount);

		if (RemoteConfig.getInstance().isEnableOcean()) {
			AppLogHelper.getInstance().reportPurchase("", "", "", 1, "acmegames", "¥", true,
					amount / 100);
		}

		if (RemoteConfig.getInstance().isEnableGdt())
			GdtReflectHelper.getInstance().onPurchase("", "", "", 1, "acmegames", "CNY", amount, true);
	}
}
