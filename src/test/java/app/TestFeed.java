/*
 * Test helpers. page builds an RSS document shaped like the video feed. serve runs a local HTTP
 * server that hands out that feed 25 items at a time, chosen by start-index, and the same PNG for
 * any thumbnail path. serveAtSetting binds the server to the port in feed_url, so the app reaches
 * it without changes. start launches StartActivity and waits for list rows. waitFor drives the
 * main looper, which is where AsyncTask results and posted images land, until a condition holds.
 */
package app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.widget.AbsListView;

import app.core.StartActivity;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import valsabex.libya.news.R;

/**
 * Test feeds in the video feed's form, a server for them, and a bounded wait on the main looper.
 */
public class TestFeed {

	/** Items first to last of a video feed: "Video N", dated N + 1 hours ago. */
	public static String page(int first, int last) {
		// Locale.US keeps day and month names English, whatever the default locale; ParsersTest
		// sets ar-LY.
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		StringBuilder rss = new StringBuilder("<rss xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>Videos</title>");
		for (int n = first; n <= last; n++) {
			// The &amp; in the link decodes to a plain &. Video ids are zero-padded to eight
			// digits, so n=7 gives vid00000007. The description is escaped twice, so the parser
			// sees the text <div><span>About &amp; 7</span></div>.
			rss.append("<item><title>Video ").append(n).append("</title>")
					.append("<link>http://www.youtube.com/watch?v=").append(String.format(Locale.US, "vid%08d", n)).append("&amp;feature=x</link>")
					.append("<description>&lt;div&gt;&lt;span&gt;About &amp;amp; ").append(n).append("&lt;/span&gt;&lt;/div&gt;</description>")
					.append("<pubDate>").append(format.format(new Date(System.currentTimeMillis() - (n + 1) * 3600000L)))
					.append("</pubDate></item>");
		}
		return rss.append("</channel></rss>").toString();
	}

	/** Serves a feed of count videos, 25 a page by start-index, and a PNG for any /vi/ path. */
	public static HttpServer serve(int port, final int count) throws IOException {
		final byte[] image = png(0x3366cc);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			// String.valueOf turns a missing query into the text "null", so the contains check
			// needs no null test, and the start defaults to 1.
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			// The regex keeps only the digits after start-index=, so
			// "start-index=26&max-results=25" gives 26.
			int start = query.contains("start-index=") ? Integer.parseInt(query.replaceAll(".*start-index=(\\d+).*", "$1")) : 1;
			// Any path starting with /vi/ gets the image, whatever its query says.
			byte[] body = exchange.getRequestURI().getPath().startsWith("/vi/") ? image
					: page(start, Math.min(count, start + 24)).getBytes("UTF-8");
			// The length is given up front, so the response is sent fixed-length and then closed.
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	/** A 40x30 PNG of one colour. */
	public static byte[] png(int rgb) throws IOException {
		// TYPE_INT_RGB has no alpha channel, which is why the tests mask pixels to 24 bits before
		// comparing colours.
		BufferedImage image = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 30; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		return png.toByteArray();
	}

	/** Serves a feed of count videos at the feed-URL setting's port. */
	public static HttpServer serveAtSetting(int count) throws IOException {
		// feed_url must name an explicit port. Uri.getPort gives -1 otherwise, and
		// InetSocketAddress rejects that.
		return serve(Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.feed_url)).getPort(), count);
	}

	/** Starts the app from its launcher and waits for the list to show rows. */
	public static StartActivity start() throws Exception {
		// setup() takes the activity through create, start and resume, which starts the feed task.
		final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitFor(() -> {
			AbsListView list = activity.findViewById(R.id.listView);
			return list != null && list.getChildCount() > 0;
		});
		return activity;
	}

	/** Runs the main looper until condition holds, for ten seconds at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds with 50 ms sleeps gives roughly ten seconds. Each round first runs whatever
		// background threads have queued on the main looper.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		// One last check after the loop passes a condition that became true during the final
		// sleep. Otherwise the test fails with this message.
		assertTrue("condition not met in time", condition.call());
	}
}
