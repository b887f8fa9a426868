// Stand-in for the ad network's full-screen ad (no ad service is reachable here): loading always
// fails with a network error, so nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	static final int ERROR_CODE_NETWORK_ERROR = 2;

	AdListener listener;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		if (listener != null) {
			listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
		}
	}

	public void show() {
	}
}
