/*
 * Holds a feed's items in the order the parser appends them, plus the URL StartActivity records
 * afterwards. getItem goes to ArrayList.get, so an index outside 0..count-1 throws
 * IndexOutOfBoundsException.
 */
package app.parser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The items of one feed page, in document order, and the URL the feed was read from.
 */
public class RSSFeed implements Serializable {

	private static final long serialVersionUID = 1L;

	private final List<RSSItem> items = new ArrayList<RSSItem>();
	private String feedURL;

	public void addItem(RSSItem item) {
		items.add(item);
	}

	public RSSItem getItem(int location) {
		return items.get(location);
	}

	public int getItemCount() {
		return items.size();
	}

	public String getFeedURL() {
		return feedURL;
	}

	public void setFeedURL(String feedURL) {
		this.feedURL = feedURL;
	}
}
