/*
 * Launches the app as the device launcher would and prints the text of the screen that follows the
 * splash. It opens the manifest's launch activity and lets two seconds of main-looper time pass so
 * the splash can start the next activity. It then opens that activity, waits for its progress
 * dialog to close, and walks the window's view tree.
 */
package com.android.acehk.ebook.ebb20150327100124609;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start command (mvn test -Dtest=AppStart), not one of the tests: Robolectric, the
 * app's host here, launches the manifest's launcher activity with stubs' server running, lets the
 * splash hand over, and prints what the next screen shows.
 */
public class AppStart extends AppTest {

	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity launcher = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		System.out.println("== started " + launcher.getClass().getSimpleName());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Activity screen = open(shadowOf(launcher).getNextStartedActivity());
		// Taken once, before the wait; when there is no dialog at all, the wait ends at once.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> progress == null || !progress.isShowing());
		System.out.println("== " + screen.getClass().getSimpleName() + " shows:");
		print(screen.getWindow().getDecorView());
	}

	private static void print(View view) {
		// An invisible view hides its whole subtree, so its children are skipped as well.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			String text = ((TextView) view).getText().toString();
			// Button extends TextView, so buttons print too, in brackets to set them apart from
			// plain text.
			System.out.println(view instanceof Button ? "[" + text + "]" : text);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
