/*
 * Screen for the call announcement settings in the shared "app_pref" file. Three checkboxes pick
 * unknown, known or both callers under "uk1", "k1" and "boww1", and their listeners keep at most
 * one of them true. A toggle stores under "CallPref" whether calls are announced. Stored values
 * are loaded into the widgets and the static fields before any listener is attached, so restoring
 * them writes nothing back. Like Battery_Page, it loads the ads, blocks a late interstitial on
 * Back and ends the process on a home press.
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

public class Call_Page extends Activity {
    public static final String PREFS_NAME = "app_pref";
    ToggleButton callswitch;
    SharedPreferences prf;
    /**
     * Cleared in onBackPressed, so the interstitial listener does not show an ad that loads after
     * the user has left.
     */
    boolean adshown = true;

    boolean isCallNoSpeak;
    SharedPreferences.Editor editor;
    /**
     * Public static copies of the stored choices, refreshed only when this screen is created. The
     * checkbox listeners change the stored keys but not these fields.
     */
    public static  boolean unknown;
    public static boolean known;
    public static boolean both;

    CheckBox chkUnknown;
    CheckBox chkKnown,chkBoth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_page);
        // If any step throws, the catch below swallows it and the remaining setup is skipped.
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
                    if(adshown)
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

            unknown = prf.getBoolean("uk1", false);
            known = prf.getBoolean("k1", false);
            // With nothing saved, "both" is on and the other two are off.
            both = prf.getBoolean("boww1", true);

            chkUnknown = (CheckBox) findViewById(R.id.chkUnknown);
            chkKnown = (CheckBox) findViewById(R.id.chkKnown);
            chkBoth = (CheckBox) findViewById(R.id.chkBoth);
            chkBoth.setChecked(both);
            chkUnknown.setChecked(unknown);
            chkKnown.setChecked(known);

            callswitch = (ToggleButton) findViewById(R.id.callswitch);
            // Call announcing defaults to on, unlike the battery switch, which defaults to off.
            isCallNoSpeak = prf.getBoolean("CallPref", true);

            if (isCallNoSpeak) {
                callswitch.setChecked(true);
                callswitch.setBackgroundResource(R.drawable.switch_on_128);
            } else {
                callswitch.setChecked(false);
                callswitch.setBackgroundResource(R.drawable.switch_off_128);
            }

            // Sends the PHONE_STATE action straight to callAnnounceReceiver when the switch is on.
            // No phone state extras are added to this intent.
            if (isCallNoSpeak) {
                Intent callNoSpeakIntent = new Intent(this, callAnnounceReceiver.class);
                callNoSpeakIntent.setAction("android.intent.action.PHONE_STATE");
                sendBroadcast(callNoSpeakIntent);
            }

            chkUnknown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // For example, checking Unknown stores uk1 true. Unchecking the other two then
                    // fires their own listeners, which store false for their keys, and editor1
                    // writes those false values once more.
                    SharedPreferences.Editor editor = prf.edit();
                    editor.putBoolean("uk1", isChecked);
                    editor.commit();

                    // Unchecking a box only stores false, so all three boxes can end up false, and
                    // nothing forces one to stay selected.
                    if(isChecked){

                        chkKnown.setChecked(false);
                        chkBoth.setChecked(false);

                        SharedPreferences.Editor editor1 = prf.edit();
                        editor1.putBoolean("k1", false);
                        editor1.putBoolean("boww1", false);
                        editor1.commit();

                    }

                }
            });

            chkKnown.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = prf.edit();
                    editor.putBoolean("k1", isChecked);
                    editor.commit();

                    // The same exclusion as the Unknown box, with k1 kept and the other two
                    // cleared.
                    if(isChecked){

                        chkUnknown.setChecked(false);
                        chkBoth.setChecked(false);

                        SharedPreferences.Editor editor1 = prf.edit();
                        editor1.putBoolean("uk1", false);
                        editor1.putBoolean("boww1", false);
                        editor1.commit();
                    }


                }
            });

            chkBoth.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharedPreferences.Editor editor = prf.edit();
                    editor.putBoolean("boww1", isChecked);
                    editor.commit();
                    if(isChecked){

                        chkUnknown.setChecked(false);
                        chkKnown.setChecked(false);

                        SharedPreferences.Editor editor1 = prf.edit();
                        editor1.putBoolean("uk1", false);
                        editor1.putBoolean("k1", false);
                        editor1.commit();

                    }

                }
            });



            callswitch.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Only the stored flag changes here. The broadcast to callAnnounceReceiver is
                    // sent only from onCreate, on a later opening with the switch on.
                    if(callswitch.isChecked())
                    {
                        callswitch.setBackgroundResource(R.drawable.switch_on_128);
                        editor = prf.edit();
                        editor.putBoolean("CallPref", true);
                        editor.commit();
                    }
                    else
                    {
                        callswitch.setBackgroundResource(R.drawable.switch_off_128);
                        editor = prf.edit();
                        editor.putBoolean("CallPref", false);
                        editor.commit();
                    }

                }
            });


            //////////////////Home Watcher Code
            HomeWatcher mHomeWatcher = new HomeWatcher(this);
            mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

                @Override
                public void onHomePressed() {

                    Log.e("Home::", "On Home Called...");
                    // As in Battery_Page, this sends the task to the background, finishes the
                    // activity, and then kills the app's own process.
                    moveTaskToBack(true);
                    Call_Page.this.finish();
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
        adshown = false;
        super.onBackPressed();


        finish();

    }
}
