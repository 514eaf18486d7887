/*
 * Checks on a background thread whether the vendor service knows a newer version of the installed
 * package, and tells the user if it does. The request posts the package name as a UTF-8 form and
 * reads back JSON with versionCode, versionName and downloadUrl. It compares versionCode with the
 * installed one and hands the result to UpdateNotification.show, or to a Toast on the main thread.
 * Every failure, from a timeout to a malformed reply, ends quietly in the catch.
 */
package com.ace.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Asks the vendor's update service for the newest version of this app.
 */
public class UpdateUtils {
	private static final String VERSION_URL = "http://www.vendor.example/ace/appVersion.action";

	/** A null notice (before Ice Cream Sandwich) tells of a newer version with a Toast. */
	public static void checkServiceVersion(final Context context, final UpdateNotification notice) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpParams httpParams = new BasicHttpParams();
					// Five seconds each to connect and to wait for data, so an unreachable server
					// ends the thread instead of holding it.
					HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
					HttpConnectionParams.setSoTimeout(httpParams, 5000);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("packageName", context.getPackageName()));
					HttpPost post = new HttpPost(VERSION_URL);
					post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
					HttpResponse response = new DefaultHttpClient(httpParams).execute(post);
					if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						return;
					}
					JSONObject newest = new JSONObject(EntityUtils.toString(response.getEntity()));
					int installed = context.getPackageManager()
							.getPackageInfo(context.getPackageName(), 0).versionCode;
					// Only a strictly higher code counts: a server code of 12 against an installed
					// 12 shows nothing, while 13 shows the notice.
					if (newest.getInt("versionCode") <= installed) {
						return;
					}
					final String versionName = newest.getString("versionName");
					final String downloadUrl = newest.getString("downloadUrl");
					if (notice != null) {
						notice.show(versionName, downloadUrl);
					} else {
						// Toast needs a thread with a Looper and this worker has none, so the
						// Toast is posted to the main looper.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								Toast.makeText(context, "发现新版本 " + versionName + "：" + downloadUrl,
										Toast.LENGTH_LONG).show();
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
