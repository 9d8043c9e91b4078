// Stand-in for the inner ads' dialog, which can't be had here: it loads at once without a
// network, shows a plain dialog with one word, and tells the listener when it is dismissed.
package com.solritia.appacheads;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AdsDialogOld extends DialogFragment {

	private SolriTiaAdsListener listener;
	private boolean loaded;

	public void setListener(SolriTiaAdsListener listener) {
		this.listener = listener;
	}

	public void LoadAd(String adId, Context context) {
		loaded = true;
		if (listener != null)
			listener.onAdLoaded();
	}

	public boolean isLoaded() {
		return loaded;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		loaded = false;
		TextView word = new TextView(inflater.getContext());
		word.setText("Ad");
		word.setPadding(48, 48, 48, 48);
		return word;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (listener != null)
			listener.onAdClosed();
	}
}
