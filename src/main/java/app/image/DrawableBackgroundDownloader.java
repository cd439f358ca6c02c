/*
 * Loads images by url for ImageViews. loadDrawable records which url each view now wants, answers
 * at once from the url cache when it can, and otherwise shows the placeholder and queues a
 * download on a pool of three threads. A worker decodes the image, scales it to the fixed width x
 * height, caches it, then posts to the main looper. There the image is set only if the view's
 * latest url still matches, so a recycled row never gets an earlier row's image. Both maps are
 * written from workers and the main thread, hence the synchronized wrappers. Two loads of one url
 * made before the first finishes both download.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread, scaled to one size, and keeps them by url. Rows are
 * recycled, so a loaded image is set only on a view that still waits for that url.
 */
public class DrawableBackgroundDownloader {

	private final Context context;
	private final int width;
	private final int height;
	/**
	 * Keyed by url. Nothing removes entries, so the cache grows with each distinct url loaded.
	 */
	private final Map<String, Drawable> cache = Collections.synchronizedMap(new HashMap<String, Drawable>());
	/**
	 * Weak keys drop a view's entry once the ImageView itself is collected. The value is the url
	 * the view asked for most recently.
	 */
	private final Map<ImageView, String> waiting = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/**
	 * At most three downloads run at once; the rest wait in the executor's queue.
	 */
	private final ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * Posts through this handler run on the main thread, the only place views are touched.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public DrawableBackgroundDownloader(Context context, int width, int height) {
		this.context = context;
		this.width = width;
		this.height = height;
	}

	/**
	 * Shows the placeholder, or the image kept for url, at once; otherwise downloads the image
	 * and shows it when it comes. A null url, or one that fails, leaves the placeholder.
	 */
	public void loadDrawable(final String url, final ImageView view, Drawable placeholder) {
		// The url is recorded first, even when it is null. A null load therefore also cancels a
		// pending image, because the later check url.equals(null) is false.
		waiting.put(view, url);
		Drawable kept = url == null ? null : cache.get(url);
		if (kept != null) {
			view.setImageDrawable(kept);
			return;
		}
		// The placeholder replaces whatever a recycled view last showed.
		view.setImageDrawable(placeholder);
		if (url == null) {
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = download(url);
				// A failed download caches nothing and posts nothing, so the placeholder stays,
				// and a later call for the same url tries again.
				if (drawable == null) {
					return;
				}
				// The image is cached before the post, so a load of the same url made meanwhile
				// gets it from the cache.
				cache.put(url, drawable);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Example: a row asks for slow.png and then b.png. When slow.png arrives,
						// waiting maps the row to b.png, so the image is dropped, though it stays
						// cached.
						if (url.equals(waiting.get(view))) {
							view.setImageDrawable(drawable);
						}
					}
				});
			}
		});
	}

	private Drawable download(String url) {
		try {
			// An HTTP error status makes openStream throw an IOException, which ends in the catch
			// and yields null.
			InputStream in = new URL(url).openStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap == null) {
					// decodeStream gives null for bytes it cannot decode as an image.
					return null;
				}
				// The image is scaled to exactly width x height, ignoring aspect ratio, with
				// filtering on. The tests' 40x30 PNG comes out as 100x75.
				return new BitmapDrawable(context.getResources(),
						Bitmap.createScaledBitmap(bitmap, width, height, true));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
