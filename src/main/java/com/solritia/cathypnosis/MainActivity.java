/*
 * Drives three screens (start, types and hypnosis) by showing and hiding their views within a
 * single layout. Each navigation tap adds to the shared actionCounter, records the direction in
 * move and calls showMixInterstitial. That call either switches screens at once or shows an ad,
 * and the ad's onAdClosed then finishes the same move. Locked images and their meow sounds are
 * unlocked by a completed Unity video and stored through DataKeeper under keys built from image
 * resource ids. On the hypnosis screen a background thread posts small rotation steps to the UI
 * thread until isRotationOn is cleared.
 */
package com.solritia.cathypnosis;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solritia.appacheads.AdsDialogOld;
import com.solritia.appacheads.SolriTiaAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.android.IUnityAdsListener;
import com.unity3d.ads.android.UnityAds;

public class MainActivity extends AppCompatActivity implements
		IUnityAdsListener, View.OnClickListener,
		SoundPool.OnLoadCompleteListener {

	private static final String TAG = MainActivity.class.getSimpleName();

	// SOUNDS

	SoundPool sp;
	/**
	 * SoundPool mixes at most this many streams at once.
	 */
	final int MAX_STREAMS = 5;
	int soundIdMeow_1;
	int soundIdMeow_2;
	int soundIdMeow_3;
	int soundIdMeow_4;
	int soundIdMeow_5;
	int soundIdClick;

	// AD

	GoogleAd googleAd;
	public InterstitialAd interstitial;
	AdsDialogOld dial;

	// DATA

	DataKeeper dataKeeper;
	/**
	 * The image, layout and lock view of the latest hypnosis choice; the image id also forms the
	 * DataKeeper unlock keys.
	 */
	int currentImageId;
	int currentLayoutId;
	int currentLockId;
	/**
	 * Shared by taps here and in Dialog. Once it exceeds 1 and an ad is loaded, showMixInterstitial
	 * resets it to 0 and shows the ad instead of navigating.
	 */
	static int actionCounter = 0;
	/**
	 * Picks the ad source for back presses: false means the Google interstitial and true means the
	 * AdsDialogOld dialog; it flips after each ad shown and starts false.
	 */
	static boolean isInnerAds;

	// DIALOG

	Dialog dialog;
	/**
	 * Tag values that tell onVideoCompleted whether the open dialog unlocks an image or that
	 * image's meow sounds.
	 */
	private static final int TYPES_DIALOG = 100;
	private static final int MEOW_DIALOG = 200;
	int currentDialogId;

	// ANIM

	String move = "forward";
	/**
	 * Volatile so the rotation thread sees writes made on the UI thread; clearing it ends the loop
	 * at its next check.
	 */
	volatile boolean isRotationOn;
	/**
	 * Only the thread stored here keeps looping, so starting a newer thread makes any older one
	 * exit.
	 */
	volatile Thread rotationThread;
	Handler rotationHandler;
	ImageView hypnoImage;
	/**
	 * Rotation in degrees, advanced by delta on each step and kept below 360.
	 */
	int angle = 1;
	int delta = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Created before initLocks, which reads unlock state from it.
		dataKeeper = new DataKeeper(this);
		rotationHandler = new Handler();

		initInterstitial();
		// initAd, initFonts, initListeners and initLocks look up views, so they must run after
		// setContentView.
		initAd();
		initDialogs();
		initFonts();
		initSound();
		initListeners();
		initLocks();

	}

	void initLocks() {

		int[] idsLock = { R.id.lock_2, R.id.lock_3 };
		int[] idsHypno = { R.mipmap.gipno_2, R.mipmap.gipno_3, };

		for (int i = 0; i < idsLock.length; i++) {
			// An empty stored value means the image was never unlocked, so its lock icon is shown;
			// gipno_1 has no lock and is not listed.
			if (dataKeeper.loadText(String.valueOf(idsHypno[i])).equals(""))
				((ImageView) findViewById(idsLock[i]))
						.setImageResource(R.mipmap.lock_types);
		}

	}

	private void initInterstitial() {

		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getString(R.string.banner_inter));

		final AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		adRequestBuilder.addTestDevice(getString(R.string.tester_id));
		final AdRequest adRequest = adRequestBuilder.build();

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				// Reloads at once so a fresh ad is ready the next time the counter passes the
				// threshold.
				interstitial.loadAd(adRequest);
				// Finishes the move that the ad interrupted, using move as the last tap set it.
				if (move == "back") {
					if (findViewById(R.id.screen_hypnosis).getVisibility() == View.VISIBLE) {
						switchHypnosisToTypes();
					} else if (findViewById(R.id.screen_types).getVisibility() == View.VISIBLE) {
						switchTypesToStart();
					} else {
						MainActivity.super.onBackPressed();
					}
				} else {
					if (findViewById(R.id.screen_start).getVisibility() == View.VISIBLE) {
						switchStartToTypes();
					}
				}

			}
		});
		interstitial.loadAd(adRequest);
	}

	public void showInterstitial() {
		// Does nothing while no ad has finished loading.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

	/**
	 * At or below the threshold, or with no ad loaded, the screen change happens right away. Above
	 * it, navigation is left to the shown ad's onAdClosed.
	 */
	void showMixInterstitial(boolean isOnBack) {

		// The inner dialog is used only for back presses, only on its turn and only once it has
		// loaded.
		boolean isInnerTurn = isOnBack && isInnerAds && dial.isLoaded();

		// The counter starts at 0 and each tap adds 1 before calling here. The first tap gives 1
		// and navigates; the second gives 2, so a loaded ad is shown and the counter returns to 0.
		if (actionCounter > 1 && (interstitial.isLoaded() || isInnerTurn)) {
			actionCounter = 0;

			if (isInnerTurn) {
				dial.show(getFragmentManager(), "tag");
				isInnerAds = false;
				Log.e(TAG, "show inner");
			} else {
				showInterstitial();
				isInnerAds = true;
				Log.e(TAG, "show google");
			}
		} else {

			if (move == "back") {
				if (findViewById(R.id.screen_hypnosis).getVisibility() == View.VISIBLE) {
					switchHypnosisToTypes();
				} else if (findViewById(R.id.screen_types).getVisibility() == View.VISIBLE) {
					switchTypesToStart();
				} else {
					// On the start screen, back falls through to the default handling.
					MainActivity.super.onBackPressed();
				}
			} else if (move == "forward") {
				if (findViewById(R.id.screen_start).getVisibility() == View.VISIBLE) {
					switchStartToTypes();
				} else if (findViewById(R.id.screen_types).getVisibility() == View.VISIBLE) {
					switchTypesToHypnosis();
				}
			}
		}

	}

	private void initSound() {

		sp = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
		sp.setOnLoadCompleteListener(this);

		// load returns a sample id, which play uses later.
		soundIdMeow_1 = sp.load(this, R.raw.meow_1, 1);
		soundIdMeow_2 = sp.load(this, R.raw.meow_2, 1);
		soundIdMeow_3 = sp.load(this, R.raw.meow_3, 1);
		soundIdMeow_4 = sp.load(this, R.raw.meow_4, 1);
		soundIdMeow_5 = sp.load(this, R.raw.meow_5, 1);
		soundIdClick = sp.load(this, R.raw.click_2, 1);

	}

	private void initFonts() {

		Typeface custom_font = Typeface.createFromAsset(getAssets(),
				getString(R.string.custom_font));
		applyCustomFont(findViewById(R.id.root), custom_font);

	}

	/**
	 * Walks the tree depth-first, going into every ViewGroup and setting the typeface on each
	 * TextView, which includes buttons because Button extends TextView.
	 */
	public static void applyCustomFont(ViewGroup list, Typeface customTypeface) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i);
			if (v instanceof ViewGroup) {
				applyCustomFont((ViewGroup) v, customTypeface);
			} else if (v instanceof TextView) {
				((TextView) v).setTypeface(customTypeface);
			}
		}
	}

	private void initAd() {

		// GoogleAd loads the banner from its constructor, so this must come after setContentView.
		googleAd = new GoogleAd(this);

		// Unity reports video events back to this activity through IUnityAdsListener.
		UnityAds.init(MainActivity.this, getString(R.string.unity_id), this);
		UnityAds.changeActivity(MainActivity.this);

		dial = new AdsDialogOld();

		dial.setListener(new SolriTiaAdsListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdClosed() {
				// Reloads so the next inner turn has an ad, then finishes the interrupted move as
				// the interstitial listener does.
				dial.LoadAd("YOUR_SOLRITIA_AD_ID_RELOAD",
						getApplicationContext());
				if (move == "back") {
					if (findViewById(R.id.screen_hypnosis).getVisibility() == View.VISIBLE) {
						switchHypnosisToTypes();
					} else if (findViewById(R.id.screen_types).getVisibility() == View.VISIBLE) {
						switchTypesToStart();
					} else {
						MainActivity.super.onBackPressed();
					}
				} else {
					if (findViewById(R.id.screen_start).getVisibility() == View.VISIBLE) {
						switchStartToTypes();
					}
				}
			}

			@Override
			public void onFailed() {
			}
		});

		dial.LoadAd("YOUR_SOLRITIA_AD_ID",
				getApplicationContext());

	}

	private void initDialogs() {

		dialog = new Dialog();
		dialog.initDialog(this, R.layout.dialog);
		dialog.setStyle(DialogFragment.STYLE_NO_FRAME, dialog.getTheme());

		dialog.setStyle(DialogFragment.STYLE_NO_TITLE, dialog.getTheme());

	}

	public void showUnityAd() {
		// Shows the video only when Unity reports it ready; otherwise a short toast appears.
		if (UnityAds.canShow() && UnityAds.canShowAds()) {
			UnityAds.show();
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.not_download), Toast.LENGTH_SHORT).show();
		}
	}

	private void moreGames() {
		// Tries the market_app URI first; if no installed app handles it, opens the market_web
		// address instead.
		try {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(getResources().getString(R.string.market_app))));
		} catch (ActivityNotFoundException anfe) {
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse(getResources().getString(R.string.market_web))));
		}
	}

	private void initListeners() {
		findViewById(R.id.btn_start).setOnClickListener(this);
		findViewById(R.id.btn_more).setOnClickListener(this);
		findViewById(R.id.btn_jumps).setOnClickListener(this);
		findViewById(R.id.btn_dancing).setOnClickListener(this);
		findViewById(R.id.btn_meows).setOnClickListener(this);
		findViewById(R.id.btn_meow).setOnClickListener(this);

	}

	@Override
	public void onHide() {
	}

	@Override
	public void onShow() {
	}

	@Override
	public void onVideoStarted() {
	}

	@Override
	public void onVideoCompleted(String zone, boolean skipped) {
		// currentDialogId was set just before the dialog opened. An image unlock stores "true"
		// under the image id, and a meow unlock stores it under the image id plus "_meow", the key
		// that meow and showHypnosis read.
		if (currentDialogId == TYPES_DIALOG) {
			dataKeeper.saveText(String.valueOf(currentImageId), "true");
			((ImageView) findViewById(currentLockId))
					.setImageResource(R.mipmap.empty);
		} else if (currentDialogId == MEOW_DIALOG) {
			dataKeeper.saveText(String.valueOf(currentImageId) + "_meow",
					"true");
			((ImageView) findViewById(R.id.lock_meow))
					.setImageResource(R.mipmap.empty);

		}
	}

	@Override
	public void onFetchCompleted() {
	}

	@Override
	public void onFetchFailed() {
	}

	void switchStartToTypes() {
		findViewById(R.id.bg_start).setVisibility(View.INVISIBLE);
		findViewById(R.id.bg_types).setVisibility(View.VISIBLE);
		findViewById(R.id.screen_types).setVisibility(View.VISIBLE);
		findViewById(R.id.screen_start).setVisibility(View.INVISIBLE);
	}

	void switchTypesToStart() {
		findViewById(R.id.bg_start).setVisibility(View.VISIBLE);
		findViewById(R.id.bg_types).setVisibility(View.INVISIBLE);
		findViewById(R.id.screen_types).setVisibility(View.INVISIBLE);
		findViewById(R.id.screen_start).setVisibility(View.VISIBLE);
	}

	void switchTypesToHypnosis() {
		// Set before the rotation thread starts, because showHypnosis calls this first and the
		// loop checks the flag on entry.
		isRotationOn = true;
		findViewById(R.id.bg_types).setVisibility(View.INVISIBLE);
		findViewById(R.id.screen_types).setVisibility(View.INVISIBLE);
		findViewById(R.id.screen_hypnosis).setVisibility(View.VISIBLE);
	}

	void switchHypnosisToTypes() {
		isRotationOn = false;
		findViewById(R.id.bg_types).setVisibility(View.VISIBLE);
		findViewById(R.id.screen_hypnosis).setVisibility(View.INVISIBLE);
		findViewById(R.id.screen_types).setVisibility(View.VISIBLE);
	}

	private void showHypnosis(int imageid, int layoutid, int lockid) {
		currentImageId = imageid;
		currentLayoutId = layoutid;
		currentLockId = lockid;

		// The meow lock icon shows whether this image's sounds are still locked.
		if (dataKeeper.loadText(String.valueOf(imageid) + "_meow").equals("")) {
			((ImageView) findViewById(R.id.lock_meow))
					.setImageResource(R.mipmap.lock_meow);
		} else {
			((ImageView) findViewById(R.id.lock_meow))
					.setImageResource(R.mipmap.empty);
		}

		// gipno_1 is always open. Other images need a stored "true" from a completed video;
		// without it the unlock dialog opens instead.
		if (imageid == R.mipmap.gipno_1
				|| (dataKeeper.loadText(String.valueOf(imageid)).equals("true"))) {
			switchTypesToHypnosis();
			hypnoImage = findViewById(R.id.image_hypnosis);
			hypnoImage.setImageResource(imageid);
			hypnoImage.setScaleX(2);
			hypnoImage.setScaleY(2);

			// keeps rotating the image until the hypnosis screen is left, the app is paused or a
			// newer thread takes over
			rotationThread = new Thread(new Runnable() {
				public void run() {

					// Each pass posts one step of delta degrees and then sleeps about 10 ms. With
					// delta at 2 a full turn takes 180 steps, roughly 1.8 s.
					while (isRotationOn && rotationThread == Thread.currentThread()) {
						rotationHandler.post(new Runnable() {
							public void run() {
								// Example: an angle of 359 plus 2 gives 361, which wraps to 1.
								angle = (angle + delta) % 360;
								hypnoImage.setRotation(angle);
							}
						});
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			});
			rotationThread.start();

		} else {

			currentDialogId = TYPES_DIALOG;
			dialog.show(getFragmentManager(), "TYPES_DIALOG");

		}
	}

	private void meow() {
		if (dataKeeper.loadText(String.valueOf(currentImageId) + "_meow")
				.equals("true")) {
			// Math.random lies in [0,1), so r is 0 to 4. For example, 0.73 times 5 is 3.65, which
			// truncates to 3 and plays meow_4.
			int r = (int) (Math.random() * 5);
			Log.e(TAG, "r: " + r);
			switch (r) {
			case 0:
				sp.play(soundIdMeow_1, 1, 1, 0, 0, 1);
				break;
			case 1:
				sp.play(soundIdMeow_2, 1, 1, 0, 0, 1);
				break;
			case 2:
				sp.play(soundIdMeow_3, 1, 1, 0, 0, 1);
				break;
			case 3:
				sp.play(soundIdMeow_4, 1, 1, 0, 0, 1);
				break;
			case 4:
				sp.play(soundIdMeow_5, 1, 1, 0, 0, 1);
				break;

			}
		} else {
			// While the sounds are locked, a tap plays the click and opens the meow unlock dialog.
			sp.play(soundIdClick, 1, 1, 0, 0, 1);
			currentDialogId = MEOW_DIALOG;
			dialog.show(getFragmentManager(), "MEOW_DIALOG");
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the rotation loop while the activity is paused.
		isRotationOn = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rotation stopped in onPause, so this starts it again; the new thread replaces the old
		// one in rotationThread.
		if (findViewById(R.id.screen_hypnosis).getVisibility() == View.VISIBLE) {
			showHypnosis(currentImageId, currentLayoutId, currentLockId);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sp.release();
	}

	// A recreated activity keeps which dialog and image a running video unlocks.
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentDialogId", currentDialogId);
		outState.putInt("currentImageId", currentImageId);
		outState.putInt("currentLockId", currentLockId);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		currentDialogId = savedInstanceState.getInt("currentDialogId");
		currentImageId = savedInstanceState.getInt("currentImageId");
		currentLockId = savedInstanceState.getInt("currentLockId");
	}

	@Override
	public void onBackPressed() {
		sp.play(soundIdClick, 1, 1, 0, 0, 1);
		// Counted even on the start screen, where back goes straight to the default handling.
		actionCounter++;
		move = "back";
		if (findViewById(R.id.screen_hypnosis).getVisibility() == View.VISIBLE) {
			showMixInterstitial(true);
		} else if (findViewById(R.id.screen_types).getVisibility() == View.VISIBLE) {
			showMixInterstitial(true);
		} else {
			super.onBackPressed();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			actionCounter++;
			sp.play(soundIdClick, 1, 1, 0, 0, 1);
			move = "forward";
			showMixInterstitial(false);
			break;
		case R.id.btn_more:
			// Counts toward the ad threshold without navigating.
			actionCounter++;
			sp.play(soundIdClick, 1, 1, 0, 0, 1);
			moreGames();
			break;
		case R.id.btn_jumps:
			actionCounter++;
			sp.play(soundIdClick, 1, 1, 0, 0, 1);
			// gipno_1 has no lock view, so 0 is passed; it goes unused because this image never
			// opens the unlock dialog.
			showHypnosis(R.mipmap.gipno_1, R.id.layout_jumps, 0);
			break;
		case R.id.btn_dancing:
			actionCounter++;
			sp.play(soundIdClick, 1, 1, 0, 0, 1);
			showHypnosis(R.mipmap.gipno_2, R.id.layout_dancing, R.id.lock_2);
			break;
		case R.id.btn_meows:
			actionCounter++;
			sp.play(soundIdClick, 1, 1, 0, 0, 1);
			showHypnosis(R.mipmap.gipno_3, R.id.layout_meows, R.id.lock_3);

			break;

		case R.id.btn_meow:
			actionCounter++;
			meow();
			break;
		}

	}

	@Override
	public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
	}
}
