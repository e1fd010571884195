/*
 * Robolectric tests that launch the app as a user would and open a newspaper screen, with each
 * topic feed served by a local FeedServer under its URL. The tests check the rows each topic page
 * lists, how Atom dates are read, the download error page, the newspaper dropdown, and that
 * refresh skips the caches. Each test first resets the app's static state through
 * TestApp.newProcess and then makes a fresh server, which tearDown closes. Topic lists load in the
 * background, so every read goes through TestApp.topicList, which runs the main looper until the
 * list has an adapter or shows the error.
 */
package com.galtaro.android.newslive.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.galtaro.android.newslive.common.parsers.RssFeedParser;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class NewspaperTest {
    /**
     * As the tests read them, the first two are the topic feeds of the newspaper in main-list row
     * 0, and the third is the first topic of the newspaper in row 1.
     */
    static final String POLITICS = "http://yerevan-day.example/rss/politics.xml";
    static final String SPORT = "http://yerevan-day.example/rss/sport.xml";
    static final String ARARAT_NEWS = "http://ararat.example/atom/news.xml";

    /**
     * Used to read string resources and system services, so that expected texts come from the same
     * resources the screens use.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private FeedServer server;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the server is made, so no cached editions or feeds from an
        // earlier test can answer in place of the server.
        TestApp.newProcess();
        server = new FeedServer();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Builds the expected header text with the app's own date format resource, so the test holds
     * for whatever that format is. The argument is the instant of the first item under that
     * header.
     */
    private String header(String isoInstant) {
        return new SimpleDateFormat(app.getString(R.string.list_header_date_display_format))
                .format(Date.from(java.time.Instant.parse(isoInstant)));
    }

    @Test
    public void tappedRssNewspaperListsEachTopicNewestFirstUnderDateHeaders() throws Exception {
        // Each item is {title, description, link, date}. The items are given oldest first, yet the
        // page must list Newer before New on 16 Dec, then Old under its own 14 Dec header.
        server.put(POLITICS, FeedServer.rss(
                new String[] {"Old", "d", "http://yerevan-day.example/1", "Mon, 14 Dec 2026 10:00:00 +0000"},
                new String[] {"New", "d", "http://yerevan-day.example/2", "Wed, 16 Dec 2026 10:00:00 +0000"},
                new String[] {"Newer", "d", "http://yerevan-day.example/3", "Wed, 16 Dec 2026 12:00:00 +0000"}));
        // A null link is accepted. This feed gives the second topic page a single row under a 15
        // Dec header.
        server.put(SPORT, FeedServer.rss(new String[] {"Match", "d", null, "Tue, 15 Dec 2026 10:00:00 +0000"}));

        NewsLiveActivity main = TestApp.start();
        shadowOf(main.getListView()).performItemClick(0);
        // The screen is built from the intent that the row tap started, through a controller, so
        // that the loop can recreate it.
        ActivityController<NewsPaperActivity> controller = Robolectric.buildActivity(
                NewsPaperActivity.class, shadowOf(main).getNextStartedActivity()).setup();

        // The same pages come back each time the screen is recreated, as when the phone turns.
        for (int shown = 0; shown < 3; shown++) {
            // After a recreate, the rebuilt pages need the looper to run before their titles and
            // lists can be read.
            TestApp.idle();
            NewsPaperActivity newspaper = controller.get();
            ViewPager pager = (ViewPager) newspaper.findViewById(R.id.pager);
            assertEquals("Քաղաքականություն", pager.getAdapter().getPageTitle(0));
            assertEquals("Սպորտ", pager.getAdapter().getPageTitle(1));
            assertEquals(Arrays.asList(header("2026-12-16T12:00:00Z"), "Newer", "New", header("2026-12-14T10:00:00Z"), "Old"),
                    TestApp.rows(TestApp.topicList(newspaper, 0)));
            assertEquals(Arrays.asList(header("2026-12-15T10:00:00Z"), "Match"), TestApp.rows(TestApp.topicList(newspaper, 1)));
            // The screen is destroyed and rebuilt. On the next pass controller.get() returns the
            // new instance, which must show the same pages.
            controller.recreate();
        }
    }

    @Test
    public void atomDatesTakeTheirOffsetAndAnUnparseableDateCountsAsNow() throws Exception {
        // Atom items are {title, summary, date}. 01:30 at +04:00 is 21:30Z on 14 Dec, so Late
        // falls under the 14 Dec header and not under 15 Dec.
        server.put(ARARAT_NEWS, FeedServer.atom(
                new String[] {"Late", "s", "2026-12-15T01:30:00+04:00"},
                new String[] {"Broken", "s", "yesterday"},
                new String[] {"Early", "s", "2026-12-10T08:00:00+00:00"}));

        List<String> rows = TestApp.rows(TestApp.topicList(TestApp.openNewspaper(TestApp.start(), 1), 0));

        // The unreadable date "yesterday" is taken as the current time, so Broken sorts first,
        // under today's header.
        assertEquals(Arrays.asList(header(new Date().toInstant().toString()), "Broken",
                header("2026-12-14T21:30:00Z"), "Late", header("2026-12-10T08:00:00Z"), "Early"), rows);
    }

    @Test
    public void withoutNetworkOrFeedThePageShowsTheDownloadError() throws Exception {
        NewsPaperActivity newspaper = TestApp.openNewspaper(TestApp.start(), 0);
        // No feed is served for the first topic: the download fails.
        ListView failed = TestApp.topicList(newspaper, 0);
        // No feed has been put for this URL, so the first topic's download fails and its empty
        // view shows the error title.
        assertEquals(app.getString(R.string.download_error_ta), TestApp.emptyTitle(failed));

        server.put(POLITICS, FeedServer.rss(new String[] {"Served", "d", null, "Mon, 14 Dec 2026 10:00:00 +0000"}));
        // With no active network, the page shows the error even though the feed is now served.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ListView offline = TestApp.topicList(TestApp.openNewspaper(TestApp.start(), 0), 0);
        assertEquals(app.getString(R.string.download_error_ta), TestApp.emptyTitle(offline));
        assertEquals(1, server.hits(POLITICS));
    }

    @Test
    public void dropdownSwitchesToTheChosenNewspaperAtItsFirstTopic() throws Exception {
        NewsPaperActivity newspaper = TestApp.openNewspaper(TestApp.start(), 0);
        // The dropdown starts at the newspaper that was opened and lists three newspapers.
        assertEquals(0, newspaper.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals(3, newspaper.getSupportActionBar().getNavigationItemCount());

        newspaper.getSupportActionBar().setSelectedNavigationItem(1);
        TestApp.idle();

        // Picking another entry finishes this screen and starts a new NewsPaperActivity for
        // position 1, which follow opens.
        assertTrue(newspaper.isFinishing());
        NewsPaperActivity switched = TestApp.follow(newspaper, NewsPaperActivity.class);
        assertEquals(1, switched.getNewspaperPosition());
        assertEquals("Լուրեր", ((ViewPager) switched.findViewById(R.id.pager)).getAdapter().getPageTitle(0));
    }

    @Test
    public void refreshReloadsTheCurrentTopicPastBothCaches() throws Exception {
        server.put(POLITICS, FeedServer.rss(new String[] {"Before", "d", null, "Mon, 14 Dec 2026 10:00:00 +0000"}));
        NewsLiveActivity main = TestApp.start();
        // Row 0 is the date header, so the first title is row 1.
        assertEquals("Before", TestApp.rows(TestApp.topicList(TestApp.openNewspaper(main, 0), 0)).get(1));

        server.put(POLITICS, FeedServer.rss(new String[] {"After", "d", null, "Mon, 14 Dec 2026 10:00:00 +0000"}));
        NewsPaperActivity again = TestApp.openNewspaper(main, 0);
        // The second open still shows Before, and the server saw one request, so this open was
        // served from a cache and not from the network.
        assertEquals("Before", TestApp.rows(TestApp.topicList(again, 0)).get(1));
        assertEquals(1, server.hits(POLITICS));

        shadowOf(again).clickMenuItem(R.id.menu_refresh);
        // Refresh finishes the screen and starts it again, and this time it loads the new feed
        // content.
        assertTrue(again.isFinishing());
        NewsPaperActivity refreshed = TestApp.follow(again, NewsPaperActivity.class);
        assertEquals("After", TestApp.rows(TestApp.topicList(refreshed, 0)).get(1));
    }

    @Test
    public void feedFileCacheKeepsLineBreaksAndIsBypassedOnRefresh() throws Exception {
        server.put(POLITICS, FeedServer.rss(new String[] {"T", "one\ntwo", null, "Mon, 14 Dec 2026 10:00:00 +0000"}));
        // The parser is used directly with the pattern for RSS dates. Passing true forces a
        // download and false reads the stored feed file, which must keep the description's line
        // break.
        RssFeedParser parser = new RssFeedParser(POLITICS, "EEE, dd MMM yyyy HH:mm:ss Z");
        assertEquals("one\ntwo", parser.parse(app, true).get(0).getDescription());

        server.put(POLITICS, FeedServer.rss(new String[] {"T", "three", null, "Mon, 14 Dec 2026 10:00:00 +0000"}));
        assertEquals("one\ntwo", parser.parse(app, false).get(0).getDescription());
        assertEquals("three", parser.parse(app, true).get(0).getDescription());
    }
}
