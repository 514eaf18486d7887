/*
 * Wraps the cachedData preferences, which hold the last ad-status JSON and the time of its last
 * good fetch.
 */
package com.utils.ace;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the ad-flags JSON and the time of its last good fetch.
 */
public class GetCachedData {
	private SharedPreferences sp;

	public GetCachedData(Context context) {
		sp = context.getSharedPreferences("cachedData", Context.MODE_PRIVATE);
	}

	public long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	public long getAdStatusSuccessTime() {
		// Zero when no success time has ever been stored.
		return sp.getLong("adStatusSuccessTime", 0L);
	}

	public void putAdStatusSuccessTime(long time) {
		// commit writes synchronously, so the value is on disk when this method returns.
		sp.edit().putLong("adStatusSuccessTime", time).commit();
	}

	public String getAdStatusCacheJSONData() {
		// An empty string, not null, when nothing is cached.
		return sp.getString("adStatusCacheJSONData", "");
	}

	public void putAdStatusCacheJSONData(String json) {
		sp.edit().putString("adStatusCacheJSONData", json).commit();
	}
}
