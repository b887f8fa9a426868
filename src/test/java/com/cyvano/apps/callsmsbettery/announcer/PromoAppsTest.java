/*
 * Serves the promoted apps from AppServer and lets App.launch(server) point the main screen's two
 * links at it and run the fetches. The tests then check the grid, the pulsing icon, and the
 * confirm dialog that opens the store. Offline, or when the server lists no apps, both promo parts
 * stay hidden and still.
 */
package com.cyvano.apps.callsmsbettery.announcer;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.GridView;
import android.widget.ListAdapter;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import appserver.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoAppsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Each test assigns its own server; stop shuts down whichever one was assigned last.
	 */
	AppServer server;

	@After
	public void stop() {
		server.stop();
	}

	/** Taps, checks the store dialog that opens, answers it; returns what that started. */
	static Intent answer(MainActivity main, Runnable tap, String name, int button) {
		tap.run();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to open " + name + " in Play Store?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(getMainLooper()).idle();
		// Either button closes the dialog. answer then returns the started intent, which is null
		// after the negative button.
		assertFalse(dialog.isShowing());
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void promoGridAndPulsingIconComeFromTheAppServerAndOpenTheStore() throws Exception {
		server = new AppServer(new File("stubs/appserver"));
		MainActivity main = App.launch(server);
		assertEquals(View.VISIBLE, main.findViewById(R.id.staticlink_lay).getVisibility());
		GridView grid = (GridView) main.findViewById(R.id.gridView1);
		ListAdapter apps = grid.getAdapter();
		// The grid's order is not checked: the two package names are compared as a set.
		assertEquals(2, apps.getCount());
		Set<String> shown = new HashSet<String>();
		for (int i = 0; i < apps.getCount(); i++) {
			shown.add(((linkclass.AdData) apps.getItem(i)).getPackage_name());
		}
		assertEquals(new HashSet<String>(Arrays.asList("com.example.torchlight", "com.example.unitconverter")), shown);

		View icon = main.findViewById(R.id.app_icon);
		// A ScaleAnimation repeating forever is what makes the icon pulse.
		Animation pulse = icon.getAnimation();
		assertTrue(pulse instanceof ScaleAnimation);
		assertEquals(Animation.INFINITE, pulse.getRepeatCount());
		Intent store = answer(main, icon::performClick, "Daily Notes", AlertDialog.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.dailynotes", store.getDataString());

		linkclass.AdData first = (linkclass.AdData) apps.getItem(0);
		Runnable tapFirst = () -> grid.performItemClick(null, 0, 0);
		// Cancelling opens nothing; confirming the same item opens its store page.
		assertNull(answer(main, tapFirst, first.getApp_name(), AlertDialog.BUTTON_NEGATIVE));
		store = answer(main, tapFirst, first.getApp_name(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + first.getPackage_name(), store.getDataString());
	}

	@Test
	public void noPromoWhenTheServerHasNoAppsOrWhenOffline() throws Exception {
		// Both pages hold an empty data array, so the server has no apps to list.
		for (String page : new String[] { "frontlink.json", "getonelink.json" }) {
			Files.write(folder.newFile(page).toPath(), "{\"data\":[]}".getBytes("UTF-8"));
		}
		server = new AppServer(folder.getRoot());
		MainActivity empty = App.launch(server);
		assertEquals(View.GONE, empty.findViewById(R.id.staticlink_lay).getVisibility());
		assertNull(empty.findViewById(R.id.app_icon).getAnimation());
		// This server is stopped here because the @After method only stops the server assigned
		// last.
		server.stop();

		// Offline, this server's apps are never fetched
		server = new AppServer(new File("stubs/appserver"));
		// The network goes away before launch, so the full stub server is never reached.
		App.offline();
		MainActivity offline = App.launch(server);
		assertEquals(View.GONE, offline.findViewById(R.id.staticlink_lay).getVisibility());
		assertNull(offline.findViewById(R.id.app_icon).getAnimation());
	}
}
