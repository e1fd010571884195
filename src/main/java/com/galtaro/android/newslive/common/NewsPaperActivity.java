/*
 * Displays the topics of one newspaper as swipeable pages under a title indicator, with an
 * action-bar dropdown to jump to another newspaper. onCreate looks up the newspaper named by the
 * intent's "newspaper" extra in the current edition and wires the dropdown. Switching papers
 * rewrites that same intent and restarts the activity. onResume reads the "refresh" and "topic"
 * extras, or the static topicRequested, then rebuilds the pager adapter, the indicator and the
 * title typeface. The adapter shares the newspaper and refresh fields with the activity: the first
 * fragment it creates after a refresh request consumes the flag and has that topic's cached data
 * cleared.
 */
package com.galtaro.android.newslive.common;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.galtaro.android.newslive.common.base.BaseFragmentActivity;
import com.galtaro.android.newslive.common.beans.Newspaper;
import com.galtaro.android.newslive.common.beans.Topic;
import com.galtaro.android.newslive.common.text.converter.Converter;
import com.galtaro.android.newslive.common.utility.Cache;
import com.galtaro.android.newslive.common.utility.Editions;
import com.galtaro.android.newslive.common.utility.Preferences;
import com.galtaro.android.newslive.common.utility.TypefaceSingleton;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.LinkedList;

import org.sil.palaso.Graphite;

/**
 * The NewsPaperActivity is the newspaper page of one newspaper and all its 
 * topics. In order to iterate over the topics a PagerIndicator (viewpagerindicator)
 * and a ViewPager is needed. Each topic is loaded in an extra fragment by the 
 * NewsCategoryFragmentAdapter.
 * The user can change between newspaper by a DropDown menu, located in the 
 * ActionBar.
 */
public class NewsPaperActivity extends BaseFragmentActivity {
	
	// Tag for logging
	private static final String TAG = "NewsPaperActivity";
	
	// Indicates the topic to display
	public static int topicRequested = -1;
	
	// Text view flag value for Indic scripts
	public static final String INDIC = "indic";
	
	
	// Adapter for the page fragments. Each topic of a newspaper have its own
	// fragment.
	private NewsCategoryFragmentAdapter mAdapter;
	// The ViewPager
	private ViewPager mPager;
	// A indicator to display the topics of a newspaper
	private TitlePageIndicator mIndicator;
	
	//True if the topics ahould be refreshed
	private boolean refresh = false;
	
	// The current topic, by default the frist is used
	private int topicPosition = 0;
	
	// The current newspaper
	private Newspaper newspaper = null;
	
	/**
	 * Index of this newspaper among the edition's newspaper keys in map iteration order; it is -1
	 * until onCreate sets it, and stays -1 when the name is not a key.
	 */
	private int newspaperPosition = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Load the extras of the calling activity
		Intent it = getIntent();
		// The starting intent must carry extras with a "newspaper" name; getExtras() returns null
		// when there are none, and this line then throws.
		String paperName = it.getExtras().getString(NewsLiveActivity.NEWSPAPER);
		Log.d(TAG, "Open: " + paperName);
		
		//Load the current newspaper
		newspaper = Editions.getInstance().getCurrentEdition(getApplicationContext()).getNewspapers().get(paperName);

		// Copies the key set into a list to get a position, e.g. keys [A, B, C] and paperName B
		// give 1; the dropdown callback maps positions back to names the same way.
		newspaperPosition = new LinkedList<String>(Editions.getInstance().getCurrentEdition(getApplicationContext()).getNewspapers().keySet()).indexOf(paperName);

		ab.setDisplayHomeAsUpEnabled(true);
		
		ab.setListNavigationCallbacks(
				Cache.getInstance().getNewsPaperNamesAdapterForActionBar(this),
				new ActionBar.OnNavigationListener() {
					
					@Override
					public boolean onNavigationItemSelected(int itemPosition, long itemId) {
						// Choosing the paper already shown does nothing, so preselecting it below
						// does not restart the activity.
						if(newspaperPosition != itemPosition){
							// Create a new Intent for the requested category and use 
							// this as result
							String newspaperName = new LinkedList<String>(Editions.getInstance().getCurrentEdition(getApplicationContext()).getNewspapers().keySet()).get(itemPosition);
							// Reuses this activity's own intent so other extras carry over; the
							// paper name is replaced and the topic reset to the first page.
							Intent intent = getIntent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							intent.removeExtra(NewsLiveActivity.NEWSPAPER);
							intent.putExtra(NewsLiveActivity.NEWSPAPER, newspaperName);
							intent.putExtra(NewsLiveActivity.TOPIC, 0);
							// The current instance is finished and a new one started with the
							// edited intent, without a transition animation.
							finish();
							startActivity(intent);
						}
						// Returns false in every case, including after a switch.
						return false;
					}
				});
		ab.setDisplayShowTitleEnabled(false);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// Preselects the current paper in the dropdown, using the position computed from the key
		// order.
		getSupportActionBar().setSelectedNavigationItem(newspaperPosition);
		
		//init the layout
		setContentView(R.layout.newspaper);
			
		// Google Analytics
		EasyTracker.getInstance().activityStart(this);
		// newspaper is null when the name is not found in the edition, and this line then throws.
		EasyTracker.getTracker().trackView(newspaper.getName());
	
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		//Reload the extras of the calling activity
		refresh = getIntent().getExtras().getBoolean(NewsLiveActivity.REFRESH);
		getIntent().removeExtra(NewsLiveActivity.REFRESH);
		// Any value other than -1 in topicRequested overrides the extra and is reset to -1, so it
		// applies to one resume only.
		if(topicRequested == -1){
			// getInt yields 0, the first topic, when no "topic" extra exists.
			topicPosition = getIntent().getExtras().getInt(NewsLiveActivity.TOPIC);
		}else{
			topicPosition = topicRequested;
			topicRequested = -1;
		}
		
		//Set the adapter and initialise the viewpager
		try{
			// A fresh adapter is built on every resume, so fragments see the current refresh flag
			// and topic list.
			mAdapter = new NewsCategoryFragmentAdapter(getSupportFragmentManager());
		
			mPager = (ViewPager) findViewById(R.id.pager);
			mPager.setAdapter(mAdapter);
			mIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
			mIndicator.setViewPager(mPager);
			mIndicator.setFooterIndicatorStyle(TitlePageIndicator.IndicatorStyle.Triangle);
			// The pager clamps a topicPosition beyond the last topic to the last page.
			mPager.setCurrentItem(topicPosition, true);
			
			String flag = this.getApplicationContext().getResources().getString(R.string.textview_flag);
			
			Typeface tf = null;
			
			// Resources flagged "indic" get special font handling: up to API 10 (GINGERBREAD_MR1)
			// the user's chosen font file is loaded through Graphite, and later versions use the
			// DroidSansFallback file.
			if(flag != null && flag.equalsIgnoreCase(INDIC)){
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
					Graphite.loadGraphite();
					int fontIndex = Preferences.getFont(this.getApplicationContext());
					String fontFilename = this.getResources().getStringArray(R.array.font_files)[fontIndex];
					tf = (Typeface)Graphite.addFontResource(this.getApplicationContext().getAssets(),
														fontFilename, "custom", 0);
				}else{
					tf = TypefaceSingleton.getInstance().getTypeFace(this.getApplicationContext(), "fonts/" + "DroidSansFallback.ttf");
				}
			}else{
				// Otherwise the user's font index picks an entry of font_files, prefixed with the
				// fonts/ folder.
				tf = TypefaceSingleton.getInstance().getTypeFace(this.getApplicationContext(), "fonts/" +  this.getResources().getStringArray(R.array.font_files)[Preferences.getFont(this.getApplicationContext())]);
			}
			mIndicator.setTypeface(tf);
		} catch (Exception e){
			Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		// Google Analytics
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.news_item_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean result = true;
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			// finish this activity and return to the start one
			finish();
		} else if (itemId == R.id.menu_pref) {
			// Open the preferences
			startActivity(new Intent(this, PreferencesActivity.class));
		} else if (itemId == R.id.menu_refresh) {
			// Refresh topics
			Intent it = getIntent();
			// Stores the refresh request and the current page in this activity's intent, finishes
			// this instance and starts it again; onResume of the started instance reads both extras.
			it.putExtra(NewsLiveActivity.REFRESH, true);
			it.putExtra(NewsLiveActivity.TOPIC, mPager.getCurrentItem());
			finish();
			startActivity(it);
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
	
	/**
	 * The adapter create a separate fragment for every topic with all its news.
	 */
	private class NewsCategoryFragmentAdapter extends FragmentStatePagerAdapter {
		/**
		 * Constructor of the adapter with fragmentmanager
		 * 
		 * @param fm
		 */
		public NewsCategoryFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * The getItem method creates a new TopicFragment instance and returns
		 * it.
		 */
		@Override
		public Fragment getItem(int topic) {
			// Only the first fragment created after a refresh request gets refreshTopic true and
			// has its cached messages cleared, because the flag is reset here; pages the pager
			// creates later load normally.
			boolean refreshTopic = false;
			if(refresh) {
				refreshTopic = true;
				refresh = false;
				//Refresh a topics, so we have to delete the stored cache / db information
				Cache.getInstance().clearNewspaperTopicMessage(getApplicationContext(), newspaper.getName(), topic);
			}
			return TopicFragment.newInstance(newspaper.getName(), topic, refreshTopic);
		}

		/**
		 * Returns the number of topics in this newspaper.
		 */
		@Override
		public int getCount() {
			// The page count equals the topic count, so topic indexes and page positions coincide.
			return newspaper.getTopics().size();
		}
		
		@Override
		public CharSequence getPageTitle (int position) {
			// Topic names are passed through the converter before they are shown in the indicator.
			return Converter.getInstance().convert(getApplicationContext(), newspaper.getTopics().get(position).getName());
		}
	}


	public int getNewspaperPosition() {
		return newspaperPosition;
	}


	public void setNewspaperPosition(int newspaperPosition) {
		this.newspaperPosition = newspaperPosition;
	}
	
	
}
