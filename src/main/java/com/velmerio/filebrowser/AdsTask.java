/*
 * Shows one banner ad in a RelativeLayout by falling through providers. When a MadvertiseView is
 * passed in, that view serves first, and a background AdSchedulerTask waits for madFailed before
 * adding a MobFoxView; otherwise the MobFoxView is added at once. MobFox failures, empty results
 * or near-zero banner sizes replace the layout contents with an AdMob AdView, which retries once
 * without location. A network location listener keeps whereru current for AdMob requests. The
 * lifecycle methods mirror the activity's, and onDestroy nulls the fields that the listeners and
 * handler use, so no other call should follow it.
 */
package com.velmerio.filebrowser;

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
	private Context _appContext = null;
	private RelativeLayout _adlayout = null;
	private MobFoxView mobfoxView =  null;
	Handler updateHandler = null;
	LocationListener locationListener  = null;
	AdView adView = null;
	AdRequest adReq = null;
	Location whereru = null;
	LocationManager locationManager = null;
	/**
	 * Shared failure counter: the AdMob and Madvertise callbacks both increment it and successes
	 * reset it to 0, so one provider's count carries into the other's thresholds.
	 */
	int adRetry = 0;
	/**
	 * Set by the Madvertise callbacks and polled by AdSchedulerTask on its background thread;
	 * volatile makes the write visible to that loop.
	 */
	volatile boolean madFailed = false;
	AsyncTask<Integer, Integer, Long> adSchdlr = null;
	
	private MadvertiseTracker mTracker = null;
	MadvertiseView madView = null;
		
	private String ADMOB_ID = "YOUR_ADMOB_ID";
	private String MOBFOX_ID = "YOUR_MOBFOX_ID";
	
	BannerListener mobfoxLstnr =   new BannerListener(){
		  @Override
		  public void noAdFound() {
			  // Posting through updateHandler builds the AdMob view on the thread that created the
			  // handler in the constructor, not on the callback's thread.
			  updateHandler.post(new Runnable(){
				  @Override
				  public void run() {
					  requestAdmobAds();
					  }
				  });
			  
		  }

		  /**
		   * Called when an ad could be retrieved successfully.
		   */
		  @Override
		  public void bannerLoadSucceeded() {
			  try{
				  _adlayout.setVisibility(View.VISIBLE);
				  // A banner under 10 px in either dimension counts as empty, so the layout is
				  // cleared and AdMob takes over; a real banner resets adRetry.
				  if((mobfoxView.getWidth()<10)||(mobfoxView.getHeight()<10)){//banner too small, fall back to admob
					  Log.d("DBG", "MOBFOX Shit Happen! wxh = "+mobfoxView.getWidth()+"x"+mobfoxView.getHeight());
					  _adlayout.removeAllViews();
					  requestAdmobAds();
					  Log.d("DBG", "trying load admob");
				  }else{
					  adRetry = 0;
					  Log.d("DBG", "got Mobfox Ads");
				  }
			  }catch(Exception ex){
				  return;
			  }
			 
		  }

		  /**
		   * Called when an ad request failed.
		   *
		   * @param e
		   *          information about the request error
		   */
		  @Override
		  public void bannerLoadFailed(RequestException e) {
		    updateHandler.post(new Runnable(){
				  @Override
				  public void run() {
					  requestAdmobAds();
					  }
		    });
		  }
		};
		
		AdListener  admobListener = new AdListener(){
			@Override
			public void onReceiveAd(Ad arg0) {
				 adRetry = 0;
				 Log.d("DBG", "got Admob Ads");
				 _adlayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDismissScreen(Ad arg0) {
				
			}

			@Override
			public void onFailedToReceiveAd(Ad adt, AdRequest.ErrorCode arg1) {
			  	Log.d("DBG", "Shit! no Admob Ads "+adRetry);
				// Only the first failure since the last success retries, and that retry sends no
				// location; e.g. adRetry 0 retries and becomes 1, while the next failure only
				// counts up to 2.
				if(adRetry<1){
					adt.loadAd(getAdReq(false, false));
				}
				
				adRetry++;
			}
			
			@Override
			public void onLeaveApplication(Ad arg0) {
				
			}
			
			@Override
			public void onPresentScreen(Ad arg0) {
				
			}
			
		};
		
		public AdsTask(	Context context, 
					View layout, 
					View madV,
					String adID,
					String mobID){
			
					_appContext = context;
					// A null ID keeps the default value from the field initializer.
					if(adID != null){
						ADMOB_ID = adID;
					}
					if(mobID != null){
						MOBFOX_ID = mobID;
					}
					_adlayout = (RelativeLayout) layout;
					_adlayout.removeAllViews();
					updateHandler = new Handler(); 
					locationManager = (LocationManager)context.getSystemService( 
			                Context.LOCATION_SERVICE );
		            
				    /* Use the LocationManager class to obtain network locations */
			
				    locationListener = new LocationListener() {
		
					  @Override
					  public void onLocationChanged(android.location.Location location) {
						  whereru = location;
					  }
		
					  @Override
					  public void onStatusChanged(String provider, int status, Bundle extras) {
					
					  }
		
					  @Override
					  public void onProviderEnabled(String provider) {
					
					  }
		
					  @Override
					  public void onProviderDisabled(String provider) {
					
					  }
					  
		            };
		            // Zero minimum time and distance ask for every network update, and the
		            // listener only overwrites whereru; the last known fix, possibly null, seeds
		            // it until an update arrives.
		            locationManager.requestLocationUpdates( 
		                LocationManager.NETWORK_PROVIDER, 0, 0, locationListener );
		           whereru =  locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER );
					if(madV != null){
						// With a MadvertiseView, that view serves ads and the scheduler adds
						// MobFox only after madFailed is set; without one, MobFox is added right
						// away.
						madView = (MadvertiseView) madV;
						madView.setMadvertiseViewCallbackListener(_madViewCbLstnr);
						mTracker = MadvertiseTracker.getInstance(context);
						mTracker.reportLaunch();
						//schedule a mad failure detection task
						adSchdlr = (new AdSchedulerTask()).execute(new Integer(1), new Integer(2));
					}else{
						//init mobfox for first time
						mobfoxView = new MobFoxView(_appContext, MOBFOX_ID, false, true);
						_adlayout.addView(mobfoxView);
					}
		        
	}
		
	/**
	 * Clears the layout, including any AdMob fallback view, and when a MobFoxView exists re-adds
	 * it and loads a fresh banner, so the chain restarts from MobFox.
	 */
	public void onResume(){
		//reinitialize ads
		_adlayout.removeAllViews();
		if(mobfoxView != null){ 
			_adlayout.addView(mobfoxView);
			mobfoxView.loadNextAd();
		}

	}
	
	public void onPause(){
		if(mobfoxView != null) mobfoxView.pause();
		System.gc();
	}
	
	/**
	 * Cancels the scheduler first: cancel(true) interrupts its sleep, which ends the poll, and a
	 * cancelled AsyncTask skips onPostExecute, so it won't add a MobFoxView after the fields below
	 * are nulled.
	 */
	public void onDestroy(){
		//finalize ads
		if(adSchdlr != null) adSchdlr.cancel(true);
		if(mTracker != null) mTracker.reportStop();
		if (adView != null) {
			adView.destroy();
		}
		adView = null;
		adReq = null;
		if(whereru != null) whereru.reset();
		if(mobfoxView != null){
			mobfoxView.pause();
			mobfoxView = null;
		}
		whereru = null;
		// removeUpdates needs the manager, so this runs before locationManager is nulled;
		// afterwards the listener stops writing whereru.
		if(locationListener != null) locationManager.removeUpdates(locationListener);
		locationListener = null;
		locationManager = null;
		updateHandler = null;
		_appContext = null;
	}
	
	public void onStart(){
		if(mTracker != null) mTracker.reportActive();
	}
	
	public void onStop(){
		if(mTracker != null) mTracker.reportInactive();
	}
	
	public void onConfigurationChanged(){
		if (mobfoxView != null){
			mobfoxView.pause();
			mobfoxView.resume();
		}	
	}
	
	    void requestAdmobAds(){
			try{
				_adlayout.removeAllViews();
				// The cast needs the constructor's context to be an Activity; any exception is
				// swallowed, so no ad is requested and the fallback chain stops here.
				adView = new AdView((Activity)_appContext, AdSize.BANNER, ADMOB_ID);
				_adlayout.addView(adView);
				adView.setAdListener(admobListener);
				adView.loadAd(getAdReq(true, false));
			}catch(Exception ex){ }
		}
		
		/**
		 * Builds a fresh request on each call; withLocation attaches the latest whereru, which can
		 * still be null when no network fix has arrived.
		 */
		AdRequest getAdReq(boolean withLocation, boolean withGender){
			AdRequest adReq = new AdRequest();
			if(withLocation) adReq.setLocation(whereru);
			return adReq;
		}
		
		MadvertiseView.MadvertiseViewCallbackListener _madViewCbLstnr = new MadvertiseView.MadvertiseViewCallbackListener() {	
			@Override
			public void onLoaded(boolean success, MadvertiseView madView) {
				if(success){
					madView.setVisibility(View.VISIBLE);
				}	
				else{
					// The counter is positive right after the increment, so a single failed load
					// marks madFailed and resets the counter.
					adRetry++;
					if(adRetry>0) {
						adRetry = 0;
						madFailed = true;
					}
					Log.d("MAD_LOG1", "Ad could not be loaded:"+adRetry);
				}
			}

			@Override
			public void onIllegalHttpStatusCode(int arg0, String arg1) {
				Log.d("MAD_LOG1", "IllegalHttp error:"+adRetry+":"+arg1);
			}

			@Override
			public void onError(Exception arg0) {
				// Errors need a second occurrence: the first brings adRetry to 1 and the next to
				// 2, which passes the check and marks madFailed.
				adRetry++;
				if(adRetry>1) {
					adRetry = 0;
					madFailed = true;
				}
				Log.d("MAD_LOG1", "OnError:"+adRetry+":"+arg0.getMessage());
			}
		};
		
		/**
		 * Lets Madvertise run until it reports failure, then switches to MobFox on the UI thread.
		 */
		private class AdSchedulerTask extends AsyncTask<Integer, Integer, Long>{

			@Override
			protected Long doInBackground(Integer... params) {
				// Polls every 500 ms; an interrupt from cancel(true) also ends the loop.
				while(madFailed == false){
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						break;
					}
				}
				return new Long(0);
			}
			
			@Override
			protected void onProgressUpdate(Integer... params) {
	 
			}
			@Override
            protected void onPostExecute(Long ret) {
				try{
					// onPostExecute runs on the UI thread, so adding the view here is allowed; any
					// exception is dropped.
					mobfoxView = new MobFoxView(_appContext, MOBFOX_ID, false, true);
					_adlayout.addView(mobfoxView);
				}catch(Exception ex){ }
            }
		}
}
