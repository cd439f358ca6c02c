/*
 * Wraps a JDK factory made namespace-aware in the constructor, and forwards parser creation and
 * feature calls to it. Every parser the app gets through newInstance() under test therefore
 * reports local names. Settings this class does not override, such as setNamespaceAware or
 * setValidating, change only the wrapper's own state and never reach the JDK factory.
 */
package app;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Host stand-in for Android's SAX parser default. On a device, SAXParserFactory.newInstance()
 * gives parsers that process namespaces, so the handlers see local names; Robolectric runs on
 * the JDK's parser, which does not. surefire names this class as the javax.xml.parsers
 * factory, so the app's own parsing code runs here as it does on a device.
 */
public class AndroidSAXParserFactory extends SAXParserFactory {

	/**
	 * newDefaultInstance skips the factory lookup. Since this class is the configured factory, a
	 * lookup via newInstance would build another AndroidSAXParserFactory and recurse without end.
	 */
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public AndroidSAXParserFactory() {
		jdk.setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		// Each call returns a fresh JDK parser carrying the settings made on the wrapped factory.
		return jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdk.getFeature(name);
	}
}
