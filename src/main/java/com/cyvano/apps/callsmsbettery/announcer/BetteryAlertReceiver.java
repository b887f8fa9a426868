/*
 * Speaks each alert text sent by BettaryAlertService and then schedules AlarmReceiver. onReceive
 * stores the context and the text in fields and creates a TextToSpeech engine. The engine later
 * calls onInit, which speaks the stored text in US English and sets the alarm. Both steps
 * therefore depend on state held by the same receiver instance.
 */
package com.cyvano.apps.callsmsbettery.announcer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Calendar;
import java.util.Locale;

public class BetteryAlertReceiver extends BroadcastReceiver implements TextToSpeech.OnInitListener {

	private TextToSpeech tts;
	Context mContext;
	String betteryAlertString="";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d("Beetttrrryyyy Alllerrttt ---->", "BetteryAlertReceiver ************ ");
		mContext = context;
		// A new engine is created for each broadcast. Passing this as the listener is what makes
		// onInit run.
		tts = new TextToSpeech(context.getApplicationContext(), this);
		tts.setPitch(.5f);
		tts.setSpeechRate(1.0f);
		Bundle extras = intent.getExtras();
   	 	betteryAlertString = extras.getString("betteryAlertString");

	}

	@SuppressWarnings("deprecation")
	@Override
	public void onInit(int status)
	{
		if (status == TextToSpeech.SUCCESS)
		{
			try
			{
				tts.setLanguage(Locale.US);
				// QUEUE_FLUSH drops anything this engine still has queued in favour of the new
				// text.
				tts.speak(betteryAlertString, TextToSpeech.QUEUE_FLUSH, null);	
				Log.d("In BetteryAlertReceiver---BetteryAlertReceiver " , betteryAlertString);

				handleNotification();
			}
			catch(Exception e)
			{
				e.toString();
			}
		}
	}

	private void handleNotification()
	{
		Intent alarmIntent = new Intent(mContext, AlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

		Calendar calendar = Calendar.getInstance();
		// An RTC_WAKEUP alarm at the current time fires right away. Because request code 0 is
		// reused with the same intent, a new alarm replaces any pending one instead of adding
		// another.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}
}
