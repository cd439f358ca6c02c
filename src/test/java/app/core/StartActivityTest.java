/*
 * Runs the launcher down both of its paths. Against a 30-video server at the setting's port, it
 * checks the first rows, that the master feed holds the first page of 25, and that the feed
 * records the feed_url it came from. With no server running, it checks the failure path: the
 * no_feed message, no list, and a master feed left null.
 */
package app.core;

import static app.TestFeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.TestFeed;
import app.parser.RSSFeed;

import valsabex.libya.news.R;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

	@Test
	public void startLoadsTheSettingsFeedAndShowsTheList() throws Exception {
		// Thirty videos exist, but a page holds 25, so the master feed is expected to have 25.
		HttpServer server = TestFeed.serveAtSetting(30);
		try {
			StartActivity activity = TestFeed.start();
			ListView list = activity.findViewById(R.id.listView);
			assertEquals("Video 1", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
			assertEquals("Video 2", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
			RSSFeed master = ((Main) activity.getApplication()).getMasterFeed();
			assertEquals(25, master.getItemCount());
			assertEquals(activity.getString(R.string.feed_url), master.getFeedURL());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void withNothingToReadItShowsItsMessage() throws Exception {
		// No server is started here, so the connection to feed_url fails, provided nothing else is
		// listening on that port.
		final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		final ViewGroup content = activity.findViewById(android.R.id.content);
		// The content view gets a child only when onPostExecute shows the message.
		waitFor(() -> content.getChildCount() > 0);
		assertEquals(activity.getString(R.string.no_feed), ((TextView) content.getChildAt(0)).getText().toString());
		assertNull(activity.findViewById(R.id.listView));
		// The failure path returns before setMasterFeed, so the feed stays null.
		assertNull(((Main) activity.getApplication()).getMasterFeed());
	}
}
