/*
 * Drives the downloader against a local server on a free port that counts every request. Paths
 * starting /slow answer with a red PNG after 500 ms, paths starting /missing answer 404 with no
 * body, and every other path gets a blue PNG. The downloader under test scales to 100x75. The
 * three tests cover placeholder-then-image with cache reuse, the latest-url rule for a recycled
 * view, and null or failing urls leaving the placeholder.
 */
package app.image;

import static app.TestFeed.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.TestFeed;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableBackgroundDownloaderTest {

	HttpServer server;
	String base;
	/**
	 * The count is atomic because the handler runs on the server's own threads while the test
	 * reads it.
	 */
	final AtomicInteger requests = new AtomicInteger();
	final Drawable placeholder = new ColorDrawable(0xff808080);
	DrawableBackgroundDownloader downloader;

	@Before
	public void serve() throws Exception {
		final byte[] red = TestFeed.png(0xff0000);
		final byte[] blue = TestFeed.png(0x0000ff);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/slow")) {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			byte[] image = path.startsWith("/slow") ? red : blue;
			boolean missing = path.startsWith("/missing");
			// A length of -1 sends the 404 with no body.
			exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : image.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (!missing) {
					out.write(image);
				}
			}
		});
		// Without this executor, the server handles exchanges one at a time on its dispatcher
		// thread, so /b.png would queue behind the 500 ms /slow request.
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		downloader = new DrawableBackgroundDownloader(RuntimeEnvironment.getApplication(), 100, 75);
	}

	@After
	public void stop() {
		server.stop(0);
	}

	ImageView view() {
		return new ImageView(RuntimeEnvironment.getApplication());
	}

	@Test
	public void loadsScaledInTheBackgroundAndKeepsIt() throws Exception {
		final ImageView view = view();
		downloader.loadDrawable(base + "/a.png", view, placeholder);
		// The placeholder is set synchronously, before loadDrawable returns.
		assertSame(placeholder, view.getDrawable());
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable);
		// The 40x30 PNG comes back scaled to the downloader's 100x75.
		assertEquals(100, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		assertEquals(75, ((BitmapDrawable) view.getDrawable()).getBitmap().getHeight());

		ImageView again = view();
		downloader.loadDrawable(base + "/a.png", again, placeholder);
		// The second view gets the very same cached drawable, and the request count stays at 1.
		assertSame(view.getDrawable(), again.getDrawable());
		assertEquals(1, requests.get());
	}

	static int colour(ImageView view) {
		// (50, 37) is about the centre of the 100x75 bitmap. The mask drops alpha, so red reads
		// 0xff0000 and blue 0x0000ff.
		return ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(50, 37) & 0xffffff;
	}

	@Test
	public void aRecycledViewKeepsItsLatestUrl() throws Exception {
		final ImageView row = view();
		downloader.loadDrawable(base + "/slow.png", row, placeholder);
		// The same view asks again before the slow image arrives, so b.png becomes the url it
		// waits for.
		downloader.loadDrawable(base + "/b.png", row, placeholder);
		waitFor(() -> row.getDrawable() instanceof BitmapDrawable);
		assertEquals(0x0000ff, colour(row));
		// the slow red image comes after, for a url the row no longer shows
		waitFor(() -> requests.get() == 2);
		// Sleeping past the server's 500 ms delay lets the red image decode and queue its post.
		// The next waitFor then runs that post on the main looper.
		Thread.sleep(800);
		waitFor(() -> true);
		// The late red image found the view waiting for b.png, so it was skipped and the row stays
		// blue.
		assertEquals(0x0000ff, colour(row));
	}

	@Test
	public void noUrlOrAFailedOneLeavesThePlaceholder() throws Exception {
		ImageView none = view();
		ImageView missing = view();
		downloader.loadDrawable(null, none, placeholder);
		downloader.loadDrawable(base + "/missing.png", missing, placeholder);
		// The null url makes no request, so the single request counted is the 404.
		waitFor(() -> requests.get() == 1);
		// This gives the failed download time to finish. It posts nothing, and the idle that
		// follows confirms no image was set.
		Thread.sleep(200);
		waitFor(() -> true);
		assertSame(placeholder, none.getDrawable());
		assertSame(placeholder, missing.getDrawable());
	}
}
