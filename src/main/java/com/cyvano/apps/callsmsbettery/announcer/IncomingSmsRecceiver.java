/*
 * Announces incoming text messages by voice and, through a call-state listener, silences the
 * ringer while a call rings. onReceive reads the speak and contact-filter flags from preferences,
 * joins the message parts into msgBody, and sets phoneNo to a contact name, the number, the number
 * spaced out, or an empty string according to the filters. It also saves the ring volume,
 * registers a PhoneStateChangeListener and creates a TextToSpeech engine whose onInit speaks from
 * phoneNo and msgBody, so those fields must hold the message's values when the engine reports
 * ready. The listener applies the same name filtering to a ringing call, then mutes and zeroes the
 * ring stream until the call state returns to idle.
 */
package com.cyvano.apps.callsmsbettery.announcer;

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
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import java.util.Locale;

/**
 * Fields carry state from onReceive to onInit and to the inner listener; only msgBody is reset,
 * and only just before the message parts are read.
 */
public class IncomingSmsRecceiver extends BroadcastReceiver implements TextToSpeech.OnInitListener {
	
	/**
	 * Ring volume saved when the listener is registered and restored on idle, so the idle event
	 * that comes with registering keeps the volume as it was.
	 */
	int volume=0;	
	/**
	 * Replaced on every onReceive, and onInit speaks through whichever engine this field points to
	 * at that moment.
	 */
	private TextToSpeech tts;
	Context mContext;
    private AudioManager audioManager;
	/**
	 * Static, so it is shared by all instances; every call-state callback sets it to true whatever
	 * the state.
	 */
	public static boolean wasRinging;
	/**
	 * An empty phoneNo is how a filter silences a sender, because onInit speaks nothing when
	 * phoneNo is empty.
	 */
	String msgBody = "", phoneNo = "";
	

	SharedPreferences settings;
	SharedPreferences.Editor editor;
	/**
	 * The flags run in the order both (key boww, default true), known (k), unknown (uk), and each
	 * can overwrite phoneNo. For example, with both and unknown on and a sender saved as Ana, both
	 * sets "Ana" and unknown then blanks it, so nothing is spoken.
	 */
	Boolean unknown, known , both, isSmsNameSpeak, isSmsReadSpeak;
	TelephonyManager tm;
	public static final String PREFS_NAME = "app_pref";	 
	Cursor c;

	@Override
	public void onReceive(Context context, Intent intent) {


		audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
		tm=(TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

		Bundle bundle = intent.getExtras();

		settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);     
		unknown = settings.getBoolean("uk", false);
		known = settings.getBoolean("k", false);
		both = settings.getBoolean("boww",true);	
		isSmsNameSpeak = settings.getBoolean("isSmsNameSpeak", false);
		isSmsReadSpeak = settings.getBoolean("isSmsReadSpeak", false); 
		mContext = context;
		volume = audioManager.getStreamVolume(AudioManager.STREAM_RING);
		// A new listener is registered for every message, and this class never unregisters one, so
		// several listeners can be active at once.
		tm.listen(new PhoneStateChangeListener(), PhoneStateListener.LISTEN_CALL_STATE);
		// The engine starts asynchronously and later calls onInit on this receiver; the pitch and
		// rate set here are set again in onInit once the engine is ready.
		tts = new TextToSpeech(context.getApplicationContext(), this);
		tts.setLanguage(Locale.ENGLISH);
		tts.setPitch(.5f);
		tts.setSpeechRate(1.0f);

		SmsMessage currentSMS;

		try {
			// With both speak flags off, no parts are parsed and phoneNo and msgBody keep their
			// earlier values; onInit checks the same flags and stays silent.
			if (isSmsNameSpeak || isSmsReadSpeak) {
				if (bundle != null){
					Object[] pdusObj = (Object[]) bundle.get("pdus");   
					// A long message arrives in several parts from one sender: each part's text is
					// added to msgBody, and each part sets phoneNo for that same sender.
					msgBody = "";
					for (int i = 0; i < pdusObj.length; i++) {                	
						currentSMS = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
						String phoneNumber = currentSMS.getDisplayOriginatingAddress();
						phoneNo = phoneNumber;
						msgBody += currentSMS.getDisplayMessageBody();
						// PhoneLookup matches the number against saved contacts, and encoding
						// keeps characters such as + or # from breaking the URI path.
						Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
								Uri.encode(phoneNumber));

						try {
							if(both){
								c = mContext.getApplicationContext().getContentResolver()
										.query(
												lookupUri,
												new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null,
												null, null);
								Log.i("in callAnnounceReceiver ", "callAnnounceReceiver BroadcastReceiver" + c.toString());
								if (c != null) {               	            	             

									// If no contact matches, the cursor is empty and getString
									// throws, so control jumps to the outer catch and the known
									// and unknown checks are skipped for this part.
									c.moveToFirst();             	                

									String ContactName =c.getString(0);                                  
									if(ContactName != null && !ContactName.equals("")){
										phoneNo = ContactName;
										Log.e("phoneNo", phoneNo);
									} else {
										phoneNo = phoneNumber;
										Log.d("phoneNo", phoneNo);
									}     
								}

							}
							// Here the inner catch turns a failed lookup, such as no matching
							// contact, into an empty phoneNo, so senders without a contact name
							// stay silent.
							if(known){
								try {
									c = mContext.getApplicationContext().getContentResolver()
											.query(
													lookupUri,
													new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null,
													null, null);
									Log.i("in callAnnounceReceiver ", "callAnnounceReceiver BroadcastReceiver" + c.toString());
									if (c != null) {               	            	             

										c.moveToFirst();             	                

										String ContactName =c.getString(0);                                  
										if(ContactName != null && !ContactName.equals("")){
											phoneNo = ContactName;
											Log.e("phoneNo", phoneNo);
										} else {
											phoneNo = "";
											Log.d("phoneNo", phoneNo);
										}     
									}
								} catch (Exception e) {
									phoneNo = "";
									String err=e.toString();
								}
							}

							// A sender with a contact name is blanked here. A sender with no match
							// makes getString throw, which reaches the outer catch, so that sender
							// is announced as spaced-out digits.
							if(unknown){
								c = mContext.getApplicationContext().getContentResolver()
										.query(
												lookupUri,
												new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null,
												null, null);
								Log.i("in callAnnounceReceiver ", "callAnnounceReceiver BroadcastReceiver" + c.toString());
								if (c != null) {               	            	             

									c.moveToFirst();             	                

									String ContactName =c.getString(0);                                  
									if(ContactName != null &&  !ContactName.equals("") )
									{
										phoneNo = "";
										Log.e("phoneNo", phoneNo);
									}      
								}

							}
						} catch (Exception e) {
							// Lookup failed: speak the number digit by digit
							String[] ary = phoneNumber.split("");
							// Each character of the number is followed by a space, so the engine
							// reads single digits instead of one long number.
							String incommingNumberString = "";
							for(int j = 0; j < ary.length; j++) {
								incommingNumberString = incommingNumberString + ary[j] + " ";
								Log.d(incommingNumberString, incommingNumberString);
							}
							phoneNo = incommingNumberString;
							Log.d("phoneNo", phoneNo);
							Log.d("Exception", e.toString());
						} finally {
							// Closes only the cursor from the last query, because each query
							// replaces c.
							c.close();
						}
					}                        
				}
			}
		} catch (Exception e){                    
			// A failure here, such as a bundle without pdus, ends parsing, but the engine created
			// above still calls onInit with whatever the fields hold.
			Log.e("SmsReceiver", "Exception smsReceiver" +e);
		}
	}

	@Override
	public void onInit(int status) {
		// Any status other than SUCCESS produces no speech.
		if (status == TextToSpeech.SUCCESS) {

			try {
				tts.setLanguage(Locale.ENGLISH);

				tts.setPitch(.5f);
				tts.setSpeechRate(1.0f);

				// With name speaking on, the body is added only if reading is also on. With only
				// reading on, both the sender and the body must be non-empty.
				if(isSmsNameSpeak){
					if (!(phoneNo.equals("")) && phoneNo !=null ) {
						if (isSmsReadSpeak) {
							// QUEUE_FLUSH drops anything this engine still has queued, so the new
							// announcement replaces it.
							tts.speak("message is come from "+phoneNo+ " and message is "+msgBody, TextToSpeech.QUEUE_FLUSH, null);                
							Log.d("In isSmsNameSpeak---isSmsReadSpeak ", phoneNo);
						} else {
							tts.speak("message is come from "+phoneNo, TextToSpeech.QUEUE_FLUSH, null);                
							Log.d("In isSmsNameSpeak--- ", phoneNo);
						}
					} 
				} else if (isSmsReadSpeak) {
					if (!(phoneNo.equals("")) && phoneNo !=null && !(msgBody.equals("")) && msgBody !=null) {
						tts.speak("message is come from "+phoneNo+ " and message is "+msgBody, TextToSpeech.QUEUE_FLUSH, null);                
						Log.d("In isSmsReadSpeak--- 2 ", phoneNo+ "----" + msgBody);
					}
				}

			} catch (Exception e) {
				String err = e.toString();
			}
		}
	}

	/**
	 * Uses mContext and audioManager, which onReceive sets before it registers this listener.
	 */
	private class PhoneStateChangeListener extends  PhoneStateListener {      

		 @Override
		 public void onCallStateChanged(int state, String incomingNumber) {


			 switch(state){

			 // Undoes the muting from the ringing case with the volume saved at registration.
			 case TelephonyManager.CALL_STATE_IDLE:      
				 wasRinging=true;
				 audioManager.setStreamVolume(AudioManager.STREAM_RING, volume, AudioManager.FLAG_ALLOW_RINGER_MODES); 
				 audioManager.setStreamMute(AudioManager.STREAM_RING, false);
				 break;
			 case TelephonyManager.CALL_STATE_OFFHOOK:


				 wasRinging=true;
				 break;
			 case TelephonyManager.CALL_STATE_RINGING: 

				 wasRinging=true;
				 // phoneNo is the outer field that onInit speaks from. The same three filters used
				 // in onReceive then run on the caller's number.
				 phoneNo = incomingNumber;
				 Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, 
						 Uri.encode(incomingNumber));

				 try {
					 if(both){
						 // A caller with no contact match makes getString throw, so control goes
						 // to the catch below and the caller becomes spaced-out digits.
						 c = mContext.getApplicationContext().getContentResolver()
								 .query(
										 lookupUri,
										 new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null,
										 null, null);
						 Log.i("in callAnnounceReceiver ", "callAnnounceReceiver BroadcastReceiver" + c.toString());
						 if (c != null) {               	            	             

							 c.moveToFirst();             	                

							 String ContactName =c.getString(0);                                  
							 if(ContactName != null && !ContactName.equals("")){
								 phoneNo = ContactName;
								 Log.e("phoneNo", phoneNo);
							 } else {
								 phoneNo = incomingNumber;
								 Log.d("phoneNo", phoneNo);
							 }     
						 }

					 }
					 if(known){
						 try {
							 // As in onReceive, a failed lookup is caught here and blanks phoneNo,
							 // so only callers with a contact name keep their name.
							 c = mContext.getApplicationContext().getContentResolver()
									 .query(
											 lookupUri,
											 new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null,
											 null, null);
							 Log.i("in callAnnounceReceiver ", "callAnnounceReceiver BroadcastReceiver" + c.toString());
							 if (c != null) {               	            	             

								 c.moveToFirst();             	                

								 String ContactName =c.getString(0);                                  
								 if(ContactName != null && !ContactName.equals("")){
									 phoneNo = ContactName;
									 Log.e("phoneNo", phoneNo);
								 } else {
									 phoneNo = "";
									 Log.d("phoneNo", phoneNo);
								 }     
							 }
						 } catch (Exception e) {
							 phoneNo = "";
							 String err=e.toString();
						 }
					 }

					 if(unknown){
						 c = mContext.getApplicationContext().getContentResolver()
								 .query(
										 lookupUri,
										 new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME }, null,
										 null, null);
						 Log.i("in callAnnounceReceiver ", "callAnnounceReceiver BroadcastReceiver" + c.toString());
						 if (c != null) {               	            	             

							 c.moveToFirst();             	                

							 String ContactName =c.getString(0);                                  
							 if(ContactName != null &&  !ContactName.equals("") )
							 {
								 phoneNo = "";
								 Log.e("phoneNo", phoneNo);
							 }      
						 }

					 }
				 } catch (Exception e) {
					 // Lookup failed: speak the number digit by digit
					 String[] ary = incomingNumber.split("");
					 // The same digit spacing as in onReceive: each character of the incoming
					 // number is followed by a space.
					 String incommingNumberString = "";
					 for(int i = 0; i < ary.length; i++) {
						 incommingNumberString = incommingNumberString + ary[i] + " ";
						 Log.d(incommingNumberString, incommingNumberString);
					 }
					 phoneNo = incommingNumberString;
					 Log.d("phoneNo", phoneNo);
					 Log.d("Exception", e.toString());
				 } finally {
					 // Closes only the cursor from the last query run in this case.
					 c.close();
				 }

				 // The volume was saved when onReceive registered this listener, so idle restores
				 // it however many listeners mute the ring stream here.
				 audioManager.setStreamMute(AudioManager.STREAM_RING, true);
				 // Setting the volume to 0 together with the mute keeps the ring silent; the idle
				 // case reverses both.
				 audioManager.setStreamVolume(AudioManager.STREAM_RING , 0, AudioManager.FLAG_ALLOW_RINGER_MODES);
				 
				 // phoneNo is only logged here; this listener does not speak it.
				 Log.i("in callAnnounceReceiver ", "callAnnounceReceiver BroadcastReceiver" + phoneNo);

				 break;

			 }
		 }
	}
}
