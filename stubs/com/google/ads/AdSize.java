/*
 * Stand-in for the AdMob SDK's AdSize: no ad SDK or ad server is available here.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
