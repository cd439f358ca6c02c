/*
 * Each test serves 30 videos at the setting's port, starts the app through StartActivity, and then
 * drives the list. The tests cover phone rows against the tablet grid (large qualifier), which
 * taps wait for an interstitial, next and previous paging, the DetailCollection a tap opens, and
 * getTimeAgo's ranges. A fresh application per test means each test's first tap is the first view.
 * tap clicks a row and returns the started position, or null when the list held the start back. In
 * that case idling the looper with waitFor releases it.
 */
package app.viewpager;

import static app.TestFeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.TestFeed;
import app.core.DetailCollection;
import app.core.Main;
import app.core.StartActivity;

import valsabex.libya.news.R;

@RunWith(RobolectricTestRunner.class)
public class ListFragmentTest {

	HttpServer server;
	StartActivity activity;
	AbsListView list;

	@Before
	public void start() throws Exception {
		server = TestFeed.serveAtSetting(30);
		activity = TestFeed.start();
		list = activity.findViewById(R.id.listView);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Waits for the row's thumbnail to be downloaded and gives its width. */
	static int thumbnailWidth(final View row) throws Exception {
		// The wait lasts until the downloaded BitmapDrawable is in place, so the placeholder is
		// never measured.
		waitFor(() -> ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable() instanceof BitmapDrawable);
		return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.thumbnail)).getDrawable()).getBitmap().getWidth();
	}

	/** Taps a row and gives the position DetailCollection was started with, or null if none was. */
	Integer tap(int position) {
		// The position and the id are both passed as the row index.
		list.performItemClick(list.getChildAt(position), position, position);
		// getNextStartedActivity consumes the intent, so each started activity is read only once.
		Intent started = shadowOf(activity).getNextStartedActivity();
		if (started == null) {
			return null;
		}
		assertEquals(DetailCollection.class.getName(), started.getComponent().getClassName());
		// -1 marks an intent without the pos extra.
		return started.getIntExtra("pos", -1);
	}

	@Test
	@Config(qualifiers = "ar")
	public void phoneRowsShowThumbnailTitleAndTimeAgoAndTheBannerHides() throws Exception {
		View row = list.getChildAt(0);
		assertTrue(list instanceof ListView);
		assertEquals("Video 1", text(row, R.id.title));
		// Video 1 is dated two hours ago by TestFeed.page, and Video 2 three hours ago.
		assertEquals("2 hours ago", text(row, R.id.date));
		assertEquals("3 hours ago", text(list.getChildAt(1), R.id.date));
		// Phone thumbnails are expected at 100 px wide, and the banner is expected hidden.
		assertEquals(100, thumbnailWidth(row));
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
	}

	@Test
	@Config(qualifiers = "large")
	public void tabletGridShowsThumbnailAndTitle() throws Exception {
		View cell = list.getChildAt(0);
		assertTrue(list instanceof GridView);
		assertEquals("Video 1", text(cell, R.id.title));
		assertNull(cell.findViewById(R.id.date));
		// The grid cell has no date view, its thumbnails are 240 px wide, and the layout holds no
		// banner at all.
		assertEquals(240, thumbnailWidth(cell));
		assertNull(activity.findViewById(R.id.adView));
	}

	@Test
	public void theFirstAndFourthViewsWaitForTheInterstitial() throws Exception {
		// The first view does not start at once. After the looper runs, the start appears with pos
		// 0 and the ad flag set.
		assertNull(tap(0));
		waitFor(() -> true);
		assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("pos", -1));
		assertTrue(((Main) activity.getApplication()).getAdShown());
		assertEquals(Integer.valueOf(1), tap(1));
		assertEquals(Integer.valueOf(2), tap(2));
		// The fourth view (index 3) waits again, while views two, three and five start
		// immediately.
		assertNull(tap(3));
		waitFor(() -> true);
		assertEquals(3, shadowOf(activity).getNextStartedActivity().getIntExtra("pos", -1));
		assertEquals(Integer.valueOf(4), tap(4));
		assertFalse(activity.isFinishing());
	}

	@Test
	@Config(qualifiers = "large")
	public void onATabletTheFirstAdFinishesTheList() throws Exception {
		// On a tablet the first tap waits too, and after the start the list activity itself is
		// finishing.
		assertNull(tap(1));
		waitFor(() -> true);
		assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("pos", -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void nextAndPreviousPageThroughTheFeed() throws Exception {
		activity.findViewById(R.id.next).performClick();
		waitFor(() -> text(list.getChildAt(0), R.id.title).equals("Video 26"));
		assertEquals(0, list.getFirstVisiblePosition());
		// Page two holds items 26..30, so the list shows 5 rows scrolled to the top, and the
		// master feed becomes that 5-item page.
		assertEquals(5, list.getCount());
		assertEquals(5, ((Main) activity.getApplication()).getMasterFeed().getItemCount());

		activity.findViewById(R.id.previous).performClick();
		waitFor(() -> text(list.getChildAt(0), R.id.title).equals("Video 1"));
		// previous stays on the first page, so next is the second again
		activity.findViewById(R.id.previous).performClick();

		activity.findViewById(R.id.next).performClick();
		waitFor(() -> text(list.getChildAt(0), R.id.title).equals("Video 26"));
		// Here this is the first view, so the start waits, which is why the looper runs before the
		// intent is read. Position 1 then points into the second page, which is Video 27.
		tap(1);
		waitFor(() -> true);
		int pos = shadowOf(activity).getNextStartedActivity().getIntExtra("pos", -1);
		assertEquals("Video 27", ((Main) activity.getApplication()).getMasterFeed().getItem(pos).getTitle());
	}

	@Test
	public void aTappedRowOpensDetailCollectionOnItsItem() throws Exception {
		// This is the first view of the test, so the start is released only after the looper runs.
		tap(2);
		waitFor(() -> true);
		DetailCollection detail = Robolectric.buildActivity(DetailCollection.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		ViewPager pager = detail.findViewById(R.id.pager);
		// The pager opens on index 2, and its count is the 25-item first page.
		assertEquals(2, pager.getCurrentItem());
		assertEquals(25, pager.getAdapter().getCount());
		boolean shown = false;
		// The pager keeps neighbouring pages as children, so the page for Video 3 is found by its
		// title.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			if (text(page, R.id.title).equals("Video 3")) {
				shown = true;
				assertEquals(((Main) detail.getApplication()).getMasterFeed().getItem(2).getDate(), text(page, R.id.date));
				// The feed's "About &amp; 3" is decoded by Html.fromHtml to "About & 3".
				assertEquals("About & 3", text(page, R.id.description));
				assertEquals("http://www.youtube.com/watch?v=vid00000003&feature=x", text(page, R.id.link));
			}
		}
		assertTrue(shown);
	}

	@Test
	public void timeAgoCoversEachRange() {
		long now = System.currentTimeMillis();
		long minute = 60 * 1000L;
		String[][] cases = { { "0", "just now" }, { "1", "a minute ago" }, { "5", "5 minutes ago" },
				{ "60", "an hour ago" }, { "100", "1 hour ago" }, { "300", "5 hours ago" },
				{ "1800", "yesterday" }, { "4320", "3 days ago" } };
		for (String[] c : cases) {
			// One extra second puts each case just past its minute count. For example 60 minutes
			// reads "an hour ago", 100 minutes "1 hour ago", 1800 minutes (30 h) "yesterday", and
			// 4320 minutes "3 days ago".
			long at = now - Long.parseLong(c[0]) * minute - 1000;
			assertEquals(c[1], ListFragment.getTimeAgo(at, RuntimeEnvironment.getApplication()));
		}
		// The same moment given in seconds gives the same answer, so the method accepts either
		// unit.
		assertEquals("5 minutes ago", ListFragment.getTimeAgo((now - 5 * minute - 1000) / 1000, RuntimeEnvironment.getApplication()));
		// A time in the future gives null.
		assertNull(ListFragment.getTimeAgo(now + 10 * minute, RuntimeEnvironment.getApplication()));
	}
}
