/*
 * Launches the main screen offline and checks where its buttons lead. It also checks that back
 * hands over to ExitActivity, whose buttons go back or leave, and that a home-key broadcast both
 * finishes the screen and kills the process.
 */
package com.cyvano.apps.callsmsbettery.announcer;

import android.content.Context;
import android.content.Intent;
import android.os.Process;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	Context context = App.context();

	/**
	 * App.offline runs before every launch, so the main screen makes no network fetches.
	 */
	@Before
	public void offline() {
		App.offline();
	}

	@Test
	public void buttonsOpenTheScreensAndTheStore() {
		MainActivity main = App.launch();
		assertEquals(Call_Page.class.getName(), App.click(main, "Call").getComponent().getClassName());
		assertEquals(Sms_Page.class.getName(), App.click(main, "SMS").getComponent().getClassName());
		assertEquals(Battery_Page.class.getName(), App.click(main, "Battery").getComponent().getClassName());
		Intent rate = App.click(main, "Rate");
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		// The store link is rate_url followed by this app's package name.
		assertEquals(MainActivity.rate_url + context.getPackageName(), rate.getDataString());
	}

	@Test
	public void backOpensTheExitScreenWhoseNoReturnsAndYesLeaves() {
		MainActivity main = App.launch();
		main.onBackPressed();
		assertTrue(main.isFinishing());
		Intent exit = shadowOf(main).getNextStartedActivity();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

		// Two ExitActivity instances are built from the same intent, because each click finishes
		// the screen it was made on.
		ExitActivity no = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
		assertEquals(MainActivity.class.getName(), App.click(no, "No").getComponent().getClassName());
		assertTrue(no.isFinishing());

		ExitActivity yes = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
		App.click(yes, "Yes");
		assertTrue(yes.isFinishing());
	}

	@Test
	public void homeFinishesTheScreenAndKillsTheProcess() {
		MainActivity main = App.launch();
		// The "homekey" reason is the one HomeWatcher maps to a Home press.
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
