/*
 * Checks that Welcome and Cover reach the vendor's HTTP services off the main thread: ad flags are
 * fetched, cached with a success time and reused, and an update check posts a notification. State
 * is shared through the GetCachedData store and the static GrobalVar fields, so the order of steps
 * inside each test matters. waitUntil polls because the answers arrive on other threads.
 * VendorServer.publishVersion changes what the update service answers.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rallatec.comm.GrobalVar;
import com.utils.ace.GetCachedData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.VendorServer;

public class VendorServicesTest extends AppTest {
	/**
	 * This is the exact body that the flag service returns.
	 */
	private static final String FLAGS = "{\"adBookFlag\":\"0\",\"baiduFlag\":\"0\"}";

	@Test
	public void adFlagsAreFetchedThenTakenFromTheCacheForADay() throws Exception {
		GetCachedData cache = new GetCachedData(RuntimeEnvironment.getApplication());
		Robolectric.buildActivity(Welcome.class).setup();
		// The cache starts empty, so the first Welcome has to fetch the flags.
		waitUntil(() -> !cache.getAdStatusCacheJSONData().isEmpty());
		assertEquals(FLAGS, cache.getAdStatusCacheJSONData());
		assertEquals("0", GrobalVar.adBookFlag);
		long fetched = cache.getAdStatusSuccessTime();
		assertTrue(System.currentTimeMillis() - fetched < 60000);

		// A recent success time makes the second Welcome use this cached body: adBookFlag is read
		// during setup, and baiduFlag only after a short wait and an idle main loop.
		cache.putAdStatusCacheJSONData("{\"adBookFlag\":\"1\",\"baiduFlag\":\"1\"}");
		Robolectric.buildActivity(Welcome.class).setup();
		assertEquals("1", GrobalVar.adBookFlag);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", GrobalVar.baiduFlag);
		// The success time is unchanged, so no new fetch happened.
		assertEquals(fetched, cache.getAdStatusSuccessTime());

		// An empty cached body forces a fetch even though the success time is recent.
		cache.putAdStatusCacheJSONData("");
		Robolectric.buildActivity(Welcome.class).setup();
		waitUntil(() -> FLAGS.equals(cache.getAdStatusCacheJSONData()));
		assertEquals("0", GrobalVar.baiduFlag);
	}

	@Test
	public void updateCheckPostsANotificationOnlyForANewerVersion() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		start();
		// The sleep gives the update check time to answer; with no newer version published,
		// nothing is posted.
		Thread.sleep(300);
		assertEquals(0, shadowOf(notifications).size());

		String url = "http://www.vendor.example/books/ebook-1.1.apk";
		VendorServer.publishVersion(app.getPackageName(), 2, "1.1", url);
		try {
			Robolectric.buildActivity(Cover.class).setup();
			// The finally puts back versionCode 1 even if this wait fails, so other tests don't
			// see the newer version.
			waitUntil(() -> shadowOf(notifications).size() == 1);
		} finally {
			VendorServer.publishVersion(app.getPackageName(), 1, "1.0", url);
		}
		Notification notice = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.app_name), shadowOf(notice).getContentTitle());
		// Tapping the notice opens ACTION_VIEW on the download URL that was published.
		Intent download = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals(url, download.getDataString());
	}
}
