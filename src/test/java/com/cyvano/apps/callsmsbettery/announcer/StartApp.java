package com.cyvano.apps.callsmsbettery.announcer;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import appserver.AppServer;

/**
 * Not a test: the README's start command. Robolectric is the host, so this starts the manifest's
 * launcher activity, with the app server's stand-in, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppServer server = new AppServer(new File("stubs/appserver"));
		MainActivity main = App.launch(server);
		server.stop();
		print(main.findViewById(android.R.id.content), "");
	}

	static void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		String line = indent + view.getClass().getSimpleName();
		if (view.getId() != View.NO_ID) {
			line += " #" + view.getResources().getResourceEntryName(view.getId());
		}
		if (view.getAnimation() != null) {
			line += " (animated)";
		}
		if (view instanceof TextView) {
			line += " \"" + ((TextView) view).getText() + "\"";
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
