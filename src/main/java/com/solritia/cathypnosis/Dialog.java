/*
 * Shows the unlock prompt as a dialog fragment. MainActivity must call initDialog before showing
 * it, and onCreateView then inflates the given layout and sets the custom font on its text. The
 * first button only closes it; the second asks the activity to show a Unity Ads video and then
 * closes. Both taps play the activity's click sound and count toward MainActivity's shared
 * actionCounter.
 */
package com.solritia.cathypnosis;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Dialog extends DialogFragment implements View.OnClickListener {

	private static final String TAG = Dialog.class.getSimpleName();

	private MainActivity activity;

	/**
	 * Layout resource inflated in onCreateView. It is saved in onSaveInstanceState so a fragment
	 * recreated by the system inflates the same layout.
	 */
	int layoutID;

	View dialogView;

	public void initDialog(MainActivity a, int layout) {
		activity = a;
		layoutID = layout;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Recreated by the system, after initDialog's values were lost with the old instance.
		if (savedInstanceState != null) {
			activity = (MainActivity) getActivity();
			layoutID = savedInstanceState.getInt("layoutID");
		}

		dialogView = inflater.inflate(layoutID, null);

		// The inflated layout must contain btn_first, btn_second and text_dialog, because each
		// lookup result is used directly.
		dialogView.findViewById(R.id.btn_first).setOnClickListener(this);
		dialogView.findViewById(R.id.btn_second).setOnClickListener(this);

		Typeface custom_font = Typeface.createFromAsset(activity.getAssets(),
				getString(R.string.custom_font));
		((TextView) dialogView.findViewById(R.id.text_dialog))
				.setTypeface(custom_font);

		return dialogView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("layoutID", layoutID);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_first:
			MainActivity.actionCounter++;
			activity.sp.play(activity.soundIdClick, 1, 1, 0, 0, 1);
			dismiss();
			break;
		case R.id.btn_second:
			MainActivity.actionCounter++;
			activity.sp.play(activity.soundIdClick, 1, 1, 0, 0, 1);

			// The unlock itself is recorded later, when the video finishes and
			// MainActivity.onVideoCompleted runs.
			activity.showUnityAd();

			dismiss();
			break;
		}

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);

	}
}
