// Stand-in for the store update checker (no app store is reachable here): it finds no newer
// version, so it shows nothing.
package com.rampo.updatechecker;

import android.app.Activity;

public class UpdateChecker {

	public UpdateChecker(Activity activity) {
	}

	public static void start() {
	}
}
