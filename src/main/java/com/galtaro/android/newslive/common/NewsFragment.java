/*
 * Shows one cached news message as a single page. newInstance records the newspaper key, topic
 * index and message index. onCreate turns those into a Message, taken from the saved-state bundle
 * or from the Cache list for that newspaper and topic, and onCreateView renders it. Rendering
 * depends on the newspaper's display type: html goes to a WebView loaded with the page from
 * getHtmlData, and anything else fills TextViews, stripping tags first when the content type is
 * html. The fields are shared across these steps, so onCreate must run before onCreateView, and
 * without saved state newInstance must already have set them.
 */
package com.galtaro.android.newslive.common;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galtaro.android.newslive.common.beans.Newspaper;
import com.galtaro.android.newslive.common.text.converter.Converter;
import com.galtaro.android.newslive.common.utility.AdUtility;
import com.galtaro.android.newslive.common.utility.Cache;
import com.galtaro.android.newslive.common.utility.Editions;
import com.galtaro.android.newslive.common.utility.Preferences;

import java.io.File;
import java.text.SimpleDateFormat;

public class NewsFragment extends Fragment {
    private static final String TAG = "NewsFragment";
    /**
     * Points added to the user's font size for the title in the text layout, so a size preference
     * of 14 gives a 16-point title.
     */
    private static final int ADD_SIZE = 2;
    /**
     * Key into the current edition's newspaper map; set by newInstance or restored from the saved
     * bundle.
     */
    private String newspaper = null;
    private int topic;
    /**
     * Position of the message inside the cached list for this newspaper and topic.
     */
    private int item;
    private View newsitem = null;

    /**
     * Parcelable, so it can be saved whole in the instance-state bundle and restored without the
     * Cache.
     */
    private Message message = null;

    /**
     * Values go into plain fields, not fragment arguments, so after recreation they come back only
     * through onSaveInstanceState and onCreate.
     */
    public static NewsFragment newInstance(String newspaper, int topic, int item) {
        NewsFragment fragment = new NewsFragment();
        fragment.newspaper = newspaper;
        fragment.topic = topic;
        fragment.item = item;
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Keys are written only when the bundle has no MESSAGE entry yet, so an existing entry is
        // never overwritten.
        if (!outState.containsKey(NewsLiveActivity.MESSAGE)) {

            outState.putString(NewsLiveActivity.NEWSPAPER, newspaper);
            outState.putInt(NewsLiveActivity.TOPIC, topic);
            outState.putInt(NewsLiveActivity.ITEM, item);

            // The saved message is the same object onCreateView may have edited by stripping tags,
            // so a restored page gets the already-stripped description.
            outState.putParcelable(NewsLiveActivity.MESSAGE, message);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            newspaper = savedInstanceState.getString(NewsLiveActivity.NEWSPAPER);
            topic = savedInstanceState.getInt(NewsLiveActivity.TOPIC);
            item = savedInstanceState.getInt(NewsLiveActivity.ITEM);

            // This enables the de-serialization of a Message object
            // within savedInstanceState if it doesn't
            // already have a class loader.
            savedInstanceState.setClassLoader(Message.class.getClassLoader());
            message = savedInstanceState.getParcelable(NewsLiveActivity.MESSAGE);
        } else {
            // Without saved state, item must be a valid index in the list the Cache returns for
            // this newspaper and topic, or get throws.
            message = Cache.getInstance().getNewspaperTopicMessage(getActivity().getApplicationContext(),
                                                                   newspaper, topic).get(item);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity().getApplicationContext();

        // build date string
        String pubDate = "";
        if (message.getDate() != null) {
            // The pattern comes from the date_display_format resource; a null date leaves pubDate
            // empty, so the date line shows nothing.
            pubDate = new SimpleDateFormat(getResources().getString(R.string.date_display_format)).format(message.getDate());
        }

        // This local shadows the field: this.newspaper is the key, and the local is the bean
        // looked up with it in the current edition.
        Newspaper newspaper = Editions.getInstance()
                .getCurrentEdition(context)
                .getNewspapers()
                .get(this.newspaper);
        // Display type picks the renderer, while content type (checked in the else branch) only
        // decides whether tags are stripped for text display.
        if (newspaper.getDisplayType() == Newspaper.ContentType.html) {
            newsitem = inflater.inflate(R.layout.newsitem_web, null, false);

            // display the content in WebView
            WebView newsContentView = (WebView) newsitem.findViewById(R.id.news_content);

            // convert the character set
            String html = getHtmlData(
                    context,
                    Converter.getInstance().convert(context, message.getTitle()),
                    pubDate,
                    Converter.getInstance().convert(context, message.getDescription()));

            // IMPORTANT!: Do not use loadData to render unicode content
            newsContentView.loadDataWithBaseURL(null, html, "text/html", Xml.Encoding.UTF_8.toString(), null);
            // The saved HTML size preference is used as the initial scale percentage, and the
            // client below writes zoom changes back to the same preference, so the zoom level
            // carries from page to page.
            newsContentView.setInitialScale(Preferences.getHtmlFontSize(context));
            newsContentView.getSettings().setBuiltInZoomControls(true);
            // getActivity is checked because the scale callback can arrive after the fragment has
            // left its activity.
            newsContentView.setWebViewClient(new WebViewClient() {
                @Override
                public void onScaleChanged(WebView view, float oldScale, float newScale) {
                    // store the zoom as a percentage
                    if (getActivity() != null) {
                        Preferences.setHtmlFontSize(getActivity().getApplicationContext(), Math.round(newScale * 100));
                    }
                }
            });

        } else {
            // in case of pseudo-html content clear the tags
            if (newspaper.getContentType() == Newspaper.ContentType.html) {
                // Each run of tags, with only whitespace between them, becomes one space. For
                // example, "a<br/> <p>b" gives "a b", because the group also takes in " <p>". Then
                // every &nbsp; entity is removed with no space left in its place.
                message.setDescription(message.getDescription().replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*", " "));
                message.setDescription(message.getDescription().replaceAll("&nbsp;", ""));
            }

            newsitem = inflater.inflate(R.layout.newsitem, null, false);

            // display title
            TextView titleView = (TextView) newsitem.findViewById(R.id.title);
            if (message.getTitle() != null) {
                // title is 2 sizes bigger
                titleView.setTextSize(Preferences.getFontSizeValue(context) + ADD_SIZE);
                // convert the character set
                titleView.setText(Converter.getInstance().convert(context, message.getTitle()));
            }

            // display publication date
            TextView pubDateView = (TextView) newsitem.findViewById(R.id.pubDate);
            // pubDate starts as "" and is only ever replaced by a formatted string, so this branch
            // always runs, and an undated message gets an empty date line.
            if (pubDate != null) {
                pubDateView.setText(pubDate);
            }

            // display description
            TextView descriptionView = (TextView) newsitem.findViewById(R.id.descriptionText);
            if (message.getDescription() != null) {
                descriptionView.setTextSize(Preferences.getFontSizeValue(context));
                // convert the character set
                descriptionView.setText(Converter.getInstance().convert(context, message.getDescription()));
            }
        }

        // show advertisement if exists
        new AdUtility().displayAd(getActivity(), newsitem, R.id.adspace);

        // The returned view is also kept in newsitem.
        return newsitem;
    }

    private String getHtmlData(Context context, String title, String pubDate, String bodyHTML) {
        File filesDirectory = context.getFilesDir();

        // Preferences.getFont must return an index within the font_files array; the file it names
        // must exist in the files directory for the font to load.
        String head = new StringBuffer("<head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />")
                .append("<style>")
                .append("@font-face {")
                .append("font-family: 'custom';")
                .append("src: url('file://")
                .append(filesDirectory.getAbsolutePath())
                .append("/")
                .append(getResources().getStringArray(R.array.font_files)[Preferences.getFont(context)])
                .append("');} ")
                .append("body {background-color:" + Cache.getInstance().getBackgroundColor(context) +
                        ";color:" + Cache.getInstance().getTextColor(context) + ";} ")
                .append(".regional {font-family: 'custom';}")
                .append(".dt {font-size: xx-small;}")
                .append("a:link{color:white;}a:visited{color:white;}")
                .append("</style></head>")
                .toString();

        String html = new StringBuffer()
                .append("<html>")
                .append(head)
                .append("<body>")
                .append("<h3 class=\"regional\">").append(title).append("</h3><hr>")
                .append("<div class=\"dt\">").append(pubDate).append("</div><br>")
                .append("<div class=\"regional\">").append(bodyHTML).append("</div>")
                .append("</body></html>")
                .toString();
        // The whole generated page is written to the debug log.
        Log.d(TAG, "HTML: " + html);
        return html;
    }
}
