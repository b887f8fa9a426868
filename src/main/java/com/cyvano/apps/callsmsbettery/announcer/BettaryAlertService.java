/*
 * Service that watches battery changes and passes spoken alert texts to BetteryAlertReceiver.
 * onCreate registers one receiver for ACTION_BATTERY_CHANGED, onStart registers again only when
 * none exists, and onDestroy unregisters it. On each update the receiver rereads the threshold
 * from "app_pref" and builds a sentence that starts with "The phone". It sends that sentence as
 * the "betteryAlertString" extra in an explicit broadcast. Overheating is checked first, and then
 * the charging status decides which sentence, if any, goes out.
 */
package com.cyvano.apps.callsmsbettery.announcer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

public class BettaryAlertService extends Service {

    public static final String PREFS_NAME = "app_pref";
    /**
     * Kept in a field so onDestroy can unregister this same instance, and so onStart can tell that
     * registration has already happened.
     */
    BroadcastReceiver battReceiver;
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    int levelValue;
    String setBetteryLevel = "";

    private void monitorBatteryState()
    {
        Log.d("monitorBatteryState ** ", "BettaryAlertService ___________ monitorBatteryState");

        battReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                StringBuilder stringBuilder = new StringBuilder();

                // Rereading on every update lets a new seek bar value take effect at the next
                // battery change, with no service restart.
                settings  = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                levelValue = settings.getInt("pp", 15);
                // Battery_Page stores this with "pp"; before its seek bar first moves, it is the
                // default threshold.
                setBetteryLevel = settings.getString("bettarySelectorString", String.valueOf(levelValue));

                int status = intent.getIntExtra("status", 0);
                int health = intent.getIntExtra("health", 0);
                // The raw "level" extra is compared unchanged with the stored threshold. A missing
                // extra reads as 0, which while discharging counts as empty.
                int level = intent.getIntExtra("level", 0);
                stringBuilder.append("The phone");
                // Overheat takes priority over every status, so a hot battery sends only this
                // sentence, even while charging or full.
                if (BatteryManager.BATTERY_HEALTH_OVERHEAT == health)
                {
                    stringBuilder.append("'s battery feels very hot!");
                    Intent speakintent = new Intent(getApplicationContext(), BetteryAlertReceiver.class);
                    speakintent.putExtra("betteryAlertString", stringBuilder.toString());
                    sendBroadcast(speakintent);
                }
                else {
                    switch (status) {
                        // An unknown status only builds text, and nothing is broadcast.
                        case BatteryManager.BATTERY_STATUS_UNKNOWN:
                            stringBuilder.append(" has no battery.");
                            break;
                        case BatteryManager.BATTERY_STATUS_CHARGING:
                            stringBuilder.append("'s battery");
                            // Sends only when the level equals the threshold exactly. With
                            // threshold 15 while charging, "The phone's battery 15." goes out on
                            // every battery update that reports level 15. A threshold of 100 or
                            // more uses the full-charge sentence instead.
                            if (level == levelValue) {
                                if (level >= 100) {
                                    stringBuilder.append(" is fully charged please remove charger.");
                                    Log.d("monitorBatteryState ** ", "BettaryAlertService ___________ 2" + level);
                                    Intent speakintent = new Intent(getApplicationContext(), BetteryAlertReceiver.class);
                                    speakintent.putExtra("betteryAlertString", stringBuilder.toString());
                                    sendBroadcast(speakintent);
                                } else {
                                    stringBuilder.append(" " + setBetteryLevel + ".");
                                    Log.d("monitorBatteryState ** ", "BettaryAlertService ___________ 2" + level);
                                    Intent speakintent = new Intent(getApplicationContext(), BetteryAlertReceiver.class);
                                    speakintent.putExtra("betteryAlertString", stringBuilder.toString());
                                    sendBroadcast(speakintent);
                                }
                            }
                            break;
                        case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                            // Zero sends the urgent sentence whatever the threshold setting is.
                            if (level == 0) {
                                stringBuilder.append(" needs charging right away.");
                                Intent speakintent = new Intent(getApplicationContext(), BetteryAlertReceiver.class);
                                speakintent.putExtra("betteryAlertString", stringBuilder.toString());
                                sendBroadcast(speakintent);
                            } else {
                                // An empty setting means no low-level alert. The string may
                                // hold several levels joined by ':', and each one equal to the
                                // current level sends a broadcast, e.g. "15:5" alerts at 15 and at
                                // 5.
                                if (setBetteryLevel != null && !setBetteryLevel.equals("")) {
                                    String[] bettryLevel = setBetteryLevel.split(":");
                                    for (int i = 0; i < bettryLevel.length; i++) {
                                        if (bettryLevel[i].equalsIgnoreCase(level + "")) {
                                            Log.d("monitorBatteryState ** ", "BettaryAlertService ___________ 3" + level);
                                            stringBuilder.append(" is low please connect the charger.");
                                            Intent speakintent = new Intent(getApplicationContext(), BetteryAlertReceiver.class);
                                            speakintent.putExtra("betteryAlertString", stringBuilder.toString());
                                            sendBroadcast(speakintent);
                                        }
                                    }
                                }
                            }
                            break;
                        // Sends on every battery update reported with full status, whatever the
                        // threshold.
                        case BatteryManager.BATTERY_STATUS_FULL:
                            stringBuilder.append(" is fully charged up and please remove charger.");
                            Log.d("monitorBatteryState ** ", "BettaryAlertService ___________4 " + level);
                            Intent speakintent = new Intent(getApplicationContext(), BetteryAlertReceiver.class);
                            speakintent.putExtra("betteryAlertString", stringBuilder.toString());
                            sendBroadcast(speakintent);
                            break;
                        // Any other status builds text but sends nothing. This includes the 0 read
                        // when the status extra is missing, since no case matches 0.
                        default:
                            stringBuilder.append("'s battery is indescribable!");
                            break;
                    }
                }
                stringBuilder.append(' ');
            }
        };

        // ACTION_BATTERY_CHANGED is sticky, so the receiver also runs at once with the current
        // state as soon as it is registered.
        IntentFilter battFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(battReceiver, battFilter);	
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    @Override
    public void onCreate() 
    {
        try 
        {
            super.onCreate();
            monitorBatteryState();
        } 
        catch (Exception e) 
        {
            e.toString();
        }
    }

    @Deprecated
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // the receiver registered in onCreate keeps working; registering again would duplicate alerts
        if (battReceiver == null) {
            monitorBatteryState();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The default implementation passes each start on to onStart above and picks the service's
        // restart mode.
        return super.onStartCommand(intent, flags, startId);
    }
    public void onDestroy()
    {
        try {
            super.onDestroy();

            // Unregistering a receiver that was never registered throws IllegalArgumentException,
            // which the catch absorbs. After this no further alerts are sent.
            unregisterReceiver(battReceiver);
        } catch (Exception e) {
            e.toString();
        }

    }
}
