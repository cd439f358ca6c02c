/*
 * Pages through the items of the application's master feed, one page per item, opening at the
 * index passed in the "pos" extra. The feed is read from Main rather than from the intent, so
 * StartActivity must already have set it; only the start index travels in the intent.
 * ItemPagerAdapter inflates a page only when the pager asks for one, and removes it when the pager
 * lets it go. Each page gets its image through one downloader shared by every page, plus the
 * item's title, date, HTML description and link.
 */
package app.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.image.DrawableBackgroundDownloader;
import app.parser.RSSFeed;
import app.parser.RSSItem;

import valsabex.libya.news.R;

/**
 * Shows the application's master feed one item a page, opened at the position given under "pos".
 */
public class DetailCollection extends FragmentActivity {

	RSSFeed feed;
	DrawableBackgroundDownloader image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_collection);
		// Main returns its field directly, so the pager reads the same RSSFeed object the list was
		// built from. Index N here is item N of that feed.
		feed = ((Main) getApplication()).getMasterFeed();
		// One downloader per activity, so its url cache lasts only as long as this screen. Every
		// page image is scaled to 480x360.
		image = new DrawableBackgroundDownloader(this, 480, 360);
		ViewPager pager = findViewById(R.id.pager);
		pager.setAdapter(new ItemPagerAdapter());
		// This runs after the adapter is set, so the pager has a count to place the index against.
		// Without the extra, the first item (0) is shown.
		pager.setCurrentItem(getIntent().getIntExtra("pos", 0));
	}

	/**
	 * One page a feed item, inflated when the pager asks for it.
	 */
	class ItemPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The count is read on every call, so it always follows the current master feed, for
			// example 25 for a full first page.
			return feed.getItemCount();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			RSSItem item = feed.getItem(position);
			View page = LayoutInflater.from(DetailCollection.this).inflate(R.layout.detail_page, container, false);
			// The placeholder is null, so the image view stays empty until the download lands, and
			// stays empty for an item with no image url.
			image.loadDrawable(item.getImage(), page.findViewById(R.id.image), null);
			((TextView) page.findViewById(R.id.title)).setText(item.getTitle());
			((TextView) page.findViewById(R.id.date)).setText(item.getDate());
			// Items without a description keep the layout's own text. Html.fromHtml decodes markup
			// and entities, so the stored "About &amp; 3" shows as "About & 3".
			if (item.getDescription() != null) {
				((TextView) page.findViewById(R.id.description)).setText(Html.fromHtml(item.getDescription()));
			}
			((TextView) page.findViewById(R.id.link)).setText(item.getLink());
			container.addView(page);
			// The page view itself is the key the pager keeps, which is why destroyItem casts it
			// back to View and isViewFromObject compares by identity.
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
