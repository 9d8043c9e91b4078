/*
 * Loads a banner ad into the adVi view of the activity passed in, adding the tester device id to
 * the request; the context must be an Activity whose layout is already set.
 */
package com.solritia.cathypnosis;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GoogleAd extends Application {

	Activity activity;

	public GoogleAd(Context c) {
		activity = (Activity) c;

		initBanner(c);
	}

	private void initBanner(Context c) {

		AdView mAdView = activity.findViewById(R.id.adVi);
		AdRequest.Builder adRequestBannerBuilder = new AdRequest.Builder();

		adRequestBannerBuilder.addTestDevice(c.getString(R.string.tester_id));
		mAdView.loadAd(adRequestBannerBuilder.build());
	}
}
