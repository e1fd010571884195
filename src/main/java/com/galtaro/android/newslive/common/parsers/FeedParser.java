/*
 * Contract for feed parsers: parse returns a feed's messages, and refresh asks for a new download
 * instead of cached data.
 */
package com.galtaro.android.newslive.common.parsers;

import android.content.Context;

import com.galtaro.android.newslive.common.Message;

import java.io.IOException;
import java.util.ArrayList;

import org.xml.sax.SAXException;

/**
 * Feed parser.
 * 
 */
public interface FeedParser {
	ArrayList<Message> parse(Context ctx, boolean refresh) throws IOException, SAXException;
}
