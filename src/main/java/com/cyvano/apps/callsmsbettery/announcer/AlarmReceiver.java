/*
 * Runs when the alarm set in BetteryAlertReceiver.handleNotification fires, and on weekdays posts
 * a notification that links back to Battery_Page. The number in its text is the "pp" seek bar
 * value that Battery_Page saves in "app_pref".
 */
package com.cyvano.apps.callsmsbettery.announcer;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.GregorianCalendar;

@SuppressLint("NewApi")
public class AlarmReceiver extends BroadcastReceiver {
	SharedPreferences settings;
	public static final String PREFS_NAME = "app_pref";
	String setBetteryLevel;

	@Override
	public void onReceive(Context context, Intent intent) {
        Calendar dateOfCurrnetDate = GregorianCalendar.getInstance();
        int dayOfWeek = dateOfCurrnetDate.get(Calendar.DAY_OF_WEEK);

        settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// With nothing saved, the default 15 gives the text "Your Battery level is 15 %".
		int levelValue = settings.getInt("pp", 15);
		setBetteryLevel = String.valueOf(levelValue);
		// Nothing is posted at the weekend.
		if(dayOfWeek != Calendar.SUNDAY && dayOfWeek != Calendar.SATURDAY) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon64).setContentTitle(context.getResources().getString(R.string.app_name)).setContentText("Your Battery level is " + setBetteryLevel + " %");
			Intent resultIntent = new Intent(context, Battery_Page.class);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// Adds any parent activities the manifest declares for Battery_Page ahead of it, so
			// Back after a tap on the notification follows that chain.
			stackBuilder.addParentStack(Battery_Page.class);
			stackBuilder.addNextIntent(resultIntent);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(resultPendingIntent);
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

			// Id 1 is the id Battery_Page cancels when its switch is turned off. Each new post
			// with this id replaces the previous notification.
			mNotificationManager.notify(1, mBuilder.build());
		}
	}
}
