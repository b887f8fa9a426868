/*
 * Screen that turns the spoken battery alerts on or off and sets the alert threshold. The toggle
 * stores "isBetteryAlertSpeak" and starts or stops BettaryAlertService to match. Each opening
 * starts or stops the service again from the stored value. The seek bar writes the threshold under
 * keys that BettaryAlertService and AlarmReceiver read back from the same "app_pref" file. Back
 * blocks an interstitial that loads late, and a home press ends the process.
 */
package com.cyvano.apps.callsmsbettery.announcer;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Battery_Page extends Activity {
	public static final String PREFS_NAME = "app_pref";
	SharedPreferences prf;
	ToggleButton bettaryswitch;
	boolean isBetteryAlertSpeak;
	SharedPreferences.Editor editor;
	/**
	 * Static and public, so the last threshold stays readable in the process after this screen
	 * closes. It is set from "pp" on load and on every seek bar move.
	 */
	public static int  pr_value;	   
	public boolean bt = true;
	String bettarySelectorString="";
	String batteryString="";
	/**
	 * Cleared by onBackPressed, so an interstitial that finishes loading after the user has left
	 * is not shown.
	 */
	boolean adshow = true;

	SeekBar seek;
	TextView txt_sk;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.battery_page);
		// If any step throws, the catch below swallows it and the rest of the setup is skipped.
		try
		{

			AdView mAdView = (AdView) findViewById(R.id.adView1);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

			final InterstitialAd interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.Admob_interstitial));

			Toast.makeText(getApplicationContext(),"Please wait ad loading...",100).show();
			interstitialAd.setAdListener(new AdListener() {
				public void onAdLoaded() {
					if(adshow)
					{
						interstitialAd.show();
					}

				}
				public void onAdFailedToLoad(int errorCode) {
				}
			});


			AdRequest adRequest2 = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest2);

			prf = this.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

			seek = (SeekBar) findViewById(R.id.seekBar1);
			txt_sk = (TextView) findViewById(R.id.txtSeek);

			bettaryswitch = (ToggleButton) findViewById(R.id.bettaryswitch);
			isBetteryAlertSpeak = prf.getBoolean("isBetteryAlertSpeak", false);
	  
			// Defaults to false, so on a fresh install the switch shows off and the service is
			// stopped below.
			if(isBetteryAlertSpeak)
			{
				bettaryswitch.setChecked(true);
				bettaryswitch.setBackgroundResource(R.drawable.switch_on_128); 
			}
			else
			{
				bettaryswitch.setChecked(false);
				bettaryswitch.setBackgroundResource(R.drawable.switch_off_128);
			}       
	  
			bettaryswitch.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					if(bettaryswitch.isChecked())
					{
						bettaryswitch.setBackgroundResource(R.drawable.switch_on_128);
						// commit writes synchronously, so the flag is stored before the service
						// starts, and the next opening reads the same value.
						prf  =  getSharedPreferences(
								PREFS_NAME, Context.MODE_PRIVATE);
						editor = prf.edit();
						editor.putBoolean("isBetteryAlertSpeak", true);
						editor.commit(); 
						Intent i = new Intent(getApplicationContext(),
								BettaryAlertService.class);
						startService(i); 
					}
					else
					{
						bettaryswitch.setBackgroundResource(R.drawable.switch_off_128);
						prf  =  getSharedPreferences(
								PREFS_NAME, Context.MODE_PRIVATE);
						editor = prf.edit();
						editor.putBoolean("isBetteryAlertSpeak", false);
						editor.commit(); 
						// Removes notification id 1, the one AlarmReceiver posts, so the alert
						// does not linger once alerts are off.
						NotificationManager notificationManager =
								(NotificationManager) getSystemService(Activity.NOTIFICATION_SERVICE);
						notificationManager.cancel(1);
						Intent i = new Intent(getApplicationContext(), BettaryAlertService.class);
						stopService(i); 
					}
				}        		 
			});
			
			// Runs on every opening. Starting a service that is already running adds no second
			// battery receiver, because BettaryAlertService.onStart registers only when
			// battReceiver is null.
			if (isBetteryAlertSpeak)
			{
				Intent i = new Intent(getApplicationContext(), BettaryAlertService.class);
				startService(i); 
			}
			else 
			{	 
				Intent i = new Intent(getApplicationContext(), BettaryAlertService.class);
				stopService(i); 
	  
			}
		      
			/////////////////SeekBar Code
		  
			pr_value = prf.getInt("pp", 15);
			// Default 15 matches BettaryAlertService and AlarmReceiver. The listener is attached
			// only after this, so restoring the position writes nothing back.
			seek.setProgress(pr_value);
		    txt_sk.setText(String.valueOf(pr_value)+"/"+"100");

			seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser)
						{


							// Each move stores the level three ways: "pp" as an int,
							// "bettarySelectorString" as plain text, and "batteryString" with a
							// percent sign. For example, progress 20 stores 20, "20" and "20 %".
							// The service splits the second key on ':', and after any move it
							// holds a single entry.
							pr_value = progress;
							bettarySelectorString=String.valueOf(pr_value);
							batteryString=String.valueOf(pr_value) + " %";
							SharedPreferences.Editor	 e1 = prf.edit();
							e1.putString("bettarySelectorString", bettarySelectorString);
							e1.putString("batteryString", batteryString);
							e1.putInt("pp", pr_value);
							e1.commit();
							txt_sk.setText(String.valueOf(pr_value)+"/"+"100");

						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
						}
					});

			////////////////Home Watcher Code
			HomeWatcher mHomeWatcher = new HomeWatcher(this);
			mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

				@Override
				public void onHomePressed() {

					Log.e("Home::", "On Home Called...");
					// Sends the task to the background, finishes this activity, and then kills the
					// app's own process.
					moveTaskToBack(true);
					Battery_Page.this.finish();
					int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);
				}

				@Override
				public void onHomeLongPressed() {

				}
			});
			mHomeWatcher.startWatch();

		}
		catch(Exception e)
		{

		}
	}
	
	@Override
	public void onBackPressed() {
    	adshow = false;
     super.onBackPressed();

     finish();
	}
}
