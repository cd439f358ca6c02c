package app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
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

	@Test
	public void show() throws Exception {
		StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
		View root = activity.getWindow().getDecorView();
		for (int i = 0; i < 100 && (root.findViewById(R.id.listView) == null
				|| ((ViewGroup) root.findViewById(R.id.listView)).getChildCount() == 0); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListView list = (ListView) root.findViewById(R.id.listView);
		if (list == null) {
			View shown = ((ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0);
			System.out.println("No list: " + (shown instanceof TextView ? ((TextView) shown).getText() : shown));
		}
		// let the thumbnails arrive
		for (int i = 0; i < 20; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (int i = 0; list != null && i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("row " + i + ": " + ((TextView) row.findViewById(R.id.title)).getText()
					+ " | " + ((TextView) row.findViewById(R.id.date)).getText());
		}
		View banner = root.findViewById(R.id.adView);
		System.out.println("banner visible: " + (banner != null && banner.getVisibility() == View.VISIBLE));
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		FileOutputStream out = new FileOutputStream("target/screen.png");
		screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screen saved to target/screen.png");
	}
}
