/*
 * Process-wide state kept in plain fields: the master feed that StartActivity sets and
 * DetailCollection reads, a view counter that only grows, and an ad-shown flag. No method
 * synchronizes.
 */
package app.core;

import android.app.Application;

import app.parser.RSSFeed;

/**
 * The application object. It lives as long as the process, so the master feed, the number of
 * items viewed and whether an interstitial was shown are shared by all fragments and activities.
 */
public class Main extends Application {

	private RSSFeed masterFeed;
	/**
	 * Nothing shown here resets it; it only goes up by one per increaseViewCount call.
	 */
	private int viewCount = 0;
	private boolean adShown = false;

	public RSSFeed getMasterFeed() {
		return masterFeed;
	}

	public void setMasterFeed(RSSFeed feed) {
		masterFeed = feed;
	}

	public void increaseViewCount() {
		viewCount++;
	}

	public int getViewCount() {
		return viewCount;
	}

	public boolean getAdShown() {
		return adShown;
	}

	public void setAdShown(boolean shown) {
		adShown = shown;
	}
}
