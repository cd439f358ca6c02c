/*
 * Stand-in for Play services ads (not rebuilt here): the callbacks ListFragment overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
