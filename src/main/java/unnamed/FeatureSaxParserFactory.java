/*
 * A SAXParserFactory that records each feature set on it and hands them, in the order first set,
 * to ConfigurableSaxParser.create for every new parser. A lazily created ConfigurableSaxParser
 * checks each feature before it is recorded and answers getFeature queries.
 */
package unnamed;

import java.util.HashMap;
import java.util.LinkedHashMap;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public final class FeatureSaxParserFactory extends SAXParserFactory {
  private ConfigurableSaxParser builder = null;
  private HashMap features = null;

	@Override
  public final SAXParser newSAXParser() throws ParserConfigurationException {
		try {
			// features stays null until the first setFeature call, so a factory with no features
			// set passes null here.
			return ConfigurableSaxParser.create(this.features);
		} catch (SAXException e) {
			// Only the message of the SAXException is kept; its stack trace and cause are dropped.
			throw new ParserConfigurationException(e.getMessage());
		}
	}

	@Override
  public final void setFeature(final String name, final boolean state)
			throws ParserConfigurationException, SAXNotRecognizedException,
			SAXNotSupportedException {
		// This call comes first, so a feature the builder rejects throws before it reaches the
		// map.
		this.getBuilder().setFeature(name, state);
		if (this.features == null) {
			this.features = new LinkedHashMap();
		}
		this.features.put(name, state ? Boolean.TRUE : Boolean.FALSE);
	}

	@Override
  public final boolean getFeature(final String name)
			throws ParserConfigurationException, SAXNotRecognizedException,
			SAXNotSupportedException {
		// The value is read from the builder's parser, not from the recorded map.
		return this.getBuilder().parser.getFeature(name);
	}

  private ConfigurableSaxParser getBuilder() {
		if (this.builder == null) {
			this.builder = new ConfigurableSaxParser();
		}
		return this.builder;
	}
}
