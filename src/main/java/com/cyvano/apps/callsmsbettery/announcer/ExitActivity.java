package com.cyvano.apps.callsmsbettery.announcer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Exit screen that MainActivity opens on back. Yes leaves the app; No goes back to the main
 * screen.
 */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_page);
	}

	public void OnYes(View v) {
		finish();
	}

	public void OnNo(View v) {
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
