/*
 * Checks what BettaryAlertService speaks for each ACTION_BATTERY_CHANGED broadcast, given the
 * level and switch that Battery_Page stores. It also checks the AlarmReceiver notification and
 * that nothing is spoken once the service stops. today moves the default time zone so an alarm
 * fires on a chosen weekday, and restoreZone puts the zone back after each test.
 */
package com.cyvano.apps.callsmsbettery.announcer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BatteryAlertTest {

	static final String LOW = "The phone is low please connect the charger.";

	Context context = App.context();
	/**
	 * The zone is captured when the test object is built, before today can change it.
	 */
	TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Starts the service with the intent that Battery_Page's switch starts it with. */
	ServiceController<BettaryAlertService> startFrom(Battery_Page page) {
		// Clicking the switch makes the app start the service; that exact intent then drives a
		// real created and started service.
		page.findViewById(R.id.bettaryswitch).performClick();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		return Robolectric.buildService(BettaryAlertService.class, started).create().startCommand(0, 1);
	}

	/** Shifts the clock's zone by whole days until today is this day of the week. */
	void today(int dayOfWeek) {
		// Each pass sets the zone one more day ahead of UTC, starting at zero. For example, if it
		// is Wednesday in UTC, Saturday is reached at an offset of 3 days. Seven offsets cover
		// every weekday, and 6 × 86400000 stays within int range.
		for (int days = 0; Calendar.getInstance().get(Calendar.DAY_OF_WEEK) != dayOfWeek; days++) {
			TimeZone.setDefault(new SimpleTimeZone(days * 86400000, "Shifted"));
		}
	}

	/**
	 * The extras use the key strings that BatteryManager's EXTRA_STATUS, EXTRA_LEVEL and
	 * EXTRA_HEALTH stand for.
	 */
	String battery(int status, int level, int health) {
		return App.spoken(() -> context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("status", status).putExtra("level", level).putExtra("health", health)));
	}

	String battery(int status, int level) {
		return battery(status, level, BatteryManager.BATTERY_HEALTH_GOOD);
	}

	@Test
	public void lowBatteryIsSpokenThenNotifiedUntilTheServiceStops() throws Exception {
		Battery_Page page = App.open(Battery_Page.class, "Battery");
		((SeekBar) page.findViewById(R.id.seekBar1)).setProgress(20);
		ServiceController<BettaryAlertService> service = startFrom(page);
		assertEquals(LOW, battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 20));

		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarm = shadowOf(alarms).getNextScheduledAlarm().operation;
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm).getSavedIntent().getComponent().getClassName());
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The same alarm posts nothing on a Saturday. On a Monday it posts notification 1 with the
		// stored "20 %".
		today(Calendar.SATURDAY);
		alarm.send();
		shadowOf(getMainLooper()).idle();
		assertNull(shadowOf(notifications).getNotification(1));
		today(Calendar.MONDAY);
		alarm.send();
		shadowOf(getMainLooper()).idle();
		Notification posted = shadowOf(notifications).getNotification(1);
		assertEquals("Your Battery level is 20 %", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(context.getString(R.string.app_name), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// A second click stops the service; once it is destroyed, a low-battery broadcast makes no
		// engine.
		page.findViewById(R.id.bettaryswitch).performClick();
		assertEquals(BettaryAlertService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertNull(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 20));
	}

	@Test
	public void sentenceFollowsStatusLevelAndSettings() {
		// Without any stored level, a charging phone at 15 is simply read as its level.
		Robolectric.buildService(BettaryAlertService.class).create().startCommand(0, 1);
		assertEquals("The phone's battery 15.", battery(BatteryManager.BATTERY_STATUS_CHARGING, 15));
		// With "15:5" stored, discharging at 15 and not charging at 5 both give LOW, and 30 gives
		// nothing. Level 0, overheat and full each have their own sentence.
		App.prefs().edit().putString("bettarySelectorString", "15:5").putInt("pp", 80).commit();
		assertEquals(LOW, battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 15));
		assertEquals(LOW, battery(BatteryManager.BATTERY_STATUS_NOT_CHARGING, 5));
		assertNull(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 30));
		assertEquals("The phone needs charging right away.", battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 0));
		assertNull(battery(BatteryManager.BATTERY_STATUS_UNKNOWN, 15));
		assertEquals("The phone's battery feels very hot!", battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 15, BatteryManager.BATTERY_HEALTH_OVERHEAT));
		assertEquals("The phone is fully charged up and please remove charger.", battery(BatteryManager.BATTERY_STATUS_FULL, 100));

		// With "80" stored, only 80 itself is spoken while charging; 79 is not.
		App.prefs().edit().putString("bettarySelectorString", "80").commit();
		assertEquals("The phone's battery 80.", battery(BatteryManager.BATTERY_STATUS_CHARGING, 80));
		assertNull(battery(BatteryManager.BATTERY_STATUS_CHARGING, 79));
		App.prefs().edit().putString("bettarySelectorString", "100").putInt("pp", 100).commit();
		assertEquals("The phone's battery is fully charged please remove charger.", battery(BatteryManager.BATTERY_STATUS_CHARGING, 100));
	}
}
