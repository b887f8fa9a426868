/*
 * Announces incoming calls by speech. On a phone-state broadcast with extras, and when the
 * "CallPref" setting is on, onReceive starts a text-to-speech engine and registers a call-state
 * listener. On ringing, the listener turns the caller into a contact name, a spelled-out number or
 * nothing, depending on the filter settings, and speaks it. onReceive, onInit and the listener
 * share phoneNo, tts, entered, volume and mContext. Answering or hanging up shuts the engine down,
 * and going idle also stops the listener.
 */
package com.cyvano.apps.callsmsbettery.announcer;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

@SuppressLint("NewApi")
public class callAnnounceReceiver extends BroadcastReceiver implements
		TextToSpeech.OnInitListener {

	/**
	 * onReceive matches this action ignoring case.
	 */
	static final String Phone_ACTION = "android.intent.action.PHONE_STATE";
	public static final String PREFS_NAME = "app_pref";
	/**
	 * It is static, so every receiver instance shares it. Each call-state branch sets it true, and
	 * nothing here sets it back to false.
	 */
	public static boolean wasRinging = false;

	/**
	 * It starts empty, so onInit stays silent until the ringing branch fills it. It holds the text
	 * spoken after "Incomming call from".
	 */
	String phoneNo = "";
	/**
	 * The ring volume read at broadcast time, which onDone writes back.
	 */
	int volume = 0;
	Context mContext;
	Cursor c;
	SharedPreferences pref;
	/**
	 * Filter flags read from preferences. The listener applies them in the order both, known,
	 * unknown.
	 */
	Boolean isCallNoSpeak, unknown, known, both;
	PhoneStateChangeListener pscl;
	private AudioManager audioManager;
	private TextToSpeech tts;

	/**
	 * Limits each ringing to one announcement. It becomes true after the first RINGING report and
	 * false again on off-hook.
	 */
	boolean entered = false;
	SharedPreferences.Editor editor;

	@SuppressLint("NewApi")
	@Override
	public void onReceive(final Context context, Intent intent) {
		try {

			mContext = context;
			audioManager = (AudioManager) context.getApplicationContext()
					.getSystemService(Context.AUDIO_SERVICE);
			volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

			pref = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			// Defaults: announcing on, with only the "both" filter active.
			isCallNoSpeak = pref.getBoolean("CallPref", true);
			unknown = pref.getBoolean("uk1", false);
			known = pref.getBoolean("k1", false);
			both = pref.getBoolean("boww1", true);

			if (isCallNoSpeak) {
				// A null action throws here, and the outer catch absorbs it, so nothing happens.
				if (intent.getAction().equalsIgnoreCase(Phone_ACTION)) {
					Bundle bundle = intent.getExtras();
					// A broadcast without extras, such as the one onDone sends, passes through
					// with no effect.
					if (bundle != null) {
						Log.i("in callAnnounceReceiver ",
								"callAnnounceReceiver BroadcastReceiver");
						// The engine starts asynchronously, so onInit speaks only if the listener
						// has already filled phoneNo. Otherwise the listener's own speak call
						// announces it. Only a broadcast that registers a listener makes one: the
						// listener shuts it down.
						tts = new TextToSpeech(context.getApplicationContext(), this);
						tts.setLanguage(Locale.ENGLISH);

						// A pitch of 0.5 is half the normal 1.0, which gives a lower voice. A rate
						// of 1.0 is normal speed.
						tts.setPitch(0.5f);
						tts.setSpeechRate(1.0f);

						pscl = new PhoneStateChangeListener();
						TelephonyManager tm = (TelephonyManager) context
								.getApplicationContext().getSystemService(
										Context.TELEPHONY_SERVICE);
						// Registering makes the system report the current call state at once, then
						// on each change. A fresh listener is registered on every qualifying
						// broadcast, and it unregisters itself when the line goes idle.
						tm.listen(pscl, PhoneStateListener.LISTEN_CALL_STATE);

					}
				}
			}

		} catch (Exception e) {
			e.toString();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			try {
				// The locale is set again here, once the engine is ready.
				tts.setLanguage(Locale.US);

				if ((phoneNo != null)
						&& (!(phoneNo.equals("")))) {
					tts.speak("Incomming call from " + phoneNo,
							TextToSpeech.QUEUE_FLUSH, null);
				}

			} catch (Exception e) {
				e.toString();
			}
		}
	}

	private class PhoneStateChangeListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {

			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				Log.d("DEBUG",
						"phoooooooooooooooooooooooooooooonnnnnnnnnnnnnnnnnnnnnnneeeeeeeeeeeeeeeeee is ringing");
				wasRinging = true;
				phoneNo = incomingNumber;
				Log.i("in callAnnounceReceiver ", "callAnnounceReceiver BroadcastReceiver"
						+ phoneNo);
				Uri lookupUri = Uri.withAppendedPath(
						ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
						Uri.encode(incomingNumber));
				Log.i("in callAnnounceReceiver ", "callAnnounceReceiver BroadcastReceiver"
						+ lookupUri.toString());
				try {

					// Each filter that is on overwrites phoneNo, so later ones win. With the
					// defaults, the caller's contact name is spoken if found, otherwise the
					// number.
					if (both) {
						c = mContext.getApplicationContext()
								.getContentResolver()
								.query(lookupUri,
										new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
										null, null, null);
						Log.i("in callAnnounceReceiver ",
								"callAnnounceReceiver BroadcastReceiver"
										+ c.toString());
						if (c != null) {
							c.moveToFirst();
							String ContactName;

							// For a number with no contact, the cursor is empty and reading column
							// 0 throws. The outer catch then spells out the digits.
							ContactName = c.getString(0);

							if (ContactName != null && !ContactName.equals("")) {
								phoneNo = ContactName;
								Log.e("phoneNo", phoneNo);
							} else {
								phoneNo = incomingNumber;
								Log.d("phoneNo", phoneNo);
							}
						}
					}
					// With this filter, a caller without a name leaves phoneNo empty, so nothing
					// is spoken. The inner catch handles the empty-cursor throw.
					if (known) {
						try {
							c = mContext.getApplicationContext()
									.getContentResolver()
									.query(lookupUri,
											new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
											null, null, null);
							Log.i("in callAnnounceReceiver ",
									"callAnnounceReceiver BroadcastReceiver"
											+ c.toString());
							if (c != null) {
								c.moveToFirst();
								String ContactName;

								ContactName = c.getString(0);

								if (ContactName != null && !ContactName.equals("")) {
									phoneNo = ContactName;
									Log.e("phoneNo", phoneNo);
								} else {
									phoneNo = "";
									Log.d("phoneNo", phoneNo);
								}
							}
						} catch (Exception e) {
							phoneNo = "";
							e.toString();
						}
					}

					// With this filter, a matched contact blanks phoneNo. An unmatched number
					// throws at getString and is spelled out, so only unknown callers are heard.
					if (unknown) {
						c = mContext
								.getApplicationContext()
								.getContentResolver()
								.query(lookupUri,
										new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME },
										null, null, null);
						Log.i("in callAnnounceReceiver ",
								"callAnnounceReceiver BroadcastReceiver"
										+ c.toString());
						if (c != null) {
							c.moveToFirst();
							String ContactName;

							ContactName = c.getString(0);

							if (ContactName != null && !ContactName.equals("")) {
								phoneNo = "";
								Log.e("phoneNo", phoneNo);
							}
						}
					}
				} catch (Exception e) {
					// Lookup failed: announce the number digit by digit
					String[] ary = incomingNumber.split("");
					String incommingNumberString = "";
					for (int i = 0; i < ary.length; i++) {
						incommingNumberString = incommingNumberString + ary[i]
								+ " ";
						Log.d(incommingNumberString, incommingNumberString);
					}
					phoneNo = incommingNumberString;
					Log.d("phoneNo", phoneNo);
					Log.d("Exception", e.toString());
				} finally {
					if (c != null) {
						c.close();
					}
				}
				Log.i("in callAnnounceReceiver ", "callAnnounceReceiver BroadcastReceiver"
						+ phoneNo);

				// Repeated RINGING reports during one ring do not add another listener or another
				// announcement.
				if (!entered) {
					tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
						@Override
						public void onStart(String utteranceId) {
						}

						@Override
						public void onError(String utteranceId) {
						}

						@Override
						public void onDone(String utteranceId) {
							System.out.println("done");

							// The ring volume is set back to the one stored in onReceive after the
							// announcement.
							audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, 0);

							Intent broadCastIntent = new Intent();
							broadCastIntent
									.setAction("android.intent.action.PHONE_STATE");
							mContext.sendBroadcast(broadCastIntent);
						}
					});

					// If the engine is not ready yet, this speak has no effect and onInit speaks
					// instead. QUEUE_FLUSH cuts off any utterance still playing.
					if ((phoneNo != null)
							&& (!(phoneNo.equals("")))) {
						tts.speak("Incomming call from " + phoneNo,
								TextToSpeech.QUEUE_FLUSH, null);

					}
					entered = !entered;
				}

				break;
			// Answering stops speech mid-announcement and resets entered for the next call.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (tts != null) {
					tts.shutdown();
				}
				if (entered) {
					entered = !entered;
				}
				wasRinging = true;
				break;
			// Hang-up or no call: the engine is released and the listener is unregistered.
			case TelephonyManager.CALL_STATE_IDLE:
				if (tts != null) {
					tts.shutdown();
				}
				mContext.stopService(new Intent(mContext, callAnnounceReceiver.class));
				((TelephonyManager) mContext.getApplicationContext().getSystemService(
						Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
				wasRinging = true;
				break;
			default:
				break;

			}
		}
	}

}
