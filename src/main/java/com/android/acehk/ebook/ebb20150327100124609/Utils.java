/*
 * Static helpers that read app and device details. getChannel reads the text of a channel tag from
 * the asset appchannel.xml. getDeviceId reads the phone's device id. getAppId returns the last
 * dot-separated segment of the package name.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Utils {

	/**
	 * Returns "" when the asset cannot be opened or the XML cannot be parsed, since both
	 * exceptions are caught here.
	 */
	public static String getChannel(Context context){
		InputStream is = null;
		String strChannel = "";
		try {
			is = context.getAssets().open("appchannel.xml");
			if(is != null){
				try {
					strChannel = getAppChannel(is);
					// Guards against a null result so callers always get a non-null string.
					if(strChannel == null){
						strChannel = "";
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
		return strChannel;
	}
	/**
	 * 使用xml解析Assets 目录下的appchannel.xml 文件，获取渠道号
	 */
	private static String getAppChannel(InputStream is) throws XmlPullParserException, IOException {
		String strAppChannel = "";
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is,"UTF-8");
		int type = parser.getEventType();
		String name = parser.getName();
		// Every channel start tag overwrites the result, so the last one in the document wins;
		// with no such tag the result stays "".
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				name = parser.getName();
				if ("channel".equals(name)) {
					strAppChannel = parser.nextText();
				}
				break;
			}

			type = parser.next();
		}
		// The stream is closed here only after the parser reaches the end of the document.
		is.close();
		return strAppChannel;
	}
	/**
	 * 获取手机设备的唯一标示
	 */
	public static String getDeviceId(Context context){
		// Uses TelephonyManager.getDeviceId directly, the same source UnipayStartActivity uses for
		// its deviceId.
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/** 获取 appId */
	public static String getAppId(Context context) {
		PackageManager pm = context.getPackageManager();
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		ApplicationInfo applicationInfo = packageInfo.applicationInfo;
		String appId = applicationInfo.packageName;
		// Same rule as UnipayStartActivity.getAppInfo: "a.b.c" gives "c".
		appId = appId.substring(appId.lastIndexOf(".") + 1, appId.length());
		return appId;
	}
}
