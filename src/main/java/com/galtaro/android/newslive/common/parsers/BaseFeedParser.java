/*
 * Shared base for feed parsers: fetches a feed URL, keeps a copy in the app cache directory, and
 * turns date strings into Dates using the feed's format. getInputStream chooses between the cached
 * copy and a fresh download. Both paths read the whole feed into memory with lines joined by
 * newlines and return it as a UTF-8 byte stream. The cache file is keyed by the feed URL.
 * Subclasses call getInputStream and getDate from their parse methods.
 */
package com.galtaro.android.newslive.common.parsers;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Scanner;

/**
 * Base feed parser.
 * 
 */
public abstract class BaseFeedParser implements FeedParser {

	private static final String TAG = "BaseFeedParser";

	private static final String UTF_8 = "UTF-8";

	/**
	 * Element names for RSS (channel, item, pubDate) and Atom (entry, summary, published) feeds,
	 * shared with subclasses.
	 */
	protected static final String TITLE = "title";
	protected static final String ITEM = "item";
	protected static final String PUB_DATE = "pubDate";
	protected static final String DESCRIPTION = "description";
	protected static final String LINK = "link";
	protected static final String CHANNEL = "channel";
	protected static final String ENTRY = "entry";
	protected static final String SUMMARY = "summary";
	protected static final String PUBLISHED = "published";

	private final URL feedUrl;
	/**
	 * SimpleDateFormat pattern that getDate applies to every date string.
	 */
	private String dateFormat;

	protected BaseFeedParser(final String feedUrl, final String dateFormat) throws MalformedURLException {
		this.feedUrl = new URL(feedUrl);
		this.dateFormat = dateFormat;
	}

	protected InputStream getInputStream(Context ctx, boolean refresh) throws IOException {
		InputStream is = null;

		// With refresh true the cache is skipped entirely and a download is forced.
		if (!refresh && isCacheFileExists(ctx)) {
			is = readFromCache(ctx);
		}

		// readFromCache either returns a stream or throws, so this branch runs only on refresh or
		// when no cache file exists; the old file is deleted before the new copy is written.
		if (is == null) {
			removeCacheFile(ctx);
			is = writeToCache(ctx, feedUrl.openConnection().getInputStream());
		}

		return is;
	}

	private String getCacheFileName() {
		// Built from the URL's hashCode, so a negative hash yields a name such as
		// "cacheFile.-123.xml".
		return new StringBuffer("cacheFile.").append(feedUrl.hashCode()).append(".xml").toString();
	}

	private void removeCacheFile(Context ctx) {
		File file = new File(ctx.getCacheDir(), getCacheFileName());
		if (file.exists()) {
			file.delete();
		}
	}

	private boolean isCacheFileExists(Context ctx) {
		boolean status = false;
		try {
			File file = new File(ctx.getCacheDir(), getCacheFileName());
			status = file.exists();
		} catch (Exception e) {
			Log.e(TAG, "Error while isCacheFileExists: " + e.getMessage());
		}
		return status;
	}

	/**
	 * Lines are joined with newlines, so line breaks inside the XML are kept. If the read
	 * fails, sb stays null and the final toString throws.
	 */
	private InputStream readFromCache(Context ctx) throws UnsupportedEncodingException {
		String fileName = getCacheFileName();
		StringBuffer sb = null;
		try {
			File file = new File(ctx.getCacheDir(), fileName);
			BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), Charset.forName(UTF_8)));
			sb = new StringBuffer();

			while (true) {
				String line = in.readLine();
				if (line == null) {
					break;
				}
				sb.append(line).append('\n');
			}
			in.close();
			Log.d(TAG, "cache read: " + fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new ByteArrayInputStream(sb.toString().getBytes(UTF_8));
	}

	private InputStream writeToCache(Context ctx, InputStream is) throws UnsupportedEncodingException {
		String fileName = getCacheFileName();
		StringBuilder sb = new StringBuilder();
		// The response is read to the end before the cache file is opened, so the downloaded text
		// is returned even if writing it fails.
		Scanner sc = new Scanner(is, UTF_8);
        while (sc.hasNextLine()) {
            sb.append(sc.nextLine()).append('\n');
        }
        sc.close();
        try {
			File file = new File(ctx.getCacheDir(), fileName);
			BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file), Charset.forName(UTF_8)));
			out.write(sb.toString());
			out.close();
			Log.d(TAG, "cached: " + fileName);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file would later be read as the whole feed.
			removeCacheFile(ctx);
		}
		return new ByteArrayInputStream(sb.toString().getBytes(UTF_8));
	}

	protected Date getDate(String val) {
		Date date = null;
		try {
			// A new formatter is built on each call, using the default locale.
			DateFormat formatter = new SimpleDateFormat(dateFormat);
			date = formatter.parse(val);
		} catch (Exception e) {
			Log.e(TAG, "Unable to parse '" + val + "' date using format: " + dateFormat);
			date = new Date();
		}
		return date;
	}

}
