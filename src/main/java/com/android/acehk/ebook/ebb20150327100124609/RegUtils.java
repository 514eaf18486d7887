/*
 * Static helpers that keep registration data in the private SharedPreferences file "config_info":
 * the user name, the password and a boolean registration flag. When a key has never been written,
 * the readers return "user", "password" and false.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.content.Context;
import android.content.SharedPreferences;

public class RegUtils {

	/**
	 * Each value is committed in its own edit and commit blocks until written, so the name is
	 * stored even if the password commit fails.
	 */
	public static void saveUserNamePsw(Context context, String username, String userpsw) {
		SharedPreferences spUserInfo = context.getSharedPreferences("config_info", Context.MODE_PRIVATE);
		spUserInfo.edit().putString("userName", username).commit();
		spUserInfo.edit().putString("password", userpsw).commit();
	}
		
	public static String getUserName(Context context) {
		SharedPreferences spUserInfo = context.getSharedPreferences("config_info", Context.MODE_PRIVATE);
		return spUserInfo.getString("userName","user");
	}
	public static String getPassword(Context context) {
		SharedPreferences spUserInfo = context.getSharedPreferences("config_info", Context.MODE_PRIVATE);
		return spUserInfo.getString("password","password");
	}
	public static boolean getRegStatus(Context context) {
		SharedPreferences spUserInfo = context.getSharedPreferences("config_info", Context.MODE_PRIVATE);
		return spUserInfo.getBoolean("regStatus", false);
	}
	public static void setRegStatus(Context context,boolean status) {
		SharedPreferences spUserInfo = context.getSharedPreferences("config_info", Context.MODE_PRIVATE);
		spUserInfo.edit().putBoolean("regStatus", status).commit();
	}
	
}
