package com.galtaro.android.newslive.common;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galtaro.android.newslive.common.utility.Cache;
import com.galtaro.android.newslive.common.utility.Editions;
import com.galtaro.android.newslive.common.utility.Preferences;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Runs the app as a user would: from the launcher intent, following the intents it starts.
 */
public final class TestApp {
    private TestApp() {
    }

    /**
     * Tests share one JVM: this resets what a new process of the app would start without (the
     * singletons and static fields), keeping the stored preferences and files.
     */
    public static void newProcess() throws Exception {
        set(Editions.getInstance(), Editions.class, "editions", null);
        Constructor<Cache> cache = Cache.class.getDeclaredConstructor();
        cache.setAccessible(true);
        set(null, Cache.class, "instance", cache.newInstance());
        set(null, Preferences.class, "CURRENT_THEME", -1);
        NewsLiveActivity.setPrefUpdated(false);
        NewsPaperActivity.topicRequested = -1;
    }

    private static void set(Object target, Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    public static Intent launchIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    public static NewsLiveActivity start() {
        return open(NewsLiveActivity.class, launchIntent());
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Opens the activity that the given one started last, which must be of the given type. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        return open(type, next);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Feeds load in the background: runs the main looper until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(20);
        }
    }

    /** Taps a row of the main screen and opens the newspaper screen it starts. */
    public static NewsPaperActivity openNewspaper(NewsLiveActivity main, int row) {
        shadowOf(main.getListView()).performItemClick(row);
        return follow(main, NewsPaperActivity.class);
    }

    /** The list of a topic page once its feed has loaded, or its empty view has an error. */
    public static ListView topicList(NewsPaperActivity newspaper, int topic) throws InterruptedException {
        ViewPager pager = (ViewPager) newspaper.findViewById(R.id.pager);
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, topic);
        ListView list = (ListView) page.getView().findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null || emptyTitle(list).equals(newspaper.getString(R.string.download_error_ta)));
        return list;
    }

    public static String emptyTitle(ListView list) {
        return list.getEmptyView() == null ? "" : ((TextView) list.getEmptyView().findViewById(R.id.title)).getText().toString();
    }

    /** The text of each row: date headers and titles. */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return (T) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
