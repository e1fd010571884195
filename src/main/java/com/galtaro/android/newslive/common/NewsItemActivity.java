/*
 * Lets the user swipe through every message of one newspaper topic, starting at a chosen one. The
 * newspaper key, topic index, start item and message list come from the launch intent plus the
 * Cache, or from saved state after recreation. The pager adapter builds one NewsFragment per
 * position, and each fragment finds its own message by the same newspaper, topic and position.
 * Topic changes from the action bar dropdown, and the home and back actions, all leave the same
 * way: they set NewsPaperActivity.topicRequested, finish this screen and start NewsPaperActivity.
 * The more menu opens the current message's link in a viewer.
 */
package com.galtaro.android.newslive.common;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FixedFragmentStatePagerAdapter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.galtaro.android.newslive.common.base.BaseFragmentActivity;
import com.galtaro.android.newslive.common.utility.Cache;
import com.galtaro.android.newslive.common.utility.Editions;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;

public class NewsItemActivity extends BaseFragmentActivity {
    private static final String TAG = "NewsItemActivity";
    /**
     * The list the pager pages through: its size is the page count, and a page position is an
     * index into it.
     */
    private ArrayList<Message> messages;
    private String newspaper = null;
    private int topic;
    private int item;
    private NewsItemFragmentAdapter mAdapter;
    private ViewPager mPager;
    private PageIndicator mIndicator;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys are written only when the bundle has no newspaper entry yet, so they are stored
        // once.
        if (!outState.containsKey(NewsLiveActivity.NEWSPAPER)) {
            outState.putString(NewsLiveActivity.NEWSPAPER, newspaper);
            outState.putInt(NewsLiveActivity.TOPIC, topic);
            outState.putInt(NewsLiveActivity.ITEM, item);
            // Saving the whole list keeps the page count and links available after recreation
            // without reading the Cache again.
            outState.putParcelableArrayList(NewsLiveActivity.MESSAGE, messages);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            // get the news paper and topic
            Intent intent = getIntent();
            // The launching intent must carry extras, because getExtras returns null without them
            // and this call then throws.
            newspaper = intent.getExtras().getString(NewsLiveActivity.NEWSPAPER);
            topic = intent.getExtras().getInt(NewsLiveActivity.TOPIC);
            item = intent.getExtras().getInt(NewsLiveActivity.ITEM);

            messages = Cache.getInstance().getNewspaperTopicMessage(getApplicationContext(), newspaper, topic);
        } else {
            newspaper = savedInstanceState.getString(NewsLiveActivity.NEWSPAPER);
            topic = savedInstanceState.getInt(NewsLiveActivity.TOPIC);
            item = savedInstanceState.getInt(NewsLiveActivity.ITEM);

            // This enables the de-serialization of a Message object
            // within the ArrayList savedInstanceState if it doesn't
            // already have a class loader.
            savedInstanceState.setClassLoader(Message.class.getClassLoader());
            messages = savedInstanceState.getParcelableArrayList(NewsLiveActivity.MESSAGE);
        }

        // Enabling Up / Back navigation
        ab.setDisplayHomeAsUpEnabled(true);
        // The dropdown lists this newspaper's topic names in order, so a selected position is a
        // topic index.
        ab.setListNavigationCallbacks(Cache.getInstance().getNewsPaperTopicNamesAdapter(this, newspaper),
                new ActionBar.OnNavigationListener() {
                    @Override
                    public boolean onNavigationItemSelected(int itempos, long itemid) {
                        // Choosing the topic already shown does nothing, which also covers the
                        // callback fired by the preselection below. Any other topic replaces this
                        // screen with the newspaper screen for that topic. Returning false reports
                        // the event as unhandled.
                        if (topic != itempos) {
                            Intent newspaperIntent = new Intent(getApplicationContext(), NewsPaperActivity.class);
                            NewsPaperActivity.topicRequested = itempos;
                            newspaperIntent.putExtra(NewsLiveActivity.NEWSPAPER, newspaper);
                            newspaperIntent.putExtra(NewsLiveActivity.TOPIC, itempos);
                            finish();
                            startActivity(newspaperIntent);
                        }

                        return false;
                    }
                });

        ab.setDisplayShowTitleEnabled(false);
        // Set navigation mode as NAVIGATION_MODE_LIST
        ab.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
        // Preselects the current topic; this has to come after list navigation mode is set, since
        // the selection applies only to list or tab navigation.
        getSupportActionBar().setSelectedNavigationItem(topic);

        setContentView(R.layout.simple_circles);

        // Get the ViewPager and set it's PagerAdapter so that it can display items
        mAdapter = new NewsItemFragmentAdapter(getSupportFragmentManager());

        // The pager and indicator only exist after setContentView above.
        mPager = (ViewPager) findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);

        mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        // The pager opens on the tapped message because the indicator moves it to that page.
        mIndicator.setCurrentItem(item);

        // start Google Analytics for this activity
        EasyTracker.getInstance().activityStart(this);
        // track the view of the current topic
        EasyTracker.getTracker().trackView(
                Editions.getInstance()
                        .getCurrentEdition(getApplicationContext())
                        .getNewspapers()
                        .get(newspaper)
                        .getTopics()
                        .get(topic)
                        .getName());
    }

    /**
     * Ends the analytics tracking started in onCreate.
     */
    @Override
    public void onStop() {
        super.onStop();

        // stop Google Analytics for this activity
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.news_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        int itemId = item.getItemId();
        // Home rebuilds the newspaper screen directly rather than popping the back stack.
        if (itemId == android.R.id.home) {
            goBack();
            ret = true;
        } else if (itemId == R.id.menu_more) {
            // take the current item
            int pos = mPager.getCurrentItem();

            // The pager position is used directly as the index into messages, since the adapter
            // maps positions to list indices one to one.
            String link = messages.get(pos).getLink();
            if (link != null) {
                link = link.trim();
            }
            if (link != null && !link.equalsIgnoreCase("") && (link.startsWith("http://") || link.startsWith("https://"))) {
                Uri uri = Uri.parse(link);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    Log.e(TAG, "Unable to load web page. Error - " + e.getMessage());
                }
            } else {
                Toast.makeText(this, R.string.no_link, Toast.LENGTH_SHORT).show();
            }
            ret = true;
        } else {
            ret = super.onOptionsItemSelected(item);
        }

        return ret;
    }

    /**
     * super.onBackPressed finishes this activity, then goBack starts NewsPaperActivity on the
     * current topic.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        goBack();
    }

    /**
     * Sets the static NewsPaperActivity.topicRequested as well as the TOPIC extra, then finishes
     * before starting the new screen, so this screen is not left below it.
     */
    private void goBack() {
        Intent backPaperIntent = new Intent(getApplicationContext(), NewsPaperActivity.class);
        NewsPaperActivity.topicRequested = topic;
        backPaperIntent.putExtra(NewsLiveActivity.NEWSPAPER, newspaper);
        backPaperIntent.putExtra(NewsLiveActivity.TOPIC, topic);
        finish();
        startActivity(backPaperIntent);
    }

    /**
     * Fragments are created on demand and hold only keys. Each one resolves its message from the
     * Cache, so the Cache list for this newspaper and topic has to line up with messages.
     */
    private class NewsItemFragmentAdapter extends FixedFragmentStatePagerAdapter {
        public NewsItemFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return NewsFragment.newInstance(newspaper, topic, position);
        }

        @Override
        public int getCount() {
            return messages.size();
        }
    }
}
