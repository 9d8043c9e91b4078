// Stand-in for Unity Ads, which can't be had here: a video is ready once init was given a game
// id; show plays nothing and reports a whole, unskipped video to the listener.
package com.unity3d.ads.android;

import android.app.Activity;

public class UnityAds {

	private static final String ZONE = "video";

	private static IUnityAdsListener listener;
	private static Activity activity;
	private static boolean ready;

	public static void init(Activity a, String gameId, IUnityAdsListener l) {
		activity = a;
		listener = l;
		ready = gameId != null && !gameId.isEmpty();
	}

	public static void changeActivity(Activity a) {
		activity = a;
	}

	public static boolean canShow() {
		return ready && activity != null;
	}

	public static boolean canShowAds() {
		return ready;
	}

	public static boolean show() {
		if (!canShow())
			return false;
		listener.onShow();
		listener.onVideoStarted();
		listener.onVideoCompleted(ZONE, false);
		listener.onHide();
		return true;
	}
}
