/*
 * Opens each settings screen through the main screen's button and checks its stored state. It
 * checks that switches, filter boxes, the read box and the battery level are written to the
 * app_pref preferences and shown again when the screen reopens. Battery_Page also starts or stops
 * BettaryAlertService to match its switch, and cancels notification 1 when switched off.
 */
package com.cyvano.apps.callsmsbettery.announcer;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

	/**
	 * The order unknown, known, both must match the key order that callers pass to
	 * assertOneOfFilter.
	 */
	static final int[] FILTERS = { R.id.chkUnknown, R.id.chkKnown, R.id.chkBoth };

	SharedPreferences prefs = App.prefs();
	ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	static boolean checked(Activity page, int id) {
		return ((CheckBox) page.findViewById(id)).isChecked();
	}

	/** The switch's state, and the image that shows it. */
	static void assertSwitch(boolean on, ToggleButton toggle) {
		assertEquals(on, toggle.isChecked());
		// The background must come from the drawable for that state, not just follow isChecked.
		assertEquals(on ? R.drawable.switch_on_128 : R.drawable.switch_off_128,
				shadowOf(toggle.getBackground()).getCreatedFromResId());
	}

	/** The filter box with this id is checked, and the other two are not. */
	static void assertFilter(Activity page, int id) {
		for (int filter : FILTERS) {
			assertEquals(filter == id, checked(page, filter));
		}
	}

	/** Checking each filter box leaves it alone checked, and stores that choice only. */
	void assertOneOfFilter(Activity page, String... keys) {
		for (int i = 0; i < FILTERS.length; i++) {
			((CheckBox) page.findViewById(FILTERS[i])).performClick();
			assertFilter(page, FILTERS[i]);
			for (int j = 0; j < FILTERS.length; j++) {
				// The default passed to getBoolean is the opposite of the expected value, so a
				// missing key fails too. For example, after the first box is clicked, keys[0] must
				// read true with default false, and keys[1] must read false with default true.
				assertEquals(i == j, prefs.getBoolean(keys[j], i != j));
			}
		}
	}

	@Test
	public void callPageStoresAndRestoresItsSwitchAndFilter() {
		// When nothing is stored, the call switch is on and the both filter is checked.
		Call_Page page = App.open(Call_Page.class, "Call");
		ToggleButton toggle = (ToggleButton) page.findViewById(R.id.callswitch);
		assertSwitch(true, toggle);
		assertFilter(page, R.id.chkBoth);

		toggle.performClick();
		assertSwitch(false, toggle);
		assertFalse(prefs.getBoolean("CallPref", true));
		// The loop ends with chkBoth checked, so the click on chkKnown that follows is what
		// reopening must show.
		assertOneOfFilter(page, "uk1", "k1", "boww1");
		((CheckBox) page.findViewById(R.id.chkKnown)).performClick();

		Call_Page again = App.open(Call_Page.class, "Call");
		assertSwitch(false, (ToggleButton) again.findViewById(R.id.callswitch));
		assertFilter(again, R.id.chkKnown);
		again.findViewById(R.id.callswitch).performClick();
		assertTrue(prefs.getBoolean("CallPref", false));
		assertSwitch(true, (ToggleButton) again.findViewById(R.id.callswitch));
	}

	@Test
	public void smsPageStoresAndRestoresItsSwitchFilterAndReadBox() {
		Sms_Page page = App.open(Sms_Page.class, "SMS");
		ToggleButton toggle = (ToggleButton) page.findViewById(R.id.smsswitch);
		// Unlike the call switch, the SMS switch starts off.
		assertSwitch(false, toggle);
		assertFilter(page, R.id.chkBoth);

		toggle.performClick();
		assertSwitch(true, toggle);
		assertTrue(prefs.getBoolean("isSmsNameSpeak", false));
		assertOneOfFilter(page, "uk", "k", "boww");
		CheckBox read = (CheckBox) page.findViewById(R.id.chkRead);
		assertFalse(read.isChecked());
		read.performClick();
		assertTrue(prefs.getBoolean("isSmsReadSpeak", false));

		Sms_Page again = App.open(Sms_Page.class, "SMS");
		assertSwitch(true, (ToggleButton) again.findViewById(R.id.smsswitch));
		// chkBoth is shown again because it was the last box checked before reopening.
		assertFilter(again, R.id.chkBoth);
		assertTrue(checked(again, R.id.chkRead));
		again.findViewById(R.id.smsswitch).performClick();
		assertFalse(prefs.getBoolean("isSmsNameSpeak", true));
	}

	@Test
	public void batteryPageRunsTheServiceAsItsSwitchSaysAndStoresTheLevel() {
		Battery_Page page = App.open(Battery_Page.class, "Battery");
		// Opening the page with the switch off stops the service.
		assertEquals(BettaryAlertService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		ToggleButton toggle = (ToggleButton) page.findViewById(R.id.bettaryswitch);
		assertSwitch(false, toggle);

		toggle.performClick();
		assertSwitch(true, toggle);
		assertTrue(prefs.getBoolean("isBetteryAlertSpeak", false));
		assertEquals(BettaryAlertService.class.getName(), app.getNextStartedService().getComponent().getClassName());

		SeekBar seek = (SeekBar) page.findViewById(R.id.seekBar1);
		// One progress change writes the level as an int, as a string and as a percent label, and
		// shows it out of 100.
		seek.setProgress(20);
		assertEquals(20, prefs.getInt("pp", 0));
		assertEquals("20", prefs.getString("bettarySelectorString", null));
		assertEquals("20 %", prefs.getString("batteryString", null));
		assertEquals("20/100", ((TextView) page.findViewById(R.id.txtSeek)).getText().toString());

		Battery_Page again = App.open(Battery_Page.class, "Battery");
		// Reopening with the switch on starts the service again.
		assertEquals(BettaryAlertService.class.getName(), app.getNextStartedService().getComponent().getClassName());
		assertSwitch(true, (ToggleButton) again.findViewById(R.id.bettaryswitch));
		assertEquals(20, ((SeekBar) again.findViewById(R.id.seekBar1)).getProgress());
		assertEquals("20/100", ((TextView) again.findViewById(R.id.txtSeek)).getText().toString());

		NotificationManager notifications = (NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification is posted first so the check can prove that switching off cancels id 1.
		notifications.notify(1, new Notification());
		again.findViewById(R.id.bettaryswitch).performClick();
		assertSwitch(false, (ToggleButton) again.findViewById(R.id.bettaryswitch));
		assertFalse(prefs.getBoolean("isBetteryAlertSpeak", true));
		assertNull(shadowOf(notifications).getNotification(1));
		assertEquals(BettaryAlertService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}
}
