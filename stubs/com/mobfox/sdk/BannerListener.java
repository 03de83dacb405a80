/*
 * Stand-in for the MobFox SDK's BannerListener: no ad SDK or ad server is available here.
 */
package com.mobfox.sdk;

public interface BannerListener {
	void bannerLoadSucceeded();

	void bannerLoadFailed(RequestException e);

	void noAdFound();
}
