// Stand-in for the old AdMob SDK's AdView: there is no ad service here, so every load logs the
// request it would send and tells the listener that no ad was received.
package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {
	private final String adUnitId;
	private AdListener listener;

	/**
	 * size is ignored here; the SDK's view takes its dimensions from it.
	 */
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "no ad server; request for " + adUnitId + " at " + request.location);
		if (listener != null)
			listener.onFailedToReceiveAd(this, AdRequest.ErrorCode.NO_FILL);
	}
}
