package com.lordavia.magicbox;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The SAX parsing that the restore's parsers share: each feeds its stream through itself and
 * reads back the list its handler methods built.
 */
public abstract class ParserXml extends DefaultHandler {

	/**
	 * Errors are only printed; the handler keeps what it built before the error.
	 */
	protected void parse(InputStream in) {
		final SAXParserFactory factory = SAXParserFactory.newInstance();
		SAXParser parser = null;

		try {
			parser = factory.newSAXParser();
			parser.parse(in, this);
		} catch (ParserConfigurationException e) {
			System.out.println("ParserConfig error");
		} catch (SAXException e) {
			System.out.println("SAXException : xml not well formed");
		} catch (IOException e) {
			System.out.println("XML IO error");
		}
	}

	// External entities are never loaded; they resolve to empty content.
	@Override
	public InputSource resolveEntity(String publicId, String systemId)
			throws IOException, SAXException {
		return new InputSource(new StringReader(""));
	}
}
