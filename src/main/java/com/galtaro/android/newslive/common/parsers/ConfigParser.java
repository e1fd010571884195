/*
 * Reads the app configuration XML into a list of editions; each edition holds newspapers, and each
 * newspaper holds topics with URLs. The SAX listeners fill one mutable edition, newspaper and
 * topic, plus a map and a list that collect children, as elements start and end. When an element
 * closes, its object is copied, or its collected children are moved into a new collection and the
 * collector is cleared. This lets the shared objects be reused for the next sibling element.
 */
package com.galtaro.android.newslive.common.parsers;

import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.sax.StartElementListener;
import android.util.Xml;

import com.galtaro.android.newslive.common.beans.Edition;
import com.galtaro.android.newslive.common.beans.Newspaper;
import com.galtaro.android.newslive.common.beans.Topic;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Config parser.
 * 
 */
public class ConfigParser {

	private static final String TAG = "ConfigParser";

	private InputStream config = null;

	private static final String APP = "app";
	private static final String EDITION = "edition";
	private static final String NEWSPAPERS = "newspapers";
	private static final String NEWSPAPER = "newspaper";
	private static final String CONTENT_TYPE = "contentType";
	private static final String DISPLAY_TYPE = "displayType";
	private static final String TOPICS = "topics";
	private static final String TOPIC = "topic";
	private static final String URL = "url";
	private static final String NAME = "name";
	private static final String CODE = "code";
	private static final String TYPE = "type";
	private static final String DATE_FORMAT = "dateFormat";

	public List<Edition> parse(InputStream config) throws IOException, SAXException {
		final List<Edition> editions = new ArrayList<Edition>(1);

		final Edition edition = new Edition();
		final Map<String, Newspaper> newspapers = new LinkedHashMap<String, Newspaper>();

		final Newspaper newspaper = new Newspaper();
		final List<Topic> topics = new ArrayList<Topic>(3);

		final Topic topic = new Topic();

		RootElement root = new RootElement(APP);
		Element eEdition = root.getChild(EDITION);
		eEdition.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				// Attributes that are absent give null name or code.
				edition.setName(attributes.getValue(NAME));
				edition.setCode(attributes.getValue(CODE));
			}
		});
		eEdition.setEndElementListener(new EndElementListener() {
			public void end() {
				editions.add(edition.copy());
			}
		});

		Element eNewspapers = eEdition.getChild(NEWSPAPERS);
		// A fresh map is given to the edition because Edition.copy shares its map; handing over
		// newspapers itself and then clearing it would empty every edition already saved.
		eNewspapers.setEndElementListener(new EndElementListener() {
			public void end() {
				Map<String, Newspaper> _newspapers = new LinkedHashMap<String, Newspaper>();
				_newspapers.putAll(newspapers);
				edition.setNewspapers(_newspapers);
				newspapers.clear();
			}
		});

		Element eNewspaper = eNewspapers.getChild(NEWSPAPER);
		eNewspaper.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				newspaper.setName(attributes.getValue(NAME));
				// Enum valueOf needs the exact constant name; an unknown value throws
				// IllegalArgumentException and a missing attribute throws NullPointerException,
				// and either aborts the whole parse.
				newspaper.setType(Newspaper.Type.valueOf(attributes.getValue(TYPE)));
				newspaper.setContentType(Newspaper.ContentType.valueOf(attributes.getValue(CONTENT_TYPE)));
				newspaper.setDisplayType(Newspaper.ContentType.valueOf(attributes.getValue(DISPLAY_TYPE)));
				newspaper.setDateFormat(attributes.getValue(DATE_FORMAT));
			}
		});
		eNewspaper.setEndElementListener(new EndElementListener() {
			public void end() {
				// Keyed by name, so a later newspaper with the same name replaces the earlier one
				// but keeps the first one's position in the LinkedHashMap.
				newspapers.put(newspaper.getName(), newspaper.copy());
			}
		});

		Element eTopics = eNewspaper.getChild(TOPICS);
		eTopics.setEndElementListener(new EndElementListener() {
			public void end() {
				// Topics are moved into a new list before the collector is cleared, so the list
				// set on the newspaper stays intact.
				List<Topic> _topics = new ArrayList<Topic>(topics.size());
				_topics.addAll(topics);
				newspaper.setTopics(_topics);
				topics.clear();
			}
		});

		Element eTopic = eTopics.getChild(TOPIC);
		eTopic.setStartElementListener(new StartElementListener() {
			public void start(Attributes attributes) {
				topic.setName(attributes.getValue(NAME));
			}
		});
		eTopic.setEndElementListener(new EndElementListener() {
			public void end() {
				// A copy is added because the shared topic is refilled by the next topic element.
				topics.add(topic.copy());
			}
		});

		// The url element's text becomes the topic's feed address.
		eTopic.getChild(URL).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				topic.setUrl(body);
			}
		});
		Xml.parse(config, Xml.Encoding.UTF_8, root.getContentHandler());

		return editions;
	}
}
