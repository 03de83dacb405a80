/*
 * Stand-in for the MobFox SDK's MobFoxView: no ad SDK or ad server is available here, so each
 * request (on creation and on loadNextAd) ends as "no ad", posted to the main thread. The view
 * holds one request at a time: asking again while one is pending gives one answer.
 */
package com.mobfox.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class MobFoxView extends View {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BannerListener listener;
	private boolean pending;

	public MobFoxView(Context context, String publisherId, boolean includeLocation,
			boolean animation) {
		super(context);
		loadNextAd();
	}

	public void setBannerListener(BannerListener listener) {
		this.listener = listener;
	}

	public void loadNextAd() {
		if (pending)
			return;
		pending = true;
		Log.d("MobFoxView", "ad requested");
		mainHandler.post(new Runnable() {
			public void run() {
				pending = false;
				if (listener != null)
					listener.noAdFound();
			}
		});
	}

	/** No refresh runs without a server, so there is nothing to hold. */
	public void pause() {
	}

	/** No refresh runs without a server, so there is nothing to restart. */
	public void resume() {
	}
}
