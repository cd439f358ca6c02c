/*
 * Launches the app by fetching and parsing the feed at feed_url on an AsyncTask worker thread,
 * using the SAXYoutube handler. On success, onPostExecute runs on the main thread, stores the feed
 * as Main's master feed, and then adds the list fragment. On any failure it shows the no_feed text
 * instead and leaves the master feed null, as StartActivityTest checks. onCreate sets no layout,
 * so the screen stays empty until one of the two paths runs.
 */
package app.core;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import app.parser.RSSFeed;
import app.parser.SAXYoutube;
import app.viewpager.ListFragment;

import valsabex.libya.news.R;

import java.net.URL;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The launcher: reads the feed named by the feed_url setting, makes it the application's master
 * feed and shows the list.
 */
public class StartActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Nothing is shown before the task finishes. The list fragment and the message are both
		// attached in onPostExecute.
		new AsyncLoadFeed().execute(getString(R.string.feed_url));
	}

	private class AsyncLoadFeed extends AsyncTask<String, Void, RSSFeed> {

		@Override
		protected RSSFeed doInBackground(String... url) {
			try {
				// newInstance picks the configured factory. Under the tests this is
				// AndroidSAXParserFactory, which makes the parser namespace-aware as on a device.
				XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				// do not resolve external entities from the remote feed
				xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				SAXYoutube sh = new SAXYoutube();
				xr.setContentHandler(sh);
				// The parser reads straight from the network stream. Bad URLs, connection errors
				// and malformed XML all land in the catch below.
				xr.parse(new InputSource(new URL(url[0]).openStream()));
				RSSFeed feed = sh.getFeed();
				// The feed records the URL it came from; StartActivityTest expects exactly the
				// feed_url string.
				feed.setFeedURL(url[0]);
				return feed;
			} catch (Exception e) {
				e.printStackTrace();
				// Null is the only failure signal that onPostExecute checks.
				return null;
			}
		}

		@Override
		protected void onPostExecute(RSSFeed feed) {
			if (feed == null) {
				TextView message = new TextView(StartActivity.this);
				message.setText(R.string.no_feed);
				setContentView(message);
				return;
			}
			((Main) getApplication()).setMasterFeed(feed);
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, ListFragment.newInstance(feed)).commit();
		}
	}
}
