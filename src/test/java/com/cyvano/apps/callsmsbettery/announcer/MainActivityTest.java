package com.cyvano.apps.callsmsbettery.announcer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	Context context = RuntimeEnvironment.getApplication();

	@Before
	public void offline() {
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	MainActivity launch() {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		return (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
	}

	static Intent click(Activity activity, String label) {
		ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			View child = buttons.getChildAt(i);
			if (child instanceof Button && ((Button) child).getText().toString().equals(label)) {
				child.performClick();
			}
		}
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void buttonsOpenTheScreensAndTheStore() {
		MainActivity main = launch();
		assertEquals(Call_Page.class.getName(), click(main, "Call").getComponent().getClassName());
		assertEquals(Sms_Page.class.getName(), click(main, "SMS").getComponent().getClassName());
		assertEquals(Battery_Page.class.getName(), click(main, "Battery").getComponent().getClassName());
		Intent rate = click(main, "Rate");
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(MainActivity.rate_url + context.getPackageName(), rate.getDataString());
	}

	@Test
	public void backOpensTheExitScreenWhoseNoReturnsAndYesLeaves() {
		MainActivity main = launch();
		main.onBackPressed();
		assertTrue(main.isFinishing());
		Intent exit = shadowOf(main).getNextStartedActivity();
		assertEquals(ExitActivity.class.getName(), exit.getComponent().getClassName());

		ExitActivity no = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
		assertEquals(MainActivity.class.getName(), click(no, "No").getComponent().getClassName());
		assertTrue(no.isFinishing());

		ExitActivity yes = Robolectric.buildActivity(ExitActivity.class, exit).setup().get();
		click(yes, "Yes");
		assertTrue(yes.isFinishing());
	}

	@Test
	public void homeFinishesTheScreenAndKillsTheProcess() {
		MainActivity main = launch();
		context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		shadowOf(getMainLooper()).idle();
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
