// Stand-in for the inner ads' listener, as the app implements it.
package com.solritia.appacheads;

public interface SolriTiaAdsListener {

	void onAdLoaded();

	void onAdClosed();

	void onFailed();
}
