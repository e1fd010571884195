/*
 * Robolectric tests of the news item screen, fed by a local FeedServer that serves one RSS feed of
 * three items and one Atom feed of a single entry. A helper walks from the main list into a
 * newspaper's first topic, taps a row and captures the intent. The tests cover paging through the
 * topic's messages, text and HTML display, the more-link menu, returning to the newspaper, and
 * restoring pages after recreation.
 */
package com.galtaro.android.newslive.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galtaro.android.newslive.common.textview.CustomTextView;
import com.galtaro.android.newslive.common.utility.Cache;
import com.galtaro.android.newslive.common.utility.Preferences;
import com.google.ads.AdView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsItemTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private FeedServer server;

    @Before
    public void setUp() throws Exception {
        TestApp.newProcess();
        // The server is started after TestApp.newProcess and closed after each test. Closing also
        // clears the proxy properties it set.
        server = new FeedServer();
        // Rows of the topic list: header, First, header, Second, Third.
        server.put(NewspaperTest.POLITICS, FeedServer.rss(
                new String[] {"First", "a<br/> <p>b</p>&nbsp;c", "http://yerevan-day.example/1", "Wed, 16 Dec 2026 10:00:00 +0000"},
                new String[] {"Second", "plain", null, "Mon, 14 Dec 2026 10:00:00 +0000"},
                new String[] {"Third", "third", "https://yerevan-day.example/3", "Mon, 14 Dec 2026 09:00:00 +0000"}));
        // Newspaper 1's feed. Its first topic has one entry, shown at row 1 after its header.
        server.put(NewspaperTest.ARARAT_NEWS, FeedServer.atom(new String[] {"Atom title", "<b>bold</b>", "2026-12-15T01:30:00+04:00"}));
    }

    @After
    public void tearDown() {
        server.close();
    }

    /**
     * Opens newspaper index newspaper, takes the list of its topic 0, lets a frame pass, and
     * clicks the row. It returns the intent the newspaper screen started, without launching it.
     */
    private Intent tapTitle(int newspaper, int row) throws Exception {
        NewsPaperActivity paper = TestApp.openNewspaper(TestApp.start(), newspaper);
        ListView list = TestApp.topicList(paper, 0);
        // The next frame lays the loaded rows out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        shadowOf(list).performItemClick(row);
        return shadowOf(paper).getNextStartedActivity();
    }

    private NewsItemActivity openItem(int newspaper, int row) throws Exception {
        return TestApp.open(NewsItemActivity.class, tapTitle(newspaper, row));
    }

    private static View page(NewsItemActivity item, int position) {
        ViewPager pager = (ViewPager) item.findViewById(R.id.pager);
        return ((android.support.v4.app.Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void tappedTitleOpensItsMessageAmongAllOfTheTopic() throws Exception {
        // Row 3 is Second. The pager holds only the three messages, not the headers, so Second is
        // at position 1.
        NewsItemActivity item = openItem(0, 3);

        ViewPager pager = (ViewPager) item.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("Second", text(page(item, 1), R.id.title));
        pager.setCurrentItem(2);
        TestApp.idle();
        assertEquals("Third", text(page(item, 2), R.id.title));
    }

    @Test
    public void textDisplayShowsTitleDateAndDescriptionWithoutTags() throws Exception {
        View page = page(openItem(0, 1), 0);

        TextView title = (TextView) page.findViewById(R.id.title);
        assertTrue(title instanceof CustomTextView);
        assertEquals("First", title.getText().toString());
        // The title is expected to be two units larger than the font size preference.
        assertEquals(Preferences.getFontSizeValue(app) + 2, title.getTextSize(), 0.01);
        // The expected date is the pubDate instant formatted in the default time zone with the
        // app's display format.
        assertEquals(new SimpleDateFormat(app.getString(R.string.date_display_format))
                .format(Date.from(java.time.Instant.parse("2026-12-16T10:00:00Z"))), text(page, R.id.pubDate));
        // The tags and the &nbsp; entity are expected to leave single spaces between a, b and c.
        assertEquals("a b c", text(page, R.id.descriptionText));
        assertTrue(((LinearLayout) page.findViewById(R.id.adspace)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void htmlDisplayRendersThePageWithTheFontAndKeepsTheZoom() throws Exception {
        // Row 1 of newspaper 1 is the Atom entry, whose display uses a WebView.
        View page = page(openItem(1, 1), 0);

        WebView web = (WebView) page.findViewById(R.id.news_content);
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h3 class=\"regional\">Atom title</h3>"));
        assertTrue(html.contains("<b>bold</b>"));
        // The font is expected to load from the copy in the app's files directory, the one made on
        // first start.
        assertTrue(html.contains("url('file://" + app.getFilesDir().getAbsolutePath() + "/DejaVuSans.ttf')"));
        assertTrue(html.contains("background-color:#000000;color:#FFFFFF;"));

        shadowOf(web).getWebViewClient().onScaleChanged(web, 1.0f, 1.8f);
        // A scale change to 1.8 is expected to store 1.8 × 100 = 180 as the HTML font size.
        assertEquals(180, Preferences.getHtmlFontSize(app));
    }

    @Test
    public void moreOpensTheLinkOrSaysThereIsNone() throws Exception {
        // Row 1 opens First, the item with an http link. Second has no link, and Third has an
        // https link.
        NewsItemActivity item = openItem(0, 1);
        shadowOf(item).clickMenuItem(R.id.menu_more);
        Intent view = shadowOf(item).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://yerevan-day.example/1", view.getDataString());

        ((ViewPager) item.findViewById(R.id.pager)).setCurrentItem(1);
        shadowOf(item).clickMenuItem(R.id.menu_more);
        TestApp.idle();
        // For Second, which has no link, a toast is expected instead of a started activity.
        assertEquals(app.getString(R.string.no_link), ShadowToast.getTextOfLatestToast());

        ((ViewPager) item.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(item).clickMenuItem(R.id.menu_more);
        assertEquals("https://yerevan-day.example/3", shadowOf(item).getNextStartedActivity().getDataString());
    }

    /**
     * Launches the NewsPaperActivity that from started and returns the topic its pager shows.
     */
    private static int shownTopic(Activity from) {
        NewsPaperActivity paper = TestApp.follow(from, NewsPaperActivity.class);
        return ((ViewPager) paper.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void topicDropdownHomeAndBackReturnToTheNewspaper() throws Exception {
        NewsItemActivity item = openItem(0, 1);
        // The navigation dropdown starts on the topic that was tapped, index 0.
        assertEquals(0, item.getSupportActionBar().getSelectedNavigationIndex());
        assertEquals("Սպորտ", ((TextView) Cache.getInstance().getNewsPaperTopicNamesAdapter(item, "Երևանյան օր")
                .getView(1, null, null)).getText().toString());
        // Picking topic 1 is expected to finish the item screen and open the newspaper at topic 1.
        item.getSupportActionBar().setSelectedNavigationItem(1);
        TestApp.idle();
        assertTrue(item.isFinishing());
        assertEquals(1, shownTopic(item));

        item = openItem(0, 1);
        // Home and back both return to the newspaper at the tapped topic, 0.
        shadowOf(item).clickMenuItem(android.R.id.home);
        assertTrue(item.isFinishing());
        assertEquals(0, shownTopic(item));

        item = openItem(0, 1);
        item.onBackPressed();
        assertTrue(item.isFinishing());
        assertEquals(0, shownTopic(item));
    }

    @Test
    public void pagesComeBackWithTheirMessagesAfterRecreation() throws Exception {
        // Row 4 is Third, at pager position 2.
        ActivityController<NewsItemActivity> controller =
                Robolectric.buildActivity(NewsItemActivity.class, tapTitle(0, 4)).setup();
        TestApp.idle();

        // Recreation is expected to keep the pager position, and both the current page and its
        // neighbour must show their messages again.
        NewsItemActivity recreated = controller.recreate().get();
        TestApp.idle();

        assertEquals(2, ((ViewPager) recreated.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("Third", text(page(recreated, 2), R.id.title));
        assertEquals("Second", text(page(recreated, 1), R.id.title));
    }
}
