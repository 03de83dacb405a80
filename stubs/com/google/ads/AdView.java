/*
 * Stand-in for the AdMob SDK's AdView: no ad SDK or ad server is available here, so every
 * request is answered "no fill", posted to the main thread after the call that asked.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View implements Ad {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean destroyed;

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	@Override
	public void loadAd(AdRequest request) {
		Log.d("AdView", "loadAd " + request);
		mainHandler.post(new Runnable() {
			public void run() {
				if (!destroyed && listener != null)
					listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}
}
