/*
 * Holds shared in-memory state for the news screens in one instance: theme colors, list adapters
 * per edition or newspaper, and feed messages with their titles grouped by date. Message lookups
 * go through getNewspaperTopicMessage, which on a miss fetches the feed with
 * loadNewspaperTopicMessage and stores it through putNewspaperTopicMessage. Each put also stores a
 * matching title map. Message and title maps are keyed by the edition number from preferences,
 * then newspaper name, then topic index. Private helpers read, write and delete serialized objects
 * as files in the app cache directory.
 */
package com.galtaro.android.newslive.common.utility;

import android.content.Context;
import android.util.Log;

import com.galtaro.android.newslive.common.Message;
import com.galtaro.android.newslive.common.R;
import com.galtaro.android.newslive.common.beans.Edition;
import com.galtaro.android.newslive.common.beans.Newspaper;
import com.galtaro.android.newslive.common.beans.Topic;
import com.galtaro.android.newslive.common.common.NewsPaperNamesAdapter;
import com.galtaro.android.newslive.common.common.NewsPaperNamesDraggableAdapter;
import com.galtaro.android.newslive.common.common.NewsPaperTopicNamesAdapter;
import com.galtaro.android.newslive.common.parsers.BbcFeedParser;
import com.galtaro.android.newslive.common.parsers.FeedParser;
import com.galtaro.android.newslive.common.parsers.RssFeedParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * Caters to application´s cache needs. That may be low level file caches or may be
 * cache adapters.
 */
public class Cache {

    private static final String TAG = "Cache";
    /**
     * Created eagerly when the class loads; with the private constructor, getInstance is the only
     * way to reach it.
     */
    private static Cache instance = new Cache();
    private static final String NEWSPAPER_TOPIC_MESSAGES_CACHE_DATA = "newspaperTopicMessages";

    /**
     * Both colors are computed from the theme on first request and kept until clearColors; null
     * means not yet computed.
     */
    private String backgroundColor = null;
    private String textColor = null;
    /**
     * Keyed by edition name, so switching editions keeps each edition's adapter for reuse.
     */
    private HashMap<String, NewsPaperNamesDraggableAdapter> newsPaperNamesAdapters = new HashMap<String, NewsPaperNamesDraggableAdapter>();
    private HashMap<String, NewsPaperNamesAdapter> newsPaperNamesAdaptersForActionBar = new HashMap<String, NewsPaperNamesAdapter>();
    private HashMap<String, NewsPaperTopicNamesAdapter> newsPaperTopicNamesAdapters = new HashMap<String, NewsPaperTopicNamesAdapter>();
    /**
     * Edition number, then newspaper name, then topic index, leading to the stored message list.
     */
    private HashMap<Integer, HashMap<String, HashMap<Integer, ArrayList<Message>>>> newspaperTopicMessages = new HashMap<Integer, HashMap<String, HashMap<Integer, ArrayList<Message>>>>();
    /**
     * Uses the same keys as the message map; each leaf maps a formatted date to titles in message
     * order. Its edition and newspaper levels are created only inside putNewspaperTopicMessage,
     * together with those of the message map.
     */
    private HashMap<Integer, HashMap<String, HashMap<Integer, LinkedHashMap<String, LinkedList<String>>>>> newspaperTopicMessageTitles = new HashMap<Integer, HashMap<String, HashMap<Integer, LinkedHashMap<String, LinkedList<String>>>>>();


    private Cache() {
    }

    public static Cache getInstance() {
        return instance;
    }

    public String getBackgroundColor(Context ctx) {
        // When the theme id contains neither Light nor Styled the field stays null, so null is
        // returned and the theme is checked again on the next call. Light is tested first, so an
        // id containing both gets the light colors.
        if (this.backgroundColor == null) {
            String theme = Preferences.getThemeId(ctx);

            if (theme.contains("Light")) {
                this.backgroundColor = "#FFFFFF"; // white
            } else if (theme.contains("Styled")) {
                this.backgroundColor = "#000000"; // black
            }
        }

        return this.backgroundColor;
    }

    public String getTextColor(Context ctx) {
        // Follows the same rules as getBackgroundColor with the colors swapped: a Light theme
        // gives black text, a Styled one white text.
        if (this.textColor == null) {
            String theme = Preferences.getThemeId(ctx);

            if (theme.contains("Light")) {
                this.textColor = "#000000"; // black
            } else if (theme.contains("Styled")) {
                this.textColor = "#FFFFFF"; // white
            }
        }

        return this.textColor;
    }

    public void clearColors() {
        this.backgroundColor = null;
        this.textColor = null;
    }

    public void clearNewsPaperNamesAdapters() {
        this.newsPaperNamesAdapters.clear();
    }

    /**
     * Deletes only the file named by NEWSPAPER_TOPIC_MESSAGES_CACHE_DATA and resets the colors;
     * the in-memory message, title and adapter maps are kept.
     */
    public void clear(Context ctx) {
        removeFromCache(ctx, NEWSPAPER_TOPIC_MESSAGES_CACHE_DATA);
        clearColors();
    }

    public NewsPaperNamesDraggableAdapter getNewsPaperNamesAdapter(Context ctx) {
        final Edition edition = Editions.getInstance().getCurrentEdition(ctx.getApplicationContext());
        final String editionName = edition.getName();
        // Built once per edition name with the application context and the font size read at that
        // moment. Later calls return the same adapter even if the newspapers or font size changed,
        // until clearNewsPaperNamesAdapters empties the map.
        if (null == this.newsPaperNamesAdapters.get(editionName)) {
            this.newsPaperNamesAdapters.put(editionName, new NewsPaperNamesDraggableAdapter(ctx.getApplicationContext(),
                            R.layout.list_item_dragable,
                            edition.getNewspapersAsList(),
                            Preferences.getFontSizeValue(ctx.getApplicationContext())
                    )
            );
        }
        return newsPaperNamesAdapters.get(editionName);
    }

    public NewsPaperNamesAdapter getNewsPaperNamesAdapterForActionBar(Context ctx) {
        final Edition edition = Editions.getInstance().getCurrentEdition(ctx.getApplicationContext());
        final String editionName = edition.getName();
        // Unlike the draggable adapter, an existing one is refreshed with the edition's current
        // newspaper list and notified, so reordered or changed newspapers show up; it keeps the
        // context it was first built with.
        if (null == this.newsPaperNamesAdaptersForActionBar.get(editionName)) {
            this.newsPaperNamesAdaptersForActionBar.put(editionName, new NewsPaperNamesAdapter(
                            ctx,
                            R.layout.action_bar_title_list_item,
                            edition.getNewspapersAsList(),
                            20
                    )
            );
        } else {
            newsPaperNamesAdaptersForActionBar.get(editionName).setItems(edition.getNewspapersAsList());
            newsPaperNamesAdaptersForActionBar.get(editionName).notifyDataSetChanged();
        }
        return newsPaperNamesAdaptersForActionBar.get(editionName);
    }

    public NewsPaperTopicNamesAdapter getNewsPaperTopicNamesAdapter(Context ctx, String newspaper) {
        final Newspaper np = Editions.getInstance().getCurrentEdition(ctx.getApplicationContext()).getNewspapers().get(newspaper);
        final String newspaperName = np.getName();
        // Keyed by newspaper name only, not by edition, so a name present in two editions shares
        // one adapter, built from the topics of whichever edition was current first.
        if (null == this.newsPaperTopicNamesAdapters.get(newspaperName)) {
            List<Topic> topics = np.getTopics();
            String[] topicTitles = new String[topics.size()];
            int i = 0;
            // Titles keep the topic list's order, so adapter position i is topic index i, the same
            // Integer used as the topic key for messages and as the list index in
            // loadNewspaperTopicMessage.
            for (Topic topic : topics) {
                topicTitles[i++] = topic.getName();
            }
            this.newsPaperTopicNamesAdapters.put(newspaperName, new NewsPaperTopicNamesAdapter(ctx, topicTitles));
        }
        return newsPaperTopicNamesAdapters.get(newspaperName);
    }

    public void putNewspaperTopicMessage(Context ctx, String newspaper, Integer topic, ArrayList<Message> messages) {
        Integer edition = Preferences.getEdition(ctx);
        HashMap<String, HashMap<Integer, ArrayList<Message>>> newspapers = this.newspaperTopicMessages.get(edition);
        // The title map gets its edition level here at the same time;
        // putNewspaperTopicMessageTitle relies on this, because a missing edition or newspaper
        // level makes its chained get throw NullPointerException.
        if (null == newspapers) {
            newspapers = new HashMap<String, HashMap<Integer, ArrayList<Message>>>();
            this.newspaperTopicMessages.put(edition, newspapers);
            this.newspaperTopicMessageTitles.put(edition, new HashMap<String, HashMap<Integer, LinkedHashMap<String, LinkedList<String>>>>());
        }
        HashMap<Integer, ArrayList<Message>> topics = newspapers.get(newspaper);
        if (null == topics) {
            topics = new HashMap<Integer, ArrayList<Message>>();
            newspapers.put(newspaper, topics);
            this.newspaperTopicMessageTitles.get(edition).put(newspaper, new HashMap<Integer, LinkedHashMap<String, LinkedList<String>>>());
        }
        // Sorting is in place, so the caller's list is reordered; it uses Message's natural
        // ordering and is skipped when the list is empty or the first message has no date.
        if (messages.size() != 0 && messages.get(0).getDate() != null) {
            Collections.sort(messages);
        }

        // The list itself is stored, so later changes to it by the caller show in the cache.
        topics.put(topic, messages);
        SimpleDateFormat fmt = new SimpleDateFormat(ctx.getResources().getString(R.string.list_header_date_display_format));
        LinkedHashMap<String, LinkedList<String>> titles = new LinkedHashMap<String, LinkedList<String>>();
        Date today = new Date();
        // Titles are grouped by formatted date in message order, and a message without a date is
        // filed under today. Example: messages t1 and t2 dated on day D1 and t3 on day D2 give
        // {D1: [t1, t2], D2: [t3]}, with D1 first because LinkedHashMap keeps insertion order.
        for (Message msg : messages) {
            String date = fmt.format((msg.getDate() == null) ? today : msg.getDate());
            if (!titles.containsKey(date)) {
                titles.put(date, new LinkedList<String>());
            }
            titles.get(date).add(msg.getTitle());
        }
        putNewspaperTopicMessageTitle(edition, newspaper, topic, titles);
    }

    public ArrayList<Message> getNewspaperTopicMessage(Context ctx, String newspaper, Integer topic) {
        ArrayList<Message> newspaperTopicMessage;
        // A missing edition, newspaper or topic all end in NullPointerException, which is treated
        // as a cache miss; the explicit throw covers the case where only the topic key is absent.
        try {
            newspaperTopicMessage = this.newspaperTopicMessages.get(Preferences.getEdition(ctx)).get(newspaper).get(topic);
            if (newspaperTopicMessage == null) {
                throw new NullPointerException("topic not cached");
            }
        } catch (NullPointerException e) {
            newspaperTopicMessage = loadNewspaperTopicMessage(ctx, newspaper, topic);
            // A failed load is not stored, and the caller gets an empty list.
            if (newspaperTopicMessage == null) {
                return new ArrayList<Message>();
            }
            // Storing through putNewspaperTopicMessage sorts the fetched list and builds its
            // titles before it is returned.
            putNewspaperTopicMessage(ctx, newspaper, topic, newspaperTopicMessage);
        }
        return newspaperTopicMessage;
    }

    public boolean containsNewspaperTopicMessage(Context ctx, String newspaper, Integer topic) {
        Integer edition = Preferences.getEdition(ctx);
        // True once a topic has been stored, even with an empty list; a missing level gives false
        // instead of throwing.
        return (this.newspaperTopicMessages.containsKey(edition) && this.newspaperTopicMessages.get(edition).containsKey(newspaper)) ? this.newspaperTopicMessages.get(edition).get(newspaper).containsKey(topic) : false;
    }

    public void clearNewspaperTopicMessage(Context ctx, String newspaper, Integer topic) {
        Integer edition = Preferences.getEdition(ctx);
        // Only the message list is removed; the topic's title map stays, and the next get for this
        // topic fetches the feed again.
        if (this.newspaperTopicMessages.containsKey(edition) && this.newspaperTopicMessages.get(edition).containsKey(newspaper)) {
            this.newspaperTopicMessages.get(edition).get(newspaper).remove(topic);
        }
    }

    public void putNewspaperTopicMessageTitle(Integer edition, String newspaper, Integer topic, LinkedHashMap<String, LinkedList<String>> titles) {
        this.newspaperTopicMessageTitles.get(edition).get(newspaper).put(topic, titles);
    }

    public HashMap<String, LinkedList<String>> getNewspaperTopicMessageTitle(Context ctx, String newspaper, Integer topic) {
        // Unlike the message getter, this never fetches on a miss: the edition and newspaper must
        // already be stored, or the chained get throws NullPointerException, and an unknown topic
        // returns null.
        return this.newspaperTopicMessageTitles.get(Preferences.getEdition(ctx)).get(newspaper).get(topic);
    }

    /********************************************************************
     * Caching
     ********************************************************************/

    private Object readFromCache(Context ctx, String key) {
        byte[] data = new byte[1024];
        Object obj = null;
        try {
            File file = getCacheFile(ctx, key);
            if (file.exists()) {
                FileInputStream fis = new FileInputStream(file);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // The 1024-byte array is only a read buffer; chunks are appended to the
                // ByteArrayOutputStream until read returns -1, then data is replaced by the whole
                // file contents.
                int nrb = fis.read(data, 0, data.length);
                while (nrb != -1) {
                    baos.write(data, 0, nrb);
                    nrb = fis.read(data, 0, data.length);
                }
                data = baos.toByteArray();
                fis.close();
                // An absent file, an empty file and any read or deserialization error all lead to
                // null, so callers cannot tell these cases apart except by the log.
                if (data.length > 0) {
                    obj = deserialize(data);
                } else {
                    Log.e(TAG, "Cache data for " + key + " is empty");
                }
            } else {
                Log.e(TAG, "Cache for " + key + " is not found");
            }
        } catch (StreamCorruptedException e) {
            Log.e(TAG, "Retrieving " + key + " from cahce failed");
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Retrieving " + key + " from cahce failed");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "Retrieving " + key + " from cahce failed");
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "Retrieving " + key + " from cahce failed");
            e.printStackTrace();
        }

        return obj;
    }

    private void writeToCache(Context ctx, String key, Object obj) {
        try {
            // Append is false, so an existing entry for the key is overwritten rather than
            // extended.
            FileOutputStream fos = new FileOutputStream(getCacheFile(ctx, key), false);
            fos.write(serialize(obj));
            fos.close();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Caching " + key + " failed");
            e.printStackTrace();
        } catch (IOException e) {
            Log.e(TAG, "Caching " + key + " failed");
            e.printStackTrace();
        }
    }

    private void removeFromCache(Context ctx, String key) {
        File file = getCacheFile(ctx, key);
        if (file.exists()) {
            file.delete();
        }
    }

    private File getCacheFile(Context ctx, String filename) {
        return new File(getCacheDirectory(ctx), filename);
    }

    private String getCacheDirectory(Context ctx) {
        String cacheDirPath = null;
        File cacheDir = ctx.getCacheDir();
        // getCacheDir may return null; the path then stays null, and File(null, name) in
        // getCacheFile takes the key alone as the path.
        if (cacheDir != null) {
            cacheDirPath = cacheDir.getPath();
        }
        return cacheDirPath;
    }

    /**
     * Uses standard Java serialization, so the object and everything it references must be
     * Serializable, else writeObject throws NotSerializableException, an IOException that
     * writeToCache logs.
     */
    private byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        return out.toByteArray();
    }

    private Object deserialize(byte[] data) throws StreamCorruptedException, IOException, ClassNotFoundException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ObjectInputStream is = new ObjectInputStream(in);
        return is.readObject();
    }

    private ArrayList<Message> loadNewspaperTopicMessage(Context ctx, String newspaper, int topic) {
        FeedParser parser = null;
        try {
            Newspaper _newspaper = Editions.getInstance().getCurrentEdition(ctx).getNewspapers().get(newspaper);
            // topic is an index into the newspaper's topic list, in the same order as the titles
            // built in getNewspaperTopicNamesAdapter.
            String feedUrl = _newspaper.getTopics().get(topic).getUrl();
            // The newspaper's type picks the parser: atom feeds use BbcFeedParser and rss feeds
            // RssFeedParser, each given the feed URL and the newspaper's date format.
            if (_newspaper.getType().equals(Newspaper.Type.atom)) {
                parser = new BbcFeedParser(feedUrl, _newspaper.getDateFormat());
            } else if (_newspaper.getType().equals(Newspaper.Type.rss)) {
                parser = new RssFeedParser(feedUrl, _newspaper.getDateFormat());
            }

            return parser.parse(ctx, true);
        } catch (MalformedURLException e) {
            Log.e(TAG, "unable to load newspaper");
        } catch (IOException e) {
            Log.e(TAG, "unable to load newspaper");
        } catch (SAXException e) {
            Log.e(TAG, "unable to load newspaper");
        } catch (Exception e) {
            // The last catch takes any other exception, such as a newspaper name or topic index
            // that does not exist, so every failure is logged and returns null, which
            // getNewspaperTopicMessage turns into an empty list that is not stored.
            Log.e(TAG, "unable to load newspaper");
        }
        return null;
    }

    /**
     * Deletes only plain files whose names start with cacheFile. and end with .xml, so a file
     * written by writeToCache under a key such as NEWSPAPER_TOPIC_MESSAGES_CACHE_DATA does not
     * match and is kept.
     */
    public void clearFilesCache(Context ctx) {
        File cacheDir = ctx.getCacheDir();

        // list returns null when the directory cannot be read, which the check below treats as
        // nothing to delete.
        String[] cachedFiles = cacheDir.list();

        if (cachedFiles != null) {
            for (int i = 0; i < cachedFiles.length; i++) {
                File file = new File(cacheDir, cachedFiles[i]);
                if (file.isFile() && file.getName().startsWith("cacheFile.") && file.getName().endsWith(".xml")) {
                    file.delete();
                }
            }
        }
    }

    private String getThemeId(Context ctx) {
        // Looks up the theme value in the themeValues array at the theme index stored in
        // preferences.
        return ctx.getResources().getStringArray(R.array.themeValues)[Preferences.getTheme(ctx)];
    }

}
