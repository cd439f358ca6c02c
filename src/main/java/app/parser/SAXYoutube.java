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
 * A SAX parser to handle YouTube RSS format.
 * 
 * The Class SAXYoutube.
 * 
 * Callback methods called handling the parsing of the document. Used to parse RSS.
 */
public class SAXYoutube extends DefaultHandler {
		/**
		 * Same flow as SAX, but the link and description get YouTube-specific handling and no
		 * image element is read.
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
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss", Locale.US);
		{
			// feed dates are in English, and the " +0000" stripped before parsing means UTC
			dateFormat2.setTimeZone(TimeZone.getTimeZone("UTC"));
		}
		int once = 0;
		boolean itemFound = false;
		/**
		 * get the current feed
		 * @return RSS feed
		 */
		public RSSFeed getFeed() { 
			return feed; 
		}
		/**
		 * construct to tell to parser to stop after getting one entry
		 * @param one 1 to tell SAX parser to stop after getting one entry
		 */
		public void setOnce(int one){
			once = one;
		}
		/**
		 * get last post date
		 * @return last post date
		 */
		public Date getLastPostDate(){
			return lastpostdate;
		}
		/**
		 * get last post title
		 * @return element title
		 */
		public String getLastTitle(){
			return lasttitle;
		}
		/**
		 * get new RSSFeed and RSSItem objects
		 */
		@Override
		public void startDocument() throws SAXException {
			feed = new RSSFeed();
			item = new RSSItem();
			// "1" marks that no title has been seen yet. The once-mode check in characters
			// compares against this literal.
			lasttitle = "1";
		}
		/**
		 * Check if the startElement is one of the state elements labeled in the RSS feed
		 * 
		 * Changes the currentState int for the following characters method
		 */
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            mStringBuilder.setLength(0);
			if(localName.equalsIgnoreCase("item")){
				itemFound = true;
				item = new RSSItem(); 
				currentState = state_unknown;
			} else if (localName.equalsIgnoreCase("title")) {
			    currentState = state_title;
			} else if (localName.equalsIgnoreCase("content")) {
			    // Content has no case in characters, so its text is ignored.
			    currentState = state_content;
			} else if (localName.equalsIgnoreCase("description")) {
			    currentState = state_description;
			} else if (localName.equalsIgnoreCase("link")) {
			    currentState = state_link;
            } else if (localName.equalsIgnoreCase("pubdate")) {
                currentState = state_pubdate;
			} else {
			    currentState = state_unknown;
			}
		}
		/**
		 * add current item into the feed
		 * handles the getting of the description and title once their text is complete at the end tag
		 */
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			if (localName.equalsIgnoreCase("item")) {
			    feed.addItem(item);
	        } else if (localName.equalsIgnoreCase("description")) {
	        	String cleanString = mStringBuilder.toString().trim();
	    		// The description becomes the first span's text. Without a span it stays unset,
	    		// and the dot does not match across line breaks.
	    		Matcher matcher = Pattern.compile("<span>(.*?)</span>").matcher(cleanString);
	    		if (matcher.find()) {
	    			item.setDescription(matcher.group(1));
	    		}
	        } else if (localName.equalsIgnoreCase("title")) {
	            if (itemFound) {
					item.setTitle(mStringBuilder.toString().trim());
					lasttitle = mStringBuilder.toString().trim();
				}
	        } else if (localName.equalsIgnoreCase("link")) {
	            if (itemFound) {
	            	item.setLink(mStringBuilder.toString().trim());
	            	// video id taken from after "v=" in a watch link, or after the slash in a short link
	            	Matcher id = Pattern.compile("(?:v=|/)([\\w-]{11})(?![\\w-])").matcher(item.getLink());
	            	if (id.find()) {
	            		String videoId = id.group(1);
			        	// Every item's image is built from the video id in its link; a link without one leaves it unset.
			        	item.setImage("http://img.youtube.com/vi/"+videoId+"/0.jpg");
	            	}
	            }
	        }
	        currentState = state_unknown;
	    }
		/**
		 * method to get the appropriate text data for the given current state
		 */
		@Override
		public void characters(char ch[], int start, int length) throws SAXException {
			String s = new String(ch,start,length);
			if(itemFound){
			switch(currentState) {
			case state_title:
		        mStringBuilder.append(ch, start, length);
		        break;
			case state_description:
				mStringBuilder.append(ch, start, length);
		        break;
			case state_link:
			        // Link text is buffered, and the id is cut from it at the end tag.
			        mStringBuilder.append(ch, start, length);
			        break;
			case state_pubdate:		
				item.setDate(s);
				// With once set to 1, parsing stops at the first date that follows a title end
				// tag.
				if(once == 1 && lasttitle != "1"){
					try {
						// The pattern has no zone field, so the " +0000" suffix is stripped before
						// parsing, and the rest is read as UTC.
						lastpostdate = dateFormat2.parse(s.replace(" +0000", "")); 
					} catch (ParseException e) {
						e.printStackTrace();
					}
					// This is thrown in once mode even when parsing failed. The current item is
					// not added to the feed.
					throw new SAXException();
				}
			    break;
			}
			}
		}
		
		@Override
		public void endDocument() throws SAXException {
		}
}
