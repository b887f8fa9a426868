/*
 * Drives the call and SMS announcements as the phone would deliver them. call and sms send the
 * system broadcast through App.spoken, which returns the sentence spoken by the TextToSpeech
 * engine the broadcast made, or null when no engine was made. App.put writes the switches and
 * filter keys, and App.contacts decides whether NUMBER has a name. Each assertion therefore reads
 * the effect of the settings written just before it, and the steps inside a test must keep their
 * order.
 */
package com.cyvano.apps.callsmsbettery.announcer;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.tts.TextToSpeech;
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
	/**
	 * This is how a number without a contact is read out: each digit followed by a space, trailing
	 * space included, so "5551234" becomes "5 5 5 1 2 3 4 ".
	 */
	static final String SPELLED = "5 5 5 1 2 3 4 ";
	static final String TEXT = "See you at five";

	Context context = App.context();
	ShadowTelephonyManager phone = shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
	AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

	String call() {
		// The shadow's state is set before the broadcast, so TelephonyManager already reports a
		// ringing call from NUMBER when the receiver handles PHONE_STATE.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		return App.spoken(() -> context.sendBroadcast(new Intent("android.intent.action.PHONE_STATE")
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, NUMBER)));
	}

	String sms() {
		return sms(TEXT);
	}

	/** An SMS that comes in these parts. */
	String sms(String... parts) {
		// Each part becomes its own PDU from NUMBER, in order, so a two-part message checks that
		// the parts are joined back into one text.
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			pdus[i] = App.smsPdu(NUMBER, parts[i]);
		}
		return App.spoken(() -> context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", pdus)));
	}

	/**
	 * Writes the three filter keys in the order unknown, known, both; calls use uk1, k1, boww1 and
	 * SMS uses uk, k, boww.
	 */
	void filter(String unknown, String known, String both, boolean[] which) {
		App.put(unknown, which[0]);
		App.put(known, which[1]);
		App.put(both, which[2]);
	}

	/**
	 * With UNKNOWN only senders without a contact name are announced, and with KNOWN only those
	 * with one. Neither sets the third key.
	 */
	static final boolean[] UNKNOWN = { true, false, false }, KNOWN = { false, true, false };

	@Test
	public void incomingCallIsAnnouncedByContactNameUntilAnswered() {
		App.contacts(NUMBER, "Alice Smith");
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		assertEquals("Incomming call from Alice Smith", call());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Ending the utterance with id announcement must leave the ring volume at the 5 set above.
		shadowOf(tts).getUtteranceProgressListener().onDone("announcement");
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
		phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertTrue(shadowOf(tts).isShutdown());
		// Once the call is over, its listener hears no more calls.
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		int lookups = App.Contacts.lookups;
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		assertEquals(lookups, App.Contacts.lookups);
	}

	@Test
	public void callFiltersAndSwitchDecideWhoIsAnnounced() {
		// The host keeps one receiver per test: this comes first, as a phone's fresh one has no caller
		App.put("CallPref", false);
		// With CallPref off nothing is spoken; an engine may still be made, but then it must
		// already be shut down.
		assertNull(call());
		TextToSpeech unused = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertTrue(unused == null || shadowOf(unused).isShutdown());
		App.put("CallPref", true);
		App.contacts(NUMBER, null);
		assertEquals("Incomming call from " + SPELLED, call());
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
		// KNOWN with a nameless caller stays silent and UNKNOWN spells the number. Once the
		// contact exists, UNKNOWN silences it and KNOWN speaks the name.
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
		// With neither isSmsReadSpeak nor isSmsNameSpeak set, an SMS is not spoken.
		assertNull(sms());
		App.put("isSmsReadSpeak", true);
		assertEquals("message is come from Alice Smith and message is " + TEXT, sms());
		App.put("isSmsNameSpeak", true);
		// "See you " and "at five" arrive as two PDUs and are read as the single TEXT.
		assertEquals("message is come from Alice Smith and message is " + TEXT, sms("See you ", "at five"));
		App.put("isSmsReadSpeak", false);
		assertEquals("message is come from Alice Smith", sms());
	}

	@Test
	public void smsFiltersDecideWhichSenderIsAnnounced() {
		App.put("isSmsNameSpeak", true);
		App.contacts(NUMBER, null);
		assertEquals("message is come from " + SPELLED, sms());
		// The SMS filter keys work like the call ones: KNOWN silences a nameless sender, UNKNOWN
		// speaks it, and adding the contact silences it again.
		filter("uk", "k", "boww", KNOWN);
		assertNull(sms());
		filter("uk", "k", "boww", UNKNOWN);
		assertEquals("message is come from " + SPELLED, sms());
		App.contacts(NUMBER, "Alice Smith");
		assertNull(sms());
	}

	void assertRing(int volume, boolean muted) {
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_RING));
		assertEquals(muted, audio.isStreamMute(AudioManager.STREAM_RING));
	}

	@Test
	public void ringerIsMutedWhileACallRingsAndRestoredWhenIdle() {
		App.contacts(NUMBER, "Alice Smith");
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// While the call rings, with an SMS in between, the ring stream reads 0 and muted. Going
		// idle restores the 5 set before.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		sms();
		assertRing(0, true);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertRing(5, false);
		// SMS with no call ringing leave the volume as it is, and a later call still restores it.
		audio.setStreamVolume(AudioManager.STREAM_RING, 6, 0);
		sms();
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_RING));
		sms();
		// The new ringing call mutes the stream again. Idle then restores 6, the volume set after
		// the last call, not the earlier 5.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, NUMBER);
		assertRing(0, true);
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertRing(6, false);
	}
}
