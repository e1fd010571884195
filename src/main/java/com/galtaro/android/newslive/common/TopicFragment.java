/*
 * Shows the headlines of one newspaper topic as a sectioned list, loading them off the main
 * thread. When the view is created, loadTopic checks connectivity and starts FeedLoadTask. The
 * task parses the feed into Cache only when a refresh is asked for or nothing is cached, then
 * reads the titles back and wraps each section in a FeedAdapter inside a SeparatedListAdapter.
 * onPostExecute installs that adapter, or swaps in an error or downloading placeholder through
 * setEmptyView. A tap opens NewsItemActivity with the newspaper key, the topic index and an item
 * index that SeparatedListAdapter.getView stores as the row's view id.
 */
package com.galtaro.android.newslive.common;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtaro.android.newslive.common.beans.Newspaper;
import com.galtaro.android.newslive.common.parsers.BbcFeedParser;
import com.galtaro.android.newslive.common.parsers.FeedParser;
import com.galtaro.android.newslive.common.parsers.RssFeedParser;
import com.galtaro.android.newslive.common.text.converter.Converter;
import com.galtaro.android.newslive.common.utility.AdUtility;
import com.galtaro.android.newslive.common.utility.Cache;
import com.galtaro.android.newslive.common.utility.Editions;
import com.galtaro.android.newslive.common.utility.Preferences;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.xml.sax.SAXException;

public final class TopicFragment extends Fragment {
	private static final String TAG = "TopicFragment";

	/**
	 * Index into the newspaper's topic list, used both as the cache key and to pick the feed URL.
	 */
	private int topic;
	/**
	 * Key into the current edition's newspaper map; it is also passed on to NewsItemActivity.
	 */
	private String newspaper;
	private ListView listView = null;
	/**
	 * When set, the next load parses the feed even if the cache already holds this topic;
	 * loadTopic clears it once a task has started.
	 */
	private boolean refresh = false;

	/**
	 * Values go into plain fields, not fragment arguments, so after recreation the newspaper and
	 * topic come back only through onSaveInstanceState and onCreate.
	 */
	public static TopicFragment newInstance(final String newspaper, final int topic, final boolean refresh) {
		final TopicFragment fragment = new TopicFragment();
		fragment.newspaper = newspaper;
		fragment.topic = topic;
		fragment.refresh = refresh;
		return fragment;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(NewsLiveActivity.NEWSPAPER, newspaper);
		outState.putInt(NewsLiveActivity.TOPIC, topic);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			newspaper = savedInstanceState.getString(NewsLiveActivity.NEWSPAPER);
			topic = savedInstanceState.getInt(NewsLiveActivity.TOPIC);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		LinearLayout topicView = null;
		if (container != null) {
			topicView = (LinearLayout) inflater.inflate(R.layout.topic, null, false);
			
			listView = (ListView) topicView.findViewById(android.R.id.list);

			loadTopic();
		}
		return topicView;
	}

	/**
	 * Needs an attached activity. It returns false when there is no active network or it reports
	 * not connected or not available.
	 */
	private boolean isInternetAvailable() {
		ConnectivityManager conMgr = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();
		if (networkInfo == null || networkInfo.isConnected() == false || networkInfo.isAvailable() == false) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Offline, the error placeholder is shown at once and no task runs, so refresh stays set for
	 * the next attempt.
	 */
	private void loadTopic() {
		if (isInternetAvailable()) {

			final FeedLoadTask task = new FeedLoadTask(refresh);
			task.execute();

			// The task has already copied the flag in its constructor, so clearing it here only
			// stops later view creations from parsing again.
			refresh = false;
		}
		else {
			setEmptyView(listView, R.drawable.bullet_error,
					getResources().getString(R.string.download_error_ta), 
					getResources().getString(R.string.download_error_desc_ta));
		}
	}
	
	/**
	 * Each call removes the list's previous empty view from the parent before adding the new one,
	 * so repeated calls swap placeholders instead of stacking them. Only the description takes the
	 * font size preference; both texts pass through Converter.
	 */
	private void setEmptyView(final ListView list, final int imageResource, final String titleText, final String descriptionText) { 
		if (list.getEmptyView() != null) {
			((ViewGroup) list.getParent()).removeView(list.getEmptyView());
		}
		
		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		final LinearLayout emptyView = (LinearLayout) inflater.inflate(R.layout.empty_item, null, false);
		
		final ImageView image = (ImageView) emptyView.findViewById(R.id.image);
		image.setImageResource(imageResource);
		
		final TextView title = (TextView) emptyView.findViewById(R.id.title);
		title.setText(Converter.getInstance().convert(getActivity().getApplicationContext(), titleText));
		
		final TextView description = (TextView) emptyView.findViewById(R.id.description);
		description.setTextSize(Preferences.getFontSizeValue(getActivity().getApplicationContext()));
		description.setText(Converter.getInstance().convert(getActivity().getApplicationContext(), descriptionText));

		((ViewGroup) list.getParent()).addView(emptyView);
		
		list.setEmptyView(emptyView);
	}

	/**
	 * Runs the fetch and adapter building in doInBackground. It records a failure in error so that
	 * onPostExecute can tell a failed load from an empty one.
	 */
	protected class FeedLoadTask extends AsyncTask<Context, Integer, SeparatedListAdapter> {
		private boolean refresh = false;
		private boolean error = false;

		public FeedLoadTask(final boolean refresh) {
			this.refresh = refresh;
		}

		@Override
		protected SeparatedListAdapter doInBackground(final Context... params) {
			FeedParser parser = null;
			try {

				// The newspaper is looked up by key in the current edition each time, and the
				// topic by list index.
				final Newspaper newspaper = Editions.getInstance()
						.getCurrentEdition(getActivity().getApplicationContext()).getNewspapers()
						.get(TopicFragment.this.newspaper);
				final String feedUrl = newspaper.getTopics().get(topic).getUrl();
				// The feed type picks the parser: atom feeds use BbcFeedParser and rss feeds use
				// RssFeedParser.
				if (newspaper.getType().equals(Newspaper.Type.atom)) {
					parser = new BbcFeedParser(feedUrl, newspaper.getDateFormat());
				}
				else if (newspaper.getType().equals(Newspaper.Type.rss)) {
					parser = new RssFeedParser(feedUrl, newspaper.getDateFormat());
				}
				if (refresh
						|| !Cache.getInstance().containsNewspaperTopicMessage(getActivity().getApplicationContext(),
								TopicFragment.this.newspaper, topic)) {
					Cache.getInstance().putNewspaperTopicMessage(getActivity().getApplicationContext(),
							TopicFragment.this.newspaper, topic, parser.parse(getActivity().getApplicationContext(), refresh));
				}

				// The adapter is always built from what Cache returns, so a fresh parse and a
				// cache hit produce the same list.
				final SeparatedListAdapter adapter = new SeparatedListAdapter(getActivity());

				final HashMap<String, LinkedList<String>> list = Cache.getInstance()
						.getNewspaperTopicMessageTitle(getActivity().getApplicationContext(), TopicFragment.this.newspaper, topic);

				// Sections are added in the map's iteration order, and each heading becomes a
				// header row above its titles.
				for (final Iterator<?> keySetIterator = list.keySet().iterator(); keySetIterator.hasNext();) {
					final String sectionHeading = (String) keySetIterator.next();
					final FeedAdapter feedAdapter = new FeedAdapter(getActivity(), list.get(sectionHeading), 
							Preferences.getFontSizeValue(getActivity().getApplicationContext()));
					adapter.addSection(sectionHeading, feedAdapter);
				}
				
				return adapter;
			}
			catch (final MalformedURLException e) {
				Log.e(TAG, "unable to load newspaper");
				e.printStackTrace();
				error = true;
			}
			catch (final IOException e) {
				Log.e(TAG, "unable to load newspaper");
				e.printStackTrace();
				error = true;
			}
			catch (final SAXException e) {
				Log.e(TAG, "unable to load newspaper");
				e.printStackTrace();
				error = true;
			}
			catch (final Exception e) {
				Log.e(TAG, "unable to load newspaper");
				e.printStackTrace();
				error = true;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			// Shows the downloading placeholder on the UI thread before any network work starts.
			setEmptyView(listView, R.drawable.download, 
					getResources().getString(R.string.downloading_ta), 
					getResources().getString(R.string.downloading_desc_ta));
		}

		@Override
		protected void onPostExecute(final SeparatedListAdapter result) {
			// A list is installed only when it has at least one row. Because every section adds a
			// header row, one section with no titles still counts as non-empty.
			if (result != null && result.getCount() != 0) {
				listView.setAdapter(result);
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

						// view.getId() is the item index across all sections with headers
						// excluded, as set in SeparatedListAdapter.getView, not the raw list
						// position.
						final Intent intent = new Intent(getActivity(), NewsItemActivity.class);
						intent.putExtra(NewsLiveActivity.NEWSPAPER, newspaper);
						intent.putExtra(NewsLiveActivity.TOPIC, topic);
						intent.putExtra(NewsLiveActivity.ITEM, view.getId());
						startActivity(intent);
					}
				});
			}
			else {
				// getResources throws IllegalStateException when the fragment is no longer
				// attached. The task is then cancelled instead of touching a dead activity.
				try {
					// An empty feed gets the error view too, so the downloading placeholder does
					// not stay.
					if (error || result != null) {
						setEmptyView(listView, R.drawable.bullet_error, 
								getResources().getString(R.string.download_error_ta), 
								getResources().getString(R.string.download_error_desc_ta));
					} else {
						setEmptyView(listView, R.drawable.download, 
								getResources().getString(R.string.downloading_ta), 
								getResources().getString(R.string.downloading_desc_ta));
					}
				} catch (IllegalStateException e) {
					Log.d(TAG, "Activity already closed. Asyc task is canceled.");
					cancel(true);
				}
			}
			// The ad is requested whatever the load outcome, in the list's parent layout. Any
			// failure is only logged.
			try {
				final AdUtility adUtility = new AdUtility();
				adUtility.displayAd(getActivity(), (View) listView.getParent(), R.id.adspace);
			} catch (final Exception e) {
				Log.e(TAG, "Error while displaying ad", e);
			}
		}

	}

	/**
	 * Lists the titles of one section. Titles whose first character is '-' are reported as
	 * disabled, and an empty title string would throw from charAt.
	 */
	private static class FeedAdapter extends BaseAdapter {
		private final Context mContext;
		private List<String> titles = null;
		private int fontSize = 0;

		public FeedAdapter(final Context context, final List<String> titles, final int fontSizeValue) {
			mContext = context;
			this.titles = titles;
			this.fontSize = fontSizeValue;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(final int position) {
			return titles.get(position).charAt(0) != '-';
		}

		@Override
		public Object getItem(final int position) {
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		/**
		 * Recycled views still get their font size and converted text reset, because a reused row
		 * keeps the values of its earlier title.
		 */
		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			TextView tv;
			if (convertView == null) {
				final LayoutInflater vi = LayoutInflater.from(mContext);
				tv = (TextView) vi.inflate(R.layout.list_item, parent, false);
			}
			else {
				tv = (TextView) convertView;
			}
			tv.setTextSize(fontSize);
			tv.setText(Converter.getInstance().convert(mContext, titles.get(position)));

			return tv;
		}
	}

	/**
	 * Flattens the sections into one list, where each section takes a header row followed by its
	 * items. Example: sections A with 2 items and B with 3 items give positions 0 header A, 1 to 2
	 * for A's items, 3 header B and 4 to 6 for B's items, so getCount returns 7.
	 */
	private static class SeparatedListAdapter extends BaseAdapter {

		public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(final Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		/**
		 * headers and sections must stay in the same order, because getView finds a header by
		 * section number. A repeated name adds a second header but replaces the existing map entry
		 * in place.
		 */
		public void addSection(final String section, final Adapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		@Override
		public Object getItem(int position) {
			// Each pass skips one whole section, its items plus the header. A position past the
			// last section returns null.
			for (final Iterator<?> keySetIterator = sections.keySet().iterator(); keySetIterator.hasNext();) {
				final Object section = keySetIterator.next();
				final Adapter adapter = sections.get(section);
				final int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return section;
				if (position < size)
					return adapter.getItem(position - 1);

				// otherwise jump into next section
				position -= size;
			}
			return null;
		}

		@Override
		public int getCount() {
			// total together all sections, plus one for each section header
			int total = 0;
			for (final Adapter adapter : sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		@Override
		public int getViewTypeCount() {
			// assume that headers count as one, then total all sections
			int total = 1;
			for (final Adapter adapter : sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		@Override
		public int getItemViewType(int position) {
			int type = 1;
			for (final Object section : sections.keySet()) {
				final Adapter adapter = sections.get(section);
				final int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type + adapter.getItemViewType(position - 1);

				// otherwise jump into next section
				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		public boolean areAllItemsSelectable() {
			return false;
		}

		/**
		 * Only header rows are disabled here; the inner adapter's own isEnabled is not consulted.
		 */
		@Override
		public boolean isEnabled(final int position) {
			return getItemViewType(position) != TYPE_SECTION_HEADER;
		}

		@Override
		public View getView(int position, final View convertView, final ViewGroup parent) {
			// newsitemPosition loses one for each header passed, including the current one, so it
			// ends up as the item's index across sections. Example with A holding 3 items:
			// position 5 is B's first item, and after two decrements it gives id 3.
			int sectionnum = 0;
			int newsitemPosition = position;
			for (final Object section : sections.keySet()) {
				newsitemPosition--;
				final Adapter adapter = sections.get(section);
				final int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return headers.getView(sectionnum, convertView, parent);
				if (position < size) {
					final View view = adapter.getView(position - 1, convertView, parent);
					view.setId(newsitemPosition); // this id used to load corresponding news item
					return view;
				}

				// otherwise jump into next section
				position -= size;
				sectionnum++;
			}
			return null;

		}

		@Override
		public long getItemId(final int position) {
			return position;
		}
	}

	/**
	 * Takes effect on the next loadTopic, which runs when the view is next created.
	 */
	public void setRefresh(final boolean refresh) {
		this.refresh = refresh;
	}
	
	public int getTopicPosition() {
		return topic;
	}

	public void setTopicPosition(final int topic) {
		this.topic = topic;
	}
}
