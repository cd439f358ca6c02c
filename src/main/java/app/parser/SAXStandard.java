package app.parser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 
 * A SAX parser to handle RSS and Atom feeds.
 * Callback methods called handling the parsing of the document. Used to parse RSS.
 */
public class SAXStandard extends DefaultHandler {
	/**
	 * Handles RSS items and Atom entries. It never stops early and always reads the whole
	 * document.
	 */
	RSSFeed feed;
	RSSItem item;
	Date lastpostdate;
	String lasttitle;

	final int state_unknown = 0;
	final int state_title = 1;
	final int state_description = 2;
	final int state_link = 3;
	final int state_pubdate = 4;
	final int state_image = 5;
	final int state_content = 6;

	int currentState = state_unknown;

	private final StringBuilder mStringBuilder = new StringBuilder();
	/**
	 * Url from a content element. It is used at item end only if no thumbnail, image or enclosure
	 * set one.
	 */
	String tempImage = "";
	/**
	 * Text of a second description or encoded element. It is searched only for an image.
	 */
	String tempDesc = "";
	SimpleDateFormat dateFormat2 = new SimpleDateFormat(
			"EEE, dd MMM yyyy HH:mm:ss", Locale.US);
	{
		// feed dates are in English, and the " +0000" stripped before parsing means UTC
		dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	SimpleDateFormat dateFormat3 = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
	int once = 0;
	boolean itemFound = false;
	boolean imageFound = false;

	public RSSFeed getFeed() {
		return feed;
	}

	/**
	 * 
	 * @param one
	 *            : setOnce to 1 to record the last post date
	 */
	public void setOnce(int one) {
		once = one;
	}

	/**
	 * getLastPostDate
	 * 	 @return last post date parsed from the RSS feed
	 */
	public Date getLastPostDate() {
		return lastpostdate;
	}

	/**
	 * getLastTitle() 
	 * 
	 * @return title of the last parsed post
	 */
	public String getLastTitle() {
		return lasttitle;
	}

	/**
	 *get new RSSFeed and RSSItem objects
	 */
	@Override
	public void startDocument() throws SAXException {
		feed = new RSSFeed();
		item = new RSSItem();
		lasttitle = "1";
	}

	/**
	 * Check if the startElement is one of the state elements labeled in the RSS
	 * feed
	 * <ul>
	 * finds additional media images
	 * </ul>
	 * 
	 * Changes the currentState int for the following characters method
	 */
	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {

		// clears the text data characters
		mStringBuilder.setLength(0);

		// "entry" covers Atom feeds.
		if (localName.equalsIgnoreCase("item")
				|| localName.equalsIgnoreCase("entry")) {
			itemFound = true;
			item = new RSSItem();
			currentState = state_unknown;
		} else if (localName.equalsIgnoreCase("title")) {
			if (currentState != state_content)
				currentState = state_title;
		} else if (localName.equalsIgnoreCase("description")
				|| localName.equalsIgnoreCase("encoded")) {
			currentState = state_description;
		} else if (localName.equalsIgnoreCase("link")) {
			currentState = state_link;
			// an Atom entry's own page is the href of its alternate link, or of one without rel
			String rel = attributes.getValue("rel");
			if (attributes.getValue("href") != null
					&& (rel == null || rel.equals("alternate")))
				mStringBuilder.append(attributes.getValue("href"));
		} else if (localName.equalsIgnoreCase("pubdate")
				|| localName.equalsIgnoreCase("published")
				|| localName.equalsIgnoreCase("date")) {
			if (qName.contains("atom")) {
				// don't use the other date format
				currentState = state_unknown;
			} else {
				currentState = state_pubdate;
			}
		} else if (localName.equalsIgnoreCase("thumbnail")
				|| localName.equalsIgnoreCase("image")
				|| localName.equalsIgnoreCase("enclosure")) {
			currentState = state_image;
			if (itemFound && attributes.getValue("url") != null) {
				// A url attribute marks the image as found, so the element's text cannot replace
				// it at the end tag. An element without one keeps the image found before.
				item.setImage(attributes.getValue("url"));
				imageFound = true;
			}
		} else if (localName.equalsIgnoreCase("content")) {
			// Content text is buffered under the image state, but its end tag stores nothing.
			currentState = state_image;
			// content without a url attribute keeps the previous image
			if (itemFound && attributes.getValue("url") != null) {
				tempImage = attributes.getValue("url");
			}
		} else {
			currentState = state_unknown;
		}
	}

	/**
	 * add current item into the feed handles the getting of the description and
	 * title once their text is complete at the end tag
	 */
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if (localName.equalsIgnoreCase("item")
				|| localName.equalsIgnoreCase("entry")) {
			if (itemFound) {
				// Image precedence is thumbnail, image or enclosure first, then the content url,
				// then the first img in the description, then the first img in tempDesc.
				if (item.getImage() == null && !tempImage.equals("")) {
					item.setImage(tempImage);
					tempImage = "";
				} else if (item.getImage() == null && tempImage.equals("")) {
					try {
						Pattern p = Pattern
								.compile("<img[^>]* src=\"([^\"]*)\"[^>]*>");

						// If no description was read, the matcher throws on null and the empty
						// catch leaves the image unset.
						Matcher m = p.matcher(item.getDescription());
						if (m.find()) {
							item.setImage(m.group(1));
						} else if (item.getImage() == null
								&& !tempDesc.equals("")) {
							Matcher m2 = p.matcher(tempDesc);
							if (m2.find()) {
								item.setImage(m2.group(1));
							}
						}
					} catch (Exception e) {
					}
				}

				// no description
				if (item.getDescription() == null) {
					item.setDescription("");
				}
				// remove all img tags from the description
				item.setDescription(item
						.getDescription()
						.replaceAll(
								"<img[^>]* src=\"([^\"]*)\"[^>]*>",
								"").trim());

				// cut off the "The post ..." footer
				int progcity_index = item.getDescription().indexOf(
						"<p>The post ");
				// Both footers are cut, "The post" first, then "Published by" on the text that
				// remains.
				if (progcity_index != -1) {
					String s = item.getDescription().substring(0,
							progcity_index);
					item.setDescription(s);
				}

				// cut off the "Published by ..." footer
				int pb_index = item.getDescription().indexOf(
						"<p>Published by");
				if (pb_index != -1) {
					String s2 = item.getDescription().substring(0,
							pb_index);
					item.setDescription(s2);
				}
				feed.addItem(item);
				// Cleared so per-item data cannot carry into the next item.
				tempDesc = "";
				tempImage = "";
				itemFound = false;
				imageFound = false;
			}
		} else if (localName.equalsIgnoreCase("description")
				|| localName.equalsIgnoreCase("encoded")) {
			if (itemFound) {
				// The first description or encoded element becomes the description. Any later one
				// only feeds the image search.
				if (item.getDescription() == null) {
					item.setDescription(mStringBuilder.toString().trim());
				} else {
					tempDesc = mStringBuilder.toString().trim();
				}
			}
		} else if (localName.equalsIgnoreCase("title")) {
			if (itemFound && currentState != state_content) {
				// Only the first title in an item is kept.
				if (item.getTitle() == null) {
					item.setTitle(mStringBuilder.toString().trim());
					lasttitle = mStringBuilder.toString().trim();
				}
			}
		} else if (localName.equalsIgnoreCase("link")) {
			// another link without text keeps the one already read
			if (itemFound && (mStringBuilder.length() > 0 || item.getLink() == null)) {
				item.setLink(mStringBuilder.toString().trim());
			}
		} else if (localName.equalsIgnoreCase("thumbnail")
				|| localName.equalsIgnoreCase("image")
				|| localName.equalsIgnoreCase("enclosure")) {
			if (itemFound && !imageFound && mStringBuilder.toString().trim().length() > 0) {
				// An element with neither a url nor text leaves the later image fallbacks open.
				item.setImage(mStringBuilder.toString().trim());
				if (item.getImage() != null)
					imageFound = true;
			}
		}
		currentState = state_unknown;
	}

	/**
	 * method to get the appropriate text data for the given current state
	 */
	@Override
	public void characters(char ch[], int start, int length) {
		final String s = new String(ch, start, length);
		if (itemFound) {
			switch (currentState) {
			case state_title:
				mStringBuilder.append(ch, start, length);
				break;

			case state_description:
				mStringBuilder.append(ch, start, length);
				break;

			case state_pubdate:
				item.setDate(s);
				// Nothing stops the parse here. Every date read after an item title overwrites
				// lastpostdate, so the last such date remains.
				if (once == 1 && lasttitle != "1") {
					try {
						lastpostdate = dateFormat2.parse(s.replace(" +0000",
								""));
					} catch (ParseException e) {
						e.printStackTrace();
						try {
							// The Atom-style fallback drops fractional seconds and reads Z or
							// +hh:mm as a numeric offset.
							lastpostdate = dateFormat3.parse(s.replace(
									" +0000", "").replaceFirst("\\.\\d+", "").replaceFirst("Z$", "+0000")
									.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
						} catch (ParseException e1) {
							e1.printStackTrace();
						}
					}
				}
				break;

			case state_link:
				// Link text adds to an href already read at the start tag.
				mStringBuilder.append(ch, start, length);
				break;

			case state_image:
				mStringBuilder.append(ch, start, length);
				break;
			}
		}
	}

	@Override
	public void endDocument() throws SAXException {
	}
}
