/*
 * Stand-in for the Madvertise SDK's MadvertiseTracker: no tracking server is available here, so
 * each report is logged.
 */
package de.madvertise.android.sdk;

import android.content.Context;
import android.util.Log;

public class MadvertiseTracker {
	private static MadvertiseTracker instance;

	private MadvertiseTracker() {
	}

	public static synchronized MadvertiseTracker getInstance(Context context) {
		if (instance == null)
			instance = new MadvertiseTracker();
		return instance;
	}

	public void reportLaunch() {
		Log.d("MadvertiseTracker", "launch");
	}

	public void reportActive() {
		Log.d("MadvertiseTracker", "active");
	}

	public void reportInactive() {
		Log.d("MadvertiseTracker", "inactive");
	}

	public void reportStop() {
		Log.d("MadvertiseTracker", "stop");
	}
}
