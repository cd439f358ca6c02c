/*
 * Plain JUnit tests of the SAX, SAXStandard and SAXYoutube handlers. They parse inline feeds the
 * way StartActivity does, while the default locale and time zone are set to Arabic in Libya. They
 * check decoded fields, which image each handler picks, how descriptions are trimmed, Atom
 * entries, and once mode. In once mode the tests expect SAX and SAXYoutube to record the first
 * item's title and date and then stop the parse with a SAXException, having added no item.
 * SAXStandard reads to the end and keeps the last date it saw. The JVM-wide defaults are restored
 * after each test.
 */
package app.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import app.TestFeed;

public class ParsersTest {

	/**
	 * Both prefixes used in the feeds are declared. A namespace-aware parser rejects an element
	 * whose prefix is unbound.
	 */
	static final String MEDIA = "xmlns:media=\"http://search.yahoo.com/mrss/\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"";

	/** 10:15:00 UTC, Monday 2 June 2014 */
	static final Date JUNE_2 = new Date(1401704100000L);

	Locale locale = Locale.getDefault();
	TimeZone zone = TimeZone.getDefault();

	/** Feeds carry English dates; the parsers run here as on a device set to Arabic in Libya. */
	@Before
	public void deviceInLibya() {
		// Under ar-LY a date parser that followed the default locale could not read "Mon" or
		// "Jun". With Tripoli as the zone, the feed's own offset has to decide the instant.
		Locale.setDefault(new Locale("ar", "LY"));
		TimeZone.setDefault(TimeZone.getTimeZone("Africa/Tripoli"));
	}

	@After
	public void restore() {
		Locale.setDefault(locale);
		TimeZone.setDefault(zone);
	}

	/** Parses as the app does: SAXParserFactory.newInstance(), external entities off. */
	static void parse(DefaultHandler handler, String xml) throws Exception {
		XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
		// Only general entities are turned off here; StartActivity also turns off parameter
		// entities.
		xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		xr.setContentHandler(handler);
		// A StringReader source means no network is involved.
		xr.parse(new InputSource(new StringReader(xml)));
	}

	/**
	 * The first item has every field, including an escaped & in the link and a media:thumbnail
	 * image. The second has only a title and a date.
	 */
	static final String RSS = "<rss " + MEDIA + "><channel><title>Site</title><link>http://site/</link>"
			+ "<item><title>First</title><description>Hello</description><link>http://site/1?a=1&amp;b=2</link>"
			+ "<pubDate>Mon, 02 Jun 2014 10:15:00 +0000</pubDate><media:thumbnail url=\"http://site/1.jpg\"/></item>"
			+ "<item><title>Second</title><pubDate>Sun, 01 Jun 2014 09:00:00 +0000</pubDate></item>"
			+ "</channel></rss>";

	@Test
	public void saxReadsItems() throws Exception {
		SAX sax = new SAX();
		parse(sax, RSS);
		RSSFeed feed = sax.getFeed();
		assertEquals(2, feed.getItemCount());
		RSSItem first = feed.getItem(0);
		assertEquals("First", first.getTitle());
		assertEquals("Hello", first.getDescription());
		// The &amp; in the source is expected back as a plain &.
		assertEquals("http://site/1?a=1&b=2", first.getLink());
		assertEquals("Mon, 02 Jun 2014 10:15:00 +0000", first.getDate());
		assertEquals("http://site/1.jpg", first.getImage());
		assertEquals("Second", feed.getItem(1).getTitle());
	}

	@Test
	public void onceModeStopsAtTheFirstItemsDate() throws Exception {
		SAX sax = new SAX();
		sax.setOnce(1);
		SAXYoutube youtube = new SAXYoutube();
		youtube.setOnce(1);
		// Each row pairs a handler with a feed. The parse must end by throwing, or fail() is
		// reached.
		for (Object[] run : new Object[][] { { sax, RSS, "First" }, { youtube, RSS, "First" } }) {
			try {
				parse((DefaultHandler) run[0], (String) run[1]);
				fail("once mode should stop the parse");
			} catch (SAXException stopped) {
			}
		}
		assertEquals("First", sax.getLastTitle());
		assertEquals(JUNE_2, sax.getLastPostDate());
		// The stop comes before the first item is added, so both feeds are empty.
		assertEquals(0, sax.getFeed().getItemCount());
		assertEquals("First", youtube.getLastTitle());
		assertEquals(JUNE_2, youtube.getLastPostDate());
		assertEquals(0, youtube.getFeed().getItemCount());
	}

	@Test
	public void standardPicksImagesAndCleansDescriptions() throws Exception {
		SAXStandard standard = new SAXStandard();
		// Once mode is set here too, yet no exception is expected, because this handler reads the
		// whole feed.
		standard.setOnce(1);
		parse(standard, "<rss " + MEDIA + "><channel><title>Site</title>"
				+ "<item><title>Thumb</title><media:content url=\"http://site/content.jpg\"/>"
				+ "<media:thumbnail url=\"http://site/thumb.jpg\"/><description>text</description></item>"
				+ "<item><title>Content</title><media:content url=\"http://site/content.jpg\"/>"
				+ "<description>&lt;img src=\"http://site/desc.jpg\"/&gt;text</description></item>"
				+ "<item><title>Desc</title><description>&lt;p&gt;Hi &lt;img alt=\"\" src=\"http://site/desc.jpg\"/&gt;&lt;/p&gt;"
				+ "&lt;p&gt;The post Desc appeared first on Site.&lt;/p&gt;</description>"
				+ "<pubDate>Mon, 02 Jun 2014 10:15:00 +0000</pubDate></item>"
				+ "<item><title>Encoded</title><description>Body&lt;p&gt;Published by Site&lt;/p&gt;</description>"
				+ "<content:encoded>&lt;img src=\"http://site/encoded.jpg\"/&gt;</content:encoded>"
				+ "<pubDate>Tue, 03 Jun 2014 08:00:00 +0000</pubDate></item>"
				+ "</channel></rss>");
		RSSFeed feed = standard.getFeed();
		assertEquals(4, feed.getItemCount());
		// Item 0 has both media:content and media:thumbnail, and the thumbnail is expected to win.
		assertEquals("http://site/thumb.jpg", feed.getItem(0).getImage());
		assertEquals("http://site/content.jpg", feed.getItem(1).getImage());
		// The content url is used over the img in the description, and the img tag is expected to
		// be stripped, leaving "text".
		assertEquals("text", feed.getItem(1).getDescription());
		assertEquals("http://site/desc.jpg", feed.getItem(2).getImage());
		// The img src becomes the image, the tag is removed, and the paragraph "The post ...
		// appeared first on" is dropped, leaving "<p>Hi </p>".
		assertEquals("<p>Hi </p>", feed.getItem(2).getDescription());
		assertEquals("http://site/encoded.jpg", feed.getItem(3).getImage());
		// The image comes from content:encoded, and the "Published by" paragraph is cut, leaving
		// "Body".
		assertEquals("Body", feed.getItem(3).getDescription());
		// once mode reads on to the end: the last date read remains
		assertEquals(new Date(JUNE_2.getTime() + 78300000L), standard.getLastPostDate());
		assertEquals("Encoded", standard.getLastTitle());
	}

	@Test
	public void standardReadsAtomEntries() throws Exception {
		SAXStandard standard = new SAXStandard();
		standard.setOnce(1);
		// Atom is the default namespace here, so a namespace-aware parser delivers local names
		// such as entry and published.
		parse(standard, "<feed xmlns=\"http://www.w3.org/2005/Atom\"><title>Site</title>"
				+ "<entry><title>Atom</title><link rel=\"alternate\" href=\"http://site/a\"/><link rel=\"self\" href=\"http://site/self\"/>"
				+ "<published>2014-06-02T12:15:00+02:00</published>"
				+ "<content type=\"html\">ignored</content></entry></feed>");
		RSSItem entry = standard.getFeed().getItem(0);
		assertEquals("Atom", entry.getTitle());
		// The rel="alternate" link is expected over the rel="self" one.
		assertEquals("http://site/a", entry.getLink());
		assertEquals("2014-06-02T12:15:00+02:00", entry.getDate());
		// 12:15 at +02:00 is 10:15 UTC, the same instant as JUNE_2.
		assertEquals(JUNE_2, standard.getLastPostDate());
		// The Atom content element is not used, and the description is expected as an empty string
		// rather than null.
		assertEquals("", entry.getDescription());
		assertNull(entry.getImage());
	}

	@Test
	public void youtubeTakesTheSpanAndTheVideoId() throws Exception {
		SAXYoutube youtube = new SAXYoutube();
		parse(youtube, TestFeed.page(7, 8));
		RSSItem item = youtube.getFeed().getItem(0);
		assertEquals(2, youtube.getFeed().getItemCount());
		assertEquals("Video 7", item.getTitle());
		// Only the span's text is kept, and its &amp; stays escaped. DetailCollection's
		// Html.fromHtml later shows it as "About & 7".
		assertEquals("About &amp; 7", item.getDescription());
		assertEquals("http://www.youtube.com/watch?v=vid00000007&feature=x", item.getLink());
		assertEquals("http://img.youtube.com/vi/vid00000007/0.jpg", item.getImage());
		// The same handler parses again, with item 10's link in the short youtu.be form and every
		// http: made https:.
		parse(youtube, TestFeed.page(9, 10).replace("http://www.youtube.com/watch?v=vid00000010", "https://youtu.be/vid00000010")
				.replace("http:", "https:"));
		// Item 0 is now Video 9, so a second parse starts a fresh feed rather than appending. Both
		// link forms yield the same http image url.
		assertEquals("http://img.youtube.com/vi/vid00000009/0.jpg", youtube.getFeed().getItem(0).getImage());
		assertEquals("http://img.youtube.com/vi/vid00000010/0.jpg", youtube.getFeed().getItem(1).getImage());
	}
}
