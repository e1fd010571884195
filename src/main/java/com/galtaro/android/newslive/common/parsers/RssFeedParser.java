/*
 * Parses an RSS feed into Message objects with Android's SAX helpers. Listeners on the children of
 * rss/channel/item fill one shared Message, and the item's end listener stores a copy of it.
 * Messages come back in document order, unsorted, and parse or I/O errors propagate to the caller.
 */
package com.galtaro.android.newslive.common.parsers;

import android.content.Context;
import android.sax.Element;
import android.sax.EndElementListener;
import android.sax.EndTextElementListener;
import android.sax.RootElement;
import android.util.Xml;

import com.galtaro.android.newslive.common.Message;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * RSS feed parser
 * 
 */
public class RssFeedParser extends BaseFeedParser {

	private static final String RSS = "rss";

	public RssFeedParser(final String feedUrl, final String dateFormat) throws MalformedURLException {
		super(feedUrl, dateFormat);
	}

	/**
	 * One mutable Message is filled by the listeners, copied at each item end and then emptied,
	 * so a field that an item lacks stays null.
	 */
	public ArrayList<Message> parse(Context ctx, boolean refresh) throws IOException, SAXException {
		final Message currentMessage = new Message();
		RootElement root = new RootElement(RSS);
		final ArrayList<Message> messages = new ArrayList<Message>();
		// Only elements under channel/item are matched, so the channel's own title and other
		// channel-level elements never touch currentMessage.
		Element item = root.getChild(CHANNEL).getChild(ITEM);

		// A child element ends before its item does, so by the time this runs, every text listener
		// for the item has already fired. The copy therefore holds the item's complete set of
		// fields.
		item.setEndElementListener(new EndElementListener() {
			public void end() {
				messages.add(currentMessage.copy());
				currentMessage.setTitle(null);
				currentMessage.setDescription(null);
				currentMessage.setLink(null);
				currentMessage.setDate(null);
			}
		});
		item.getChild(TITLE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentMessage.setTitle(body);
			}
		});
		item.getChild(DESCRIPTION).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentMessage.setDescription(body);
			}
		});
		item.getChild(LINK).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentMessage.setLink(body);
			}
		});
		item.getChild(PUB_DATE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// The date text is turned into a Date by getDate from the base parser, using the
				// date format given to the constructor.
				currentMessage.setDate(getDate(body));
			}
		});
		// The stream is always decoded as UTF-8 here, whatever encoding the XML declaration
		// states.
		Xml.parse(this.getInputStream(ctx, refresh), Xml.Encoding.UTF_8, root.getContentHandler());

		return messages;
	}
}
