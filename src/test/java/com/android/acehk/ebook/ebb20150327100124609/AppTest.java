/*
 * The base of the app's Robolectric tests. VendorServer runs for the length of each test class,
 * and the helpers open activities from intents and let work from the app's own threads reach the
 * main looper.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.VendorServer;

/** What the tests share: the stand-in server, the app's start, and waiting for its threads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void startServer() throws Exception {
		VendorServer.start();
	}

	@AfterClass
	public static void stopServer() {
		VendorServer.stop();
	}

	/** Runs the main looper until the condition holds, while the app's threads work. */
	static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 20 ms, about ten seconds. Each round idles the main looper, so
		// handler posts and runOnUiThread work from the app's threads get to run.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Starts the activity that the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) throws Exception {
		// The intent must name its component explicitly; setup drives the activity through create,
		// start and resume.
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The launcher's start: Welcome, then Cover after the splash, whose first run builds the index. */
	static Cover start() throws Exception {
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Two seconds of looper time let the splash start Cover. Then isInit in ebConfig marks the
		// index as built, and one more idle drains anything queued meanwhile.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Cover cover = open(shadowOf(welcome).getNextStartedActivity());
		waitUntil(() -> cover.getSharedPreferences("ebConfig", 0).getBoolean("isInit", false));
		shadowOf(Looper.getMainLooper()).idle();
		return cover;
	}
}
