/*
 * Starts the launcher activity under Robolectric against a local feed server. It runs the main
 * looper until either the list has rows or the no-feed message is showing, and in the list case
 * waits until every visible row has a thumbnail drawable. It then prints each row's title and date
 * and whether the banner is visible. Finally it draws the whole decor view into a bitmap and
 * writes it as a PNG. NATIVE graphics mode is what makes that drawing produce real pixels.
 */
package app;

import static app.TestFeed.waitFor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.core.StartActivity;

import valsabex.libya.news.R;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start harness, left out of the normal test run: starts the launcher activity against the feed
 * server replacement, prints what the list shows and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowScreen {

	static ListView list(StartActivity activity) {
		// Null when the start ended on its message, since no list was ever added.
		return activity.findViewById(R.id.listView);
	}

	@Test
	public void show() throws Exception {
		final StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		final ViewGroup content = root.findViewById(android.R.id.content);
		// the list with its rows, or the start's message
		waitFor(() -> content.getChildCount() > 0 && (list(activity) == null || list(activity).getChildCount() > 0));
		final ListView list = list(activity);
		// The message path: StartActivity's only child of the content view is then a plain
		// TextView.
		if (list == null) {
			System.out.println("No list: " + ((TextView) content.getChildAt(0)).getText());
		} else {
			// the thumbnails of the rows shown
			waitFor(() -> {
				for (int i = 0; i < list.getChildCount(); i++) {
					// A row counts as ready once its thumbnail holds any drawable.
					if (((ImageView) list.getChildAt(i).findViewById(R.id.thumbnail)).getDrawable() == null) {
						return false;
					}
				}
				return true;
			});
		}
		// The list != null test makes this loop print nothing in the message case.
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("row " + i + ": " + ((TextView) row.findViewById(R.id.title)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.date)).getText());
		}
		View banner = root.findViewById(R.id.adView);
		// A layout without a banner, such as the tablet one, gives null, which is printed as not
		// visible.
		System.out.println("banner visible: " + (banner != null && banner.getVisibility() == View.VISIBLE));
		// The bitmap takes the decor view's laid-out size. The PNG quality argument has no effect
		// because PNG is lossless.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		// The path is relative to the working directory, so the target folder must already exist.
		FileOutputStream out = new FileOutputStream("target/screen.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved to target/screen.png");
	}
}
