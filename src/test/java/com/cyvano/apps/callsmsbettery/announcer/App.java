package com.cyvano.apps.callsmsbettery.announcer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.time.Duration;

import appserver.AppServer;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/** Test helper: the app as the phone runs it. */
class App {

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences("app_pref", Context.MODE_PRIVATE);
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

	/** Launches the main screen against this app server, and lets its fetches run. */
	static MainActivity launch(AppServer server) {
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher());
		main.get().link = server.url("frontlink.php");
		main.get().newappfrontlink = server.url("getonelink.php");
		main.setup();
		background.runAll();
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
		ShadowPausedAsyncTask.overrideExecutor(null);
		return main.get();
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

	/**
	 * Runs the event as the phone would deliver it, then starts the TextToSpeech engine that it
	 * made, and returns what that engine spoke: null when nothing, or when no engine was made.
	 */
	static String spoken(Runnable event) {
		TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
		event.run();
		shadowOf(getMainLooper()).idle();
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		if (tts == before) {
			return null;
		}
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return shadowOf(tts).getLastSpokenText();
	}

	static void put(String key, boolean value) {
		prefs().edit().putBoolean(key, value).commit();
	}

	/** The phone's contacts: this number alone has this name (none when null). */
	static void contacts(String number, String name) {
		Contacts.number = number;
		Contacts.name = name;
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
	}

	/** The phone's contacts provider, answering PhoneLookup queries. */
	public static class Contacts extends ContentProvider {
		static String number, name;
		static int lookups;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			lookups++;
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getLastPathSegment().equals(number) && name != null) {
				cursor.addRow(new Object[] { name });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A GSM SMS-DELIVER PDU from this national number, with this ASCII text in 7-bit packing. */
	static byte[] smsPdu(String from, String text) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre
		pdu.write(0x04); // SMS-DELIVER, no more messages
		pdu.write(from.length());
		pdu.write(0x81); // national number
		for (int i = 0; i < from.length(); i += 2) {
			int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF;
			pdu.write(high << 4 | from.charAt(i) - '0');
		}
		pdu.write(0x00); // protocol
		pdu.write(0x00); // GSM 7-bit alphabet
		pdu.write(new byte[] { 0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00 }, 0, 7); // time stamp
		pdu.write(text.length());
		int bits = 0, septets = 0;
		for (char c : text.toCharArray()) {
			septets |= c << bits;
			for (bits += 7; bits >= 8; bits -= 8, septets >>= 8) {
				pdu.write(septets & 0xFF);
			}
		}
		if (bits > 0) {
			pdu.write(septets);
		}
		return pdu.toByteArray();
	}
}
