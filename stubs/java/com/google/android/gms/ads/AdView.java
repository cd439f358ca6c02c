/*
 * Stand-in for Play services ads (not rebuilt here): a banner view with no banner to serve, so
 * every load fails, posted to the listener as no fill.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	/**
	 * Empty here, while Play services pauses, resumes and destroys the banner's loading.
	 */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
