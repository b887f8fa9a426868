/*
 * Settings screen for SMS announcements. It loads a banner and an interstitial ad, fills
 * checkboxes and a toggle from the "app_pref" preferences, and commits every change back to them.
 * The unknown, known and both checkboxes act as exclusive choices: checking one unchecks the other
 * two and stores false for them. If name or content announcing is on when the screen opens, it
 * sends an SMS_RECEIVED-action broadcast to callAnnounceReceiver. Pressing Home kills the process,
 * as on the main screen.
 */
package com.cyvano.apps.callsmsbettery.announcer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Sms_Page extends Activity {

	public static final String PREFS_NAME = "app_pref";
	CheckBox chkUnknown, chkKnown, chkBoth, chkRead;
	/**
	 * Static copies of the stored choices as read in onCreate; later checkbox changes update the
	 * preferences but not these fields.
	 */
	public static boolean unknown, known, both, read;
	SharedPreferences prf;
	SharedPreferences.Editor editor;
	ToggleButton smsswitch;
	boolean isSmsNameSpeak, isSmsReadSpeak;
	/**
	 * Cleared by onBackPressed, so an interstitial that finishes loading after the user has left
	 * is not shown.
	 */
	boolean adshow = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sms_page);	
		try {
			AdView mAdView = (AdView) findViewById(R.id.adView1);
			AdRequest adRequest = new AdRequest.Builder().build();
			mAdView.loadAd(adRequest);

			final InterstitialAd interstitialAd = new InterstitialAd(this);
			interstitialAd.setAdUnitId(getString(R.string.Admob_interstitial));

			Toast.makeText(getApplicationContext(),
					"Please wait ad loading...", 100).show();

			interstitialAd.setAdListener(new AdListener() {
				
				@Override
				public void onAdLoaded() {
					// Only show the interstitial if the user hasn't left the page
					if (adshow) {
						interstitialAd.show();
					}
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {

				}
			});

			AdRequest adRequest1 = new AdRequest.Builder().build();
			interstitialAd.loadAd(adRequest1);

			prf = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// "boww" defaults to true, so before any choice is saved the "both" box is checked and
			// the other two are not. read and isSmsReadSpeak come from the same key.
			unknown = prf.getBoolean("uk", false);
			known = prf.getBoolean("k", false);
			both = prf.getBoolean("boww", true);
			read = prf.getBoolean("isSmsReadSpeak", false);

			isSmsReadSpeak = prf.getBoolean("isSmsReadSpeak", false);

			chkUnknown = (CheckBox) findViewById(R.id.chkUnknown);
			chkKnown = (CheckBox) findViewById(R.id.chkKnown);
			chkBoth = (CheckBox) findViewById(R.id.chkBoth);
			chkRead = (CheckBox) this.findViewById(R.id.chkRead);

			chkBoth.setChecked(both);
			chkRead.setChecked(read);

			chkUnknown.setChecked(unknown);
			chkKnown.setChecked(known);
			
			smsswitch = (ToggleButton) findViewById(R.id.smsswitch);

			isSmsNameSpeak = prf.getBoolean("isSmsNameSpeak", false);
			// The background image follows the checked state here and in the click listener, so
			// the two always agree.
			if (isSmsNameSpeak) {
				smsswitch.setChecked(true);
				smsswitch.setBackgroundResource(R.drawable.switch_on_128);
			} else {
				smsswitch.setChecked(false);
				smsswitch.setBackgroundResource(R.drawable.switch_off_128);
			}

			smsswitch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// By the time onClick runs, the toggle has already flipped, so isChecked is
					// the new state.
					if (smsswitch.isChecked()) {
						smsswitch.setBackgroundResource(R.drawable.switch_on_128);
						editor = prf.edit();
						editor.putBoolean("isSmsNameSpeak", true);
						editor.commit();
					} else {
						smsswitch.setBackgroundResource(R.drawable.switch_off_128);
						editor = prf.edit();
						editor.putBoolean("isSmsNameSpeak", false);
						editor.commit();
					}
				}
			});

			chkUnknown
					.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							SharedPreferences.Editor editor1 = prf.edit();
							editor1.putBoolean("uk", isChecked);
							editor1.commit();
							// Unchecking the other boxes fires their own listeners, which store
							// false as well. Example: checking Known gives k=true, uk=false and
							// boww=false. Unchecking a box clears only its own key, so all three
							// can end up false.
							if(isChecked){
								chkKnown.setChecked(false);
								chkBoth.setChecked(false);
								SharedPreferences.Editor editor2 = prf.edit();
								editor2.putBoolean("k", false);
								editor2.putBoolean("boww", false);
								editor2.commit();
							}							
						}
					});

			chkKnown
					.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							SharedPreferences.Editor editor1 = prf.edit();
							editor1.putBoolean("k", isChecked);
							editor1.commit();
							if(isChecked){
								chkUnknown.setChecked(false);
								chkBoth.setChecked(false);
								SharedPreferences.Editor editor2 = prf.edit();
								editor2.putBoolean("uk", false);
								editor2.putBoolean("boww", false);
								editor2.commit();
							}
						}
					});

			chkBoth.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences.Editor editor1 = prf.edit();
					editor1.putBoolean("boww", isChecked);
					editor1.commit();
					if(isChecked){
						chkUnknown.setChecked(false);
						chkKnown.setChecked(false);
						SharedPreferences.Editor editor2 = prf.edit();
						editor2.putBoolean("uk", false);
						editor2.putBoolean("k", false);
						editor2.commit();
					}
				}
			});

			// Independent of the three sender options; it only sets the key that read and
			// isSmsReadSpeak load.
			chkRead.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					SharedPreferences.Editor editor1 = prf.edit();
					editor1.putBoolean("isSmsReadSpeak", isChecked);
					editor1.commit();
				}
			});

			// The intent names callAnnounceReceiver directly and carries only the action, with no
			// message data.
			if (isSmsNameSpeak || isSmsReadSpeak) {
				Intent smsNoSpeakIntent = new Intent(getApplicationContext(),
						callAnnounceReceiver.class);
				smsNoSpeakIntent
						.setAction("android.provider.Telephony.SMS_RECEIVED");
				sendBroadcast(smsNoSpeakIntent);
			}

			HomeWatcher mHomeWatcher = new HomeWatcher(this);
			mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

				@Override
				public void onHomePressed() {
					Log.e("Home::", "On Home Called...");
					moveTaskToBack(true);
					finish();
					int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);
				}

				@Override
				public void onHomeLongPressed() {

				}
			});
			mHomeWatcher.startWatch();

		} catch (Exception e) {

		}
	}

	@Override
    public void onBackPressed() {
		// Must be cleared before leaving, or an interstitial that loads later could still appear
		// over another screen.
		adshow = false;	
        super.onBackPressed();
		finish();
	}
}
