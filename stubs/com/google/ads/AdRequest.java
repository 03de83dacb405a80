/*
 * Stand-in for the AdMob SDK's AdRequest: no ad SDK or ad server is available here. It keeps the
 * location it is given, so a request tells what it asked with.
 */
package com.google.ads;

import android.location.Location;

public class AdRequest {
	public enum ErrorCode {
		NO_FILL
	}

	private Location location;

	public void setLocation(Location location) {
		this.location = location;
	}

	@Override
	public String toString() {
		return "AdRequest(location=" + location + ")";
	}
}
