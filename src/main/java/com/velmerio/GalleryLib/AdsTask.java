/*
 * Fills a banner area held in a RelativeLayout with ads, falling back from one network to the
 * next. When a Madvertise view is supplied, a background task waits until its listener marks
 * Madvertise as failed and then adds a MobFox view. With no Madvertise view, MobFox is used at
 * once. MobFox failures, empty results or a banner under 10x10 pixels hand over to AdMob, whose
 * first request carries the latest network location. The host activity forwards its lifecycle
 * calls; onDestroy nulls the handler, context and location objects, so no other method should run
 * after it.
 */
package com.velmerio.GalleryLib;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.mobfox.sdk.BannerListener;
import com.mobfox.sdk.MobFoxView;
import com.mobfox.sdk.RequestException;

import de.madvertise.android.sdk.MadvertiseTracker;
import de.madvertise.android.sdk.MadvertiseView;

public class AdsTask {
	private RelativeLayout _adlayout = null;
	private MobFoxView mobfoxView = null;
	/**
	 * Created in the constructor, so posted runnables run on the thread that built this object;
	 * the MobFox listeners post AdMob requests through it.
	 */
	Handler updateHandler = null;
	LocationListener locationListener = null;
	AdView adView = null;
	AdRequest adReq = null;
	Location whereru = null;
	LocationManager locationManager = null;
	/**
	 * Failure counter shared by the AdMob and Madvertise listeners; an AdMob success or a MobFox
	 * banner of usable size resets it to 0.
	 */
	int adRetry = 0;
	/**
	 * Volatile because the Madvertise callbacks write it while the scheduler's background thread
	 * reads it.
	 */
	volatile boolean madFailed = false;
	AsyncTask<Integer, Integer, Long> adSchdlr = null;
	private MadvertiseTracker mTracker = null;
	MadvertiseView madView = null;

	/**
	 * Kept unless the constructor receives a non-null ID.
	 */
	private String ADMOB_ID = "YOUR_ADMOB_ID";
	private String MOBFOX_ID = "YOUR_MOBFOX_ID";

	BannerListener mobfoxLstnr = new BannerListener() {
		@Override
		public void noAdFound() {
			updateHandler.post(new Runnable() {
				public void run() {
					requestAdmobAds();
				}
			});
		}

		@Override
		public void bannerLoadSucceeded() {
			try {
				_adlayout.setVisibility(View.VISIBLE);

				// A banner under 10 pixels on either side counts as a failure: the layout is
				// cleared and AdMob is tried instead.
				if (mobfoxView.getWidth() >= 10
						&& mobfoxView.getHeight() >= 10) {
					adRetry = 0;
					Log.d("DBG", "got Mobfox Ads");
				} else {
					Log.d("DBG",
							"MOBFOX Shit Happen! wxh = " + mobfoxView.getWidth()
									+ "x" + mobfoxView.getHeight());
					_adlayout.removeAllViews();
					requestAdmobAds();
					Log.d("DBG", "trying load admob");
				}
			} catch (Exception e) {
			}
		}

		@Override
		public void bannerLoadFailed(RequestException e) {
			updateHandler.post(new Runnable() {
				public void run() {
					requestAdmobAds();
				}
			});
		}
	};

	AdListener admobListener = new AdListener() {
		@Override
		public void onReceiveAd(Ad ad) {
			adRetry = 0;
			Log.d("DBG", "got Admob Ads");
			_adlayout.setVisibility(View.VISIBLE);
		}

		/**
		 * Sent when an ad is clicked, before a full-screen view is presented.
		 */
		@Override
		public void onPresentScreen(Ad ad) {
		}

		/**
		 * Sent when the full-screen view presented by an ad is dismissed.
		 */
		@Override
		public void onDismissScreen(Ad ad) {
		}

		@Override
		public void onLeaveApplication(Ad ad) {
		}

		@Override
		public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode err) {
			Log.d("DBG", "Shit! no Admob Ads " + adRetry);
			// Only one retry, sent without location: the first failure sees adRetry 0 and reloads,
			// the second sees 1 and stops.
			if (adRetry < 1)
				ad.loadAd(getAdReq(false, false));
			
			adRetry++;
		}
	};

	/**
	 * layout must be a RelativeLayout and madV, when non-null, a MadvertiseView, or the casts
	 * throw; ctx must also be an Activity for AdMob to load.
	 */
	public AdsTask(Context ctx, View layout, View madV, String admobID,
			String mobfoxID) {
		_appContext = ctx;

		if (admobID != null)
			ADMOB_ID = admobID;

		if (mobfoxID != null)
			MOBFOX_ID = mobfoxID;

		_adlayout = (RelativeLayout) layout;
		_adlayout.removeAllViews();
		updateHandler = new Handler();

		locationManager = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
		locationListener = new LocationListener() {
			public void onLocationChanged(Location location) {
				whereru = location;
			}

			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};

		// A minimum time and distance of 0 deliver every network update into whereru, which starts
		// from the last known fix and may be null.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
				0, 0, locationListener);

		whereru = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		if (madV != null) {
			madView = (MadvertiseView) madV;
			madView.setMadvertiseViewCallbackListener(_madViewCbLstnr);
			// Init and report to Madvertise
			mTracker = MadvertiseTracker.getInstance(ctx);
			mTracker.reportLaunch();

			// wait in the background until Madvertise gives up, then fall back to MobFox
			adSchdlr = new AdSchedulerTask()
					.execute(new Integer[] { new Integer(1), new Integer(2) });
		} else {
			mobfoxView = new MobFoxView(_appContext, MOBFOX_ID, false, true);
			mobfoxView.setBannerListener(mobfoxLstnr);
			// Added hidden; onResume re-attaches it and asks for the next ad.
			mobfoxView.setVisibility(View.GONE);
			_adlayout.addView(mobfoxView);
		}
	}

	public void onResume() {
		// Clearing the layout here also drops any AdMob view added earlier.
		_adlayout.removeAllViews();

		if (mobfoxView != null) {
			_adlayout.addView(mobfoxView);
			mobfoxView.loadNextAd();
		}

	}

	public void onPause() {
		if (mobfoxView != null)
			mobfoxView.pause();

		System.gc();
	}

	public void onDestroy() {
		// cancel(true) interrupts the scheduler's sleep so its loop ends, and a cancelled
		// AsyncTask skips onPostExecute, so no MobFox view is added after destruction.
		if (adSchdlr != null)
			adSchdlr.cancel(true);

		if (mTracker != null)
			mTracker.reportStop();

		if (adView != null)
			adView.destroy();

		adView = null;
		adReq = null;

		if (whereru != null)
			whereru.reset();

		if (mobfoxView != null) {
			mobfoxView.pause();
			mobfoxView = null;
		}

		whereru = null;

		// Updates are removed while locationManager is still set; it is nulled only afterwards.
		if (locationListener != null)
			locationManager.removeUpdates(locationListener);

		locationListener = null;
		locationManager = null;

		updateHandler = null;
		_appContext = null;

	}

	public void onStart() {
		if (mTracker != null)
			mTracker.reportActive();
	}

	public void onStop() {
		if (mTracker != null)
			mTracker.reportInactive();
	}

	public void onConfigurationChanged() {
		if (mobfoxView != null) {
			mobfoxView.pause();
			mobfoxView.resume();
		}
	}

	private Context _appContext;

	void requestAdmobAds() {
		try {
			_adlayout.removeAllViews();
			// A context that is not an Activity throws here; the catch leaves the layout empty.
			adView = new AdView((Activity) _appContext, AdSize.BANNER,
					ADMOB_ID);
			_adlayout.addView(adView);
			adView.setAdListener(admobListener);
			adView.loadAd(getAdReq(true, false));
		} catch (Exception e) {
		}
	}

	/**
	 * floc attaches the current whereru, which may still be null; fgender has no effect on the
	 * request.
	 */
	AdRequest getAdReq(boolean floc, boolean fgender) {
		AdRequest ads = new AdRequest();
		if (floc)
			ads.setLocation(whereru);

		return ads;
	}

	MadvertiseView.MadvertiseViewCallbackListener _madViewCbLstnr = new MadvertiseView.MadvertiseViewCallbackListener() {

		@Override
		public void onLoaded(boolean success, MadvertiseView adView) {
			if (success) {
				adView.setVisibility(View.VISIBLE);
			} else {
				// A failed Madvertise load sets madFailed, which ends the scheduler's wait.
				adRetry++;
				if (adRetry > 0) {
					adRetry = 0;
					madFailed = true;
				}
				Log.d("MAD_LOG1", "Ad could not be loaded:" + adRetry);
			}
		}

		@Override
		public void onIllegalHttpStatusCode(int arg0, String arg1) {
			Log.d("MAD_LOG1", "IllegalHttp error:" + adRetry + ":" + arg1);
		}

		@Override
		public void onError(Exception arg) {
			adRetry++;
			// Errors count against the shared adRetry: starting from 0, the first error makes it 1
			// and the second makes it 2, which resets it and sets madFailed.
			if (adRetry > 1) {
				adRetry = 0;
				madFailed = true;
			}
			Log.d("MAD_LOG1", "OnError:" + adRetry + ":" + arg.getMessage());
		}

	};

	private class AdSchedulerTask extends AsyncTask<Integer, Integer, Long> {

		@Override
		// Polls until Madvertise has failed, run in the task thread
		protected Long doInBackground(Integer... params) {
			// Checks the flag every 500 ms; an interrupt from cancel ends the wait early.
			while (!madFailed) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					break;
				}
			}

			return new Long(0);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		// Called once the background activity has completed
		protected void onPostExecute(Long result) {
			// Runs on the UI thread once the wait ends; unlike the constructor's path, this MobFox
			// view is added without being set to GONE.
			try {
				mobfoxView = new MobFoxView(_appContext, MOBFOX_ID, false,
						true);
				mobfoxView.setBannerListener(mobfoxLstnr);
				_adlayout.addView(mobfoxView);
			} catch (Exception e) {

			}
		}

	}
}
