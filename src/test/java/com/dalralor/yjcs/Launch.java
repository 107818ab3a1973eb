/*
 * Walks the app's screens the way a host would, starting from the manifest's launcher intent and
 * following each activity the current one starts. Each pass idles the main looper, prints the
 * current window's visible text when it changes, and picks up the next started intent. A new
 * intent pauses and stops the old screen before the new one is set up and its class name printed.
 * The walk ends once 5 seconds pass with no new screen.
 */
package com.dalralor.yjcs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: plays the host's part under Robolectric (mvn -q test -Dtest=Launch).
 * Starts the manifest's launcher, then each screen that the app asks for, and prints what each shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<? extends Activity> screen = null;
		String shown = "";
		long last = System.currentTimeMillis();
		while (System.currentTimeMillis() - last < 5000) {
			if (intent != null) {
				if (screen != null) {
					screen.pause().stop();
				}
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				screen = Robolectric.buildActivity(type, intent).setup();
				System.out.println("== " + type.getName());
				last = System.currentTimeMillis();
			}
			shadowOf(Looper.getMainLooper()).idle();
			String texts = texts(screen.get().getWindow().getDecorView());
			if (!texts.equals(shown)) {
				System.out.println(texts);
				shown = texts;
			}
			Thread.sleep(100);
			// Null when nothing new was started, so the loop keeps idling the same screen until
			// the timer runs out.
			intent = shadowOf(screen.get()).getNextStartedActivity();
		}
	}

	private static String texts(View view) {
		// A view that is INVISIBLE or GONE drops out together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		// Buttons and edit fields are TextViews as well, so their labels are included, each
		// followed by a space.
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		String texts = "";
		// Children are visited in order, depth first, so the texts read in layout order.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts += texts(((ViewGroup) view).getChildAt(i));
			}
		}
		return texts;
	}
}
