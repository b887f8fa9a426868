package com.cyvano.apps.callsmsbettery.announcer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: the app as the phone runs it. */
class App {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences("app_pref", 0);
	}

	static void offline() {
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	static Intent launcher() {
		return context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
	}

	static MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class, launcher()).setup().get();
	}

	/** Clicks the content's button with this label; returns the activity it started, if any. */
	static Intent click(Activity activity, String label) {
		ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View child = buttons.getChildAt(i);
			if (child instanceof Button && ((Button) child).getText().toString().equals(label)) {
				child.performClick();
			}
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens a settings screen from the main screen's button, offline. */
	static <T extends Activity> T open(Class<T> page, String label) {
		offline();
		return Robolectric.buildActivity(page, click(launch(), label)).setup().get();
	}
}
