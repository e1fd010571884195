/*
 * Parses an Atom feed into Messages. The SAX listeners all fill a single reusable Message with
 * title, summary and published text, and the end of each entry adds a copy to the result list, so
 * messages come back in document order. The input is the base class's cached or downloaded stream,
 * chosen by refresh.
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
 * BBC feed parser
 * 
 */
public class BbcFeedParser extends BaseFeedParser {

	private static final String FEED = "feed";
	private static final String ATOM_NAMESPACE = "http://www.w3.org/2005/Atom";

	public BbcFeedParser(final String feedUrl, final String dateFormat) throws MalformedURLException {
		super(feedUrl, dateFormat);
	}

	public ArrayList<Message> parse(Context ctx, boolean refresh) throws IOException, SAXException {
		final Message currentMessage = new Message();
		RootElement root = new RootElement(ATOM_NAMESPACE, FEED);
		final ArrayList<Message> messages = new ArrayList<Message>();
		Element entry = root.getChild(ATOM_NAMESPACE, ENTRY);

		entry.setEndElementListener(new EndElementListener() {
			public void end() {
				// A copy is stored because currentMessage is overwritten while the next entry is
				// parsed.
				messages.add(currentMessage.copy());
			}
		});
		entry.getChild(ATOM_NAMESPACE, TITLE).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentMessage.setTitle(body);
			}
		});
		entry.getChild(ATOM_NAMESPACE, SUMMARY).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				currentMessage.setDescription(body);
			}
		});
		entry.getChild(ATOM_NAMESPACE, PUBLISHED).setEndTextElementListener(new EndTextElementListener() {
			public void end(String body) {
				// Drops the colon from a numeric time-zone offset, so "+01:00" becomes "+0100",
				// which the Z pattern letter of SimpleDateFormat accepts.
				currentMessage.setDate(getDate(body.replaceAll("([\\+\\-]\\d\\d):(\\d\\d)", "$1$2")));
			}
		});
		Xml.parse(this.getInputStream(ctx, refresh), Xml.Encoding.UTF_8, root.getContentHandler());

		return messages;
	}
}
