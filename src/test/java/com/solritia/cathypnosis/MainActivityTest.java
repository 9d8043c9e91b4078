/*
 * Robolectric tests drive MainActivity through its start, types and hypnosis screens by clicking
 * views and draining the main looper, then check visibility, drawables, fonts, played sounds and
 * saved unlocks. The ad libraries here act synchronously: the interstitial's show closes it at
 * once, the inner ads dialog loads at once, and a video reports itself watched to the end.
 * MainActivity's static counter and ad flag outlive each activity instance, so every test resets
 * them before building its activity, and the rotation flag is cleared after it.
 */
package com.solritia.cathypnosis;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.unity3d.ads.android.UnityAds;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity a;

	@Before
	public void reset() {
		// These statics survive between tests and activity instances, so they must be zeroed
		// before setup or the ad path taken on the first click depends on earlier tests.
		MainActivity.actionCounter = 0;
		MainActivity.isInnerAds = false;
		a = start();
	}

	@After
	public void stopRotation() {
		// A test may leave the hypnosis image turning; clearing the flag keeps that work from
		// running on into the next test.
		a.isRotationOn = false;
	}

	private MainActivity start() {
		// setup runs the activity through create, start and resume, so its views and ads are ready
		// on return.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		idle();
	}

	private void clickInDialog(int id) {
		// getDialog is only non-null while the fragment is shown, so this must follow a click that
		// opened the dialog.
		a.dialog.getDialog().findViewById(id).performClick();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Two samples 100 ms apart with the looper drained each time must match exactly; the angle is
	 * returned so a caller can compare it after resuming.
	 */
	private static float assertStoppedTurning(View image) throws InterruptedException {
		Thread.sleep(100);
		idle();
		float angle = image.getRotation();
		Thread.sleep(100);
		idle();
		assertEquals(angle, image.getRotation(), 0f);
		return angle;
	}

	private boolean visible(int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static int imageOf(View image) {
		ImageView view = (ImageView) image;
		// Yields 0 when the view has no drawable at all, which differs from the empty image a lock
		// shows once unlocked.
		return view.getDrawable() == null ? 0
				: shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static String fontOf(View text) {
		Typeface font = ((TextView) text).getTypeface();
		// Reads the family name Robolectric recorded when the typeface was created, to compare
		// against the custom font string.
		return ((ShadowTypeface) Shadow.extract(font)).getFontDescription().getFamilyName();
	}

	private boolean clicked() {
		return shadowOf(a.sp).wasResourcePlayed(R.raw.click_2);
	}

	@Test
	public void startShowsStartScreenWithFontAndLocks() {
		assertTrue(visible(R.id.screen_start));
		assertTrue(visible(R.id.bg_start));
		assertFalse(visible(R.id.screen_types));
		assertFalse(visible(R.id.bg_types));
		assertFalse(visible(R.id.screen_hypnosis));
		String font = a.getString(R.string.custom_font);
		assertEquals(font, fontOf(a.findViewById(R.id.btn_start)));
		assertEquals(font, fontOf(a.findViewById(R.id.btn_meow)));
		assertEquals(R.mipmap.lock_types, imageOf(a.findViewById(R.id.lock_2)));
		assertEquals(R.mipmap.lock_types, imageOf(a.findViewById(R.id.lock_3)));
		// Both ads load as the activity starts; the video can show only after init got a non-empty
		// game id and an activity.
		assertTrue(a.interstitial.isLoaded());
		assertTrue(a.dial.isLoaded());
		assertTrue(UnityAds.canShow());
	}

	@Test
	public void startButtonOpensTypesAfterInterstitialPastThreshold() {
		click(R.id.btn_start);
		assertTrue(clicked());
		assertTrue(visible(R.id.screen_types));
		assertTrue(visible(R.id.bg_types));
		assertFalse(visible(R.id.screen_start));
		assertFalse(MainActivity.isInnerAds);

		a = start();
		// With the counter at 1 the click goes through the interstitial, whose close flips the ad
		// flag and zeroes the counter.
		MainActivity.actionCounter = 1;
		click(R.id.btn_start);
		assertTrue(MainActivity.isInnerAds);
		assertEquals(0, MainActivity.actionCounter);
		assertTrue(visible(R.id.screen_types));
		assertFalse(visible(R.id.screen_start));

		a = start();
		// A null unit id leaves the interstitial unloaded, so show does nothing, yet the types
		// screen must still open.
		a.interstitial.setAdUnitId(null);
		a.interstitial.loadAd(new AdRequest.Builder().build());
		MainActivity.actionCounter = 1;
		click(R.id.btn_start);
		assertTrue(visible(R.id.screen_types));
	}

	@Test
	public void moreGamesOpensMarketElseWeb() {
		Application app = RuntimeEnvironment.getApplication();
		click(R.id.btn_more);
		assertEquals(Uri.parse(a.getString(R.string.market_app)),
				shadowOf(app).getNextStartedActivity().getData());

		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(a.getString(R.string.market_web)));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
		// From here a launch with no matching resolve info throws; only the web intent is
		// registered, so the market launch fails and the web address is started instead.
		shadowOf(app).checkActivities(true);
		click(R.id.btn_more);
		assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());
	}

	@Test
	public void jumpsOpensTurningHypnosisUntilBack() throws InterruptedException {
		click(R.id.btn_start);
		click(R.id.btn_jumps);
		assertTrue(visible(R.id.screen_hypnosis));
		assertFalse(visible(R.id.screen_types));
		View image = a.findViewById(R.id.image_hypnosis);
		assertEquals(R.mipmap.gipno_1, imageOf(image));
		assertEquals(2f, image.getScaleX(), 0f);
		assertEquals(2f, image.getScaleY(), 0f);
		Thread.sleep(100);
		idle();
		float angle = image.getRotation();
		// After 100 ms the rotation must have passed 1 and be odd.
		assertTrue(angle > 1 && angle % 2 == 1);

		// Pausing must halt the turning and resuming must restart it.
		controller.pause();
		angle = assertStoppedTurning(image);
		controller.resume();
		Thread.sleep(100);
		idle();
		assertNotEquals(angle, image.getRotation(), 0f);

		// Clears the count built up by earlier clicks, so this back press is expected to reach the
		// types screen with no ad in between.
		MainActivity.actionCounter = 0;
		a.onBackPressed();
		assertTrue(visible(R.id.screen_types));
		assertStoppedTurning(image);
	}

	@Test
	public void videoUnlocksType() {
		click(R.id.btn_start);
		click(R.id.btn_dancing);
		assertFalse(visible(R.id.screen_hypnosis));
		assertTrue(a.dialog.isAdded());
		assertEquals(a.getString(R.string.custom_font),
				fontOf(a.dialog.getDialog().findViewById(R.id.text_dialog)));
		// The first button closes the dialog without unlocking, so the stored value stays empty.
		clickInDialog(R.id.btn_first);
		assertFalse(a.dialog.isAdded());
		assertEquals("", new DataKeeper(a).loadText(String.valueOf(R.mipmap.gipno_2)));

		click(R.id.btn_dancing);
		// The second button plays the video, which reports itself complete and unskipped, so
		// "true" is saved under the drawable's id and only the second lock clears.
		clickInDialog(R.id.btn_second);
		assertFalse(a.dialog.isAdded());
		assertEquals("true", new DataKeeper(a).loadText(String.valueOf(R.mipmap.gipno_2)));
		assertEquals(R.mipmap.empty, imageOf(a.findViewById(R.id.lock_2)));
		assertEquals(R.mipmap.lock_types, imageOf(a.findViewById(R.id.lock_3)));

		click(R.id.btn_dancing);
		assertTrue(visible(R.id.screen_hypnosis));
		assertEquals(R.mipmap.gipno_2, imageOf(a.findViewById(R.id.image_hypnosis)));

		a.onBackPressed();
		click(R.id.btn_meows);
		// The dialog is found by its tag after recreation, and its button must still unlock the
		// third type through the new activity.
		a = controller.recreate().get();
		idle();
		Dialog restored = (Dialog) a.getFragmentManager().findFragmentByTag("TYPES_DIALOG");
		restored.getDialog().findViewById(R.id.btn_second).performClick();
		idle();
		assertEquals("true", new DataKeeper(a).loadText(String.valueOf(R.mipmap.gipno_3)));
		assertEquals(R.mipmap.empty, imageOf(a.findViewById(R.id.lock_3)));
	}

	@Test
	public void noVideoShowsToast() {
		// An empty game id leaves the video unable to show, so the toast appears and nothing is
		// saved.
		UnityAds.init(a, "", a);
		click(R.id.btn_start);
		click(R.id.btn_meows);
		clickInDialog(R.id.btn_second);
		assertEquals(a.getString(R.string.not_download), ShadowToast.getTextOfLatestToast());
		assertEquals("", new DataKeeper(a).loadText(String.valueOf(R.mipmap.gipno_3)));
		assertEquals(R.mipmap.lock_types, imageOf(a.findViewById(R.id.lock_3)));
	}

	@Test
	public void meowNeedsItsOwnUnlock() {
		click(R.id.btn_start);
		click(R.id.btn_jumps);
		assertEquals(R.mipmap.lock_meow, imageOf(a.findViewById(R.id.lock_meow)));
		click(R.id.btn_meow);
		assertTrue(clicked());
		assertTrue(a.dialog.isAdded());
		clickInDialog(R.id.btn_second);
		// The meow unlock uses the type's id plus "_meow", separate from the type unlock itself.
		assertEquals("true", new DataKeeper(a).loadText(R.mipmap.gipno_1 + "_meow"));
		assertEquals(R.mipmap.empty, imageOf(a.findViewById(R.id.lock_meow)));

		// Clears the earlier click sound so the checks below see only this click's sounds.
		shadowOf(a.sp).clearPlayed();
		click(R.id.btn_meow);
		assertFalse(a.dialog.isAdded());
		assertFalse(clicked());
		int meows = 0;
		for (int raw : new int[] { R.raw.meow_1, R.raw.meow_2, R.raw.meow_3, R.raw.meow_4,
				R.raw.meow_5 })
			meows += shadowOf(a.sp).getResourcePlaybacks(raw).size();
		// Exactly one of the five meow sounds plays per click.
		assertEquals(1, meows);
	}

	@Test
	public void backStepsOutThroughAlternatingAds() {
		click(R.id.btn_start);
		click(R.id.btn_jumps);
		// Ads alternate on back presses: this one goes through the interstitial and sets the flag.
		a.onBackPressed();
		idle();
		assertTrue(MainActivity.isInnerAds);
		assertTrue(visible(R.id.screen_types));
		assertFalse(visible(R.id.screen_hypnosis));

		click(R.id.btn_jumps);
		a.onBackPressed();
		idle();
		// The next one clears the flag and shows the inner dialog; the hypnosis screen stays until
		// it is dismissed, after which the dialog has loaded again.
		assertFalse(MainActivity.isInnerAds);
		assertTrue(a.dial.isAdded());
		assertTrue(visible(R.id.screen_hypnosis));
		a.dial.getDialog().dismiss();
		idle();
		assertTrue(visible(R.id.screen_types));
		assertFalse(visible(R.id.screen_hypnosis));
		assertTrue(a.dial.isLoaded());

		a.onBackPressed();
		assertTrue(visible(R.id.screen_start));
		assertFalse(visible(R.id.screen_types));
		assertFalse(a.isFinishing());
		// Back from the start screen finishes the activity.
		a.onBackPressed();
		assertTrue(a.isFinishing());
	}

	@Test
	public void savedUnlockKeepsLockAwayAfterRestart() {
		new DataKeeper(a).saveText(String.valueOf(R.mipmap.gipno_3), "true");
		a = start();
		assertEquals("true", new DataKeeper(a).loadText(String.valueOf(R.mipmap.gipno_3)));
		// A key never saved loads as an empty string.
		assertEquals("", new DataKeeper(a).loadText("absent"));
		// A saved unlock leaves the third lock with no drawable after a fresh start.
		assertEquals(0, imageOf(a.findViewById(R.id.lock_3)));
		assertEquals(R.mipmap.lock_types, imageOf(a.findViewById(R.id.lock_2)));
	}
}
