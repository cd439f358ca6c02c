/*
 * Mutable holder for one feed entry. Every field is null until its setter runs, and callers such
 * as DetailCollection check the description for null. The date keeps the feed's own text, for
 * example "Mon, 02 Jun 2014 10:15:00 +0000".
 */
package app.parser;

import java.io.Serializable;

/**
 * One entry of a feed: an RSS item, an Atom entry or a video. The date is kept as the text the
 * feed gives.
 */
public class RSSItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String description;
	private String link;
	private String date;
	private String image;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
