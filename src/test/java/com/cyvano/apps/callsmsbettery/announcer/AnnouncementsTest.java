package com.cyvano.apps.callsmsbettery.announcer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AnnouncementsTest {

	static final String NUMBER = "5551234";
	static final String SPELLED = "5 5 5 1 2 3 4 ";
	static final String TEXT = "See you at five";

	Context context = App.context();
	ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));

	String call() {
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		return App.spoken(() -> context.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER)));
	}

	String sms() {
		return App.spoken(() -> context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { App.smsPdu(NUMBER, TEXT) })));
	}

	void filter(String unknown, String known, String both, boolean[] which) {
		App.put(unknown, which[0]);
		App.put(known, which[1]);
		App.put(both, which[2]);
	}

	static final boolean[] UNKNOWN = { true, false, false }, KNOWN = { false, true, false };

	@Test
	public void incomingCallIsAnnouncedByContactNameUntilAnswered() {
		App.contacts(NUMBER, "Alice Smith");
		assertEquals("Incomming call from Alice Smith", call());
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
	}

	@Test
	public void callFiltersAndSwitchDecideWhoIsAnnounced() {
		// The host keeps one receiver per test: this comes first, as a phone's fresh one has no caller
		App.put("CallPref", false);
		assertNull(call());
		App.put("CallPref", true);
		App.contacts(NUMBER, null);
		assertEquals("Incomming call from " + SPELLED, call());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
		filter("uk1", "k1", "boww1", KNOWN);
		assertNull(call());
		filter("uk1", "k1", "boww1", UNKNOWN);
		assertEquals("Incomming call from " + SPELLED, call());
		App.contacts(NUMBER, "Alice Smith");
		assertNull(call());
		filter("uk1", "k1", "boww1", KNOWN);
		assertEquals("Incomming call from Alice Smith", call());
	}

	@Test
	public void smsSenderIsAnnouncedAndItsTextReadAsTheSettingsSay() {
		// The host keeps one receiver per test: reading alone comes first, before it holds a sender
		App.contacts(NUMBER, "Alice Smith");
		assertNull(sms());
		App.put("isSmsReadSpeak", true);
		assertEquals("message is come from Alice Smithand message is " + TEXT, sms());
		App.put("isSmsNameSpeak", true);
		assertEquals("message is come from Alice Smithand message is " + TEXT, sms());
		App.put("isSmsReadSpeak", false);
		assertEquals("message is come from Alice Smith", sms());
	}

	@Test
	public void smsFiltersDecideWhichSenderIsAnnounced() {
		App.put("isSmsNameSpeak", true);
		App.contacts(NUMBER, null);
		assertEquals("message is come from " + SPELLED, sms());
		filter("uk", "k", "boww", KNOWN);
		assertNull(sms());
		filter("uk", "k", "boww", UNKNOWN);
		assertEquals("message is come from " + SPELLED, sms());
		App.contacts(NUMBER, "Alice Smith");
		assertNull(sms());
	}

	void assertRing(AudioManager audio, int volume, boolean muted) {
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(muted, audio.isStreamMute(AudioManager.STREAM_RING));
	}

	@Test
	public void ringerIsMutedWhileACallRingsAndRestoredWhenIdle() {
		App.contacts(NUMBER, "Alice Smith");
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		sms();
		assertRing(audio, 0, true);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertRing(audio, 5, false);
		// SMS with no call ringing leave the volume as it is, and a later call still restores it.
		audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
		sms();
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
		sms();
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		assertRing(audio, 0, true);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertRing(audio, 6, false);
	}
}
