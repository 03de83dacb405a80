/*
 * Stand-in for the AdMob SDK's Ad: no ad SDK or ad server is available here.
 */
package com.google.ads;

public interface Ad {
	void loadAd(AdRequest request);
}
