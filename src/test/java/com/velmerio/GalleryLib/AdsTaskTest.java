/*
 * Checks the ad chain as GalleryLibActivity and Usage show it, and as AdsTask runs it on its own.
 * The checks watch Robolectric's log records per tag, the children added to the ad layout, and the
 * location listeners held by the shadow LocationManager. Activity-level tests launch the real
 * screens and run the main looper so the chain can advance. Unit tests build AdsTask directly on a
 * bare host activity and call its listener fields and counters by hand.
 */
package com.velmerio.GalleryLib;

import static com.velmerio.Helpers.runLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.ads.AdView;
import com.mobfox.sdk.MobFoxView;
import com.velmerio.GhostCam.Usage;

import de.madvertise.android.sdk.MadvertiseView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsTaskTest {
	private Activity host;
	private RelativeLayout layout;

	@Before
	public void setUp() {
		// A plain Activity hosts the AdsTask instances built directly, and layout receives the ad
		// views they add.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		layout = new RelativeLayout(host);
	}

	/**
	 * Messages that ShadowLog recorded under one tag, in logging order.
	 */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			messages.add(item.msg);
		return messages;
	}

	private static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** MobFox says no ad, AdMob asks with the location, retries once without, and stops. */
	private static void assertChainEndsAtAdMob(RelativeLayout adcontent) {
		assertEquals(1, logs("MobFoxView").size());
		assertEquals(1, adcontent.getChildCount());
		assertTrue(adcontent.getChildAt(0) instanceof AdView);
		// Location.toString begins with "Location[network" for a network fix, which is how the
		// first request is recognised; the retry carries null.
		List<String> requests = logs("AdView");
		assertEquals(2, requests.size());
		assertTrue(requests.get(0), requests.get(0).contains("location=Location[network"));
		assertEquals("loadAd AdRequest(location=null)", requests.get(1));
	}

	@Test
	public void galleryChainRunsFromMobFoxToAdMobAndAgainAfterResume() throws Exception {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(48.1);
		location.setLongitude(11.5);
		// Seeds a last known network location so one is available when the chain asks for it.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

		ActivityController<GalleryLibActivity> controller = Robolectric.buildActivity(GalleryLibActivity.class).setup();
		RelativeLayout adcontent = (RelativeLayout) controller.get().findViewById(R.id.adcontent);
		runLooper(300);
		assertChainEndsAtAdMob(adcontent);

		View firstAd = adcontent.getChildAt(0);
		// Pause and then resume restart the chain: a second MobFox attempt is logged, and a new
		// AdView replaces the first instead of the old one being reused.
		controller.pause().resume();
		runLooper(300);
		assertEquals(2, logs("MobFoxView").size());
		assertTrue(adcontent.getChildAt(0) instanceof AdView);
		assertNotSame(firstAd, adcontent.getChildAt(0));
		controller.pause();
	}

	@Test
	public void usageChainRunsFromMadvertiseToAdMob() throws Exception {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);

		Usage usage = Robolectric.buildActivity(Usage.class).setup().get();
		// Madvertise comes first in this chain. Its failure, then MobFox's, must lead to the same
		// AdMob ending the gallery reaches, and that needs a longer looper run.
		runLooper(1500);
		assertTrue(logs("MAD_LOG1").get(0).startsWith("Ad could not be loaded"));
		assertTrue(logs("MadvertiseTracker").contains("launch"));
		assertChainEndsAtAdMob((RelativeLayout) usage.findViewById(R.id.adcontent));
	}

	@Test
	public void usageForwardsLifecycleToHelper() throws Exception {
		ActivityController<Usage> controller = Robolectric.buildActivity(Usage.class).setup();
		Usage usage = controller.get();
		// Swapping the width and height in dp turns the screen to landscape. assertSame then
		// requires the running instance to receive the change rather than be recreated.
		Configuration turned = new Configuration(usage.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		turned.screenWidthDp = turned.screenHeightDp;
		turned.screenHeightDp = usage.getResources().getConfiguration().screenWidthDp;
		controller.configurationChange(turned);
		assertSame(usage, controller.get());
		controller.pause().stop().destroy();
		// Each lifecycle step logs one tracker event: launch at create, active at resume, inactive
		// at pause, stop at stop. After destroy no location listener remains.
		assertEquals(Arrays.asList("launch", "active", "inactive", "stop"), logs("MadvertiseTracker"));
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void proVersionShowsNoAds() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// VERSION=PRO must be in the app's metadata before setup() so that the launched activity
		// already sees it.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("VERSION", "PRO");
		ActivityController<GalleryLibActivity> controller = Robolectric.buildActivity(GalleryLibActivity.class).setup();
		runLooper(300);
		assertEquals(0, ((RelativeLayout) controller.get().findViewById(R.id.adcontent)).getChildCount());
		assertTrue(logs("MobFoxView").isEmpty());
		controller.pause();
	}

	@Test
	public void destroyStopsSchedulerAndLocationUpdates() throws Exception {
		// Building AdsTask with a MadvertiseView registers one location listener immediately.
		AdsTask task = new AdsTask(host, layout, new MadvertiseView(host, null), null, null);
		AsyncTask<Integer, Integer, Long> scheduler = task.adSchdlr;
		assertEquals(1, shadowOf(locationManager()).getLocationUpdateListeners().size());

		task.onDestroy();
		assertTrue(scheduler.isCancelled());
		assertTrue(shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
		// 700 ms of looper time after destroy must add no ad view, so no scheduled step of the
		// chain outlives the task.
		runLooper(700);
		assertEquals(0, layout.getChildCount());
	}

	@Test
	public void mobFoxBannerUnderTenPixelsFallsBackToAdMob() {
		// The MobFoxView was never laid out, so its height is 0 when success is reported. That is
		// under the ten pixels in the test name, and an AdView takes its place.
		AdsTask task = new AdsTask(host, layout, null, null, null);
		assertTrue(layout.getChildAt(0) instanceof MobFoxView);
		task.mobfoxLstnr.bannerLoadSucceeded();
		assertEquals(1, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof AdView);
	}

	@Test
	public void receivedAdsResetRetriesAndShowTheLayout() {
		AdsTask task = new AdsTask(host, layout, null, null, null);
		View mobfox = layout.getChildAt(0);
		// At 320x50 the banner is tall enough, so it is kept instead of being replaced.
		mobfox.layout(0, 0, 320, 50);
		task.adRetry = 1;
		layout.setVisibility(View.GONE);
		task.mobfoxLstnr.bannerLoadSucceeded();
		assertEquals(0, task.adRetry);
		assertEquals(View.VISIBLE, layout.getVisibility());
		assertEquals(mobfox, layout.getChildAt(0));

		task.adRetry = 2;
		layout.setVisibility(View.GONE);
		// AdMob's success callback resets the retry counter and shows the layout in the same way.
		task.admobListener.onReceiveAd(null);
		assertEquals(0, task.adRetry);
		assertEquals(View.VISIBLE, layout.getVisibility());
	}

	@Test
	public void madvertiseFailsOnOneFailedLoadOrOnTheSecondError() {
		AdsTask task = new AdsTask(host, layout, new MadvertiseView(host, null), null, null);
		// A single unsuccessful load marks Madvertise failed at once, while errors only do so on
		// the second one.
		task._madViewCbLstnr.onLoaded(false, task.madView);
		assertTrue(task.madFailed);

		task.madFailed = false;
		task._madViewCbLstnr.onError(new Exception("timeout"));
		assertFalse(task.madFailed);
		task._madViewCbLstnr.onError(new Exception("timeout"));
		assertTrue(task.madFailed);
		// Removes the location listener the constructor registered.
		task.onDestroy();
	}
}
