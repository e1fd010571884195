/*
 * Main screen: lists the current edition's newspapers in a list the user can reorder by dragging.
 * onCreate clears the file cache, copies font assets once, sets a custom action bar title,
 * initialises Editions and builds an edition picker. onResume reloads the list when it is empty or
 * when the static PrefUpdated flag is set. Dragging a row saves the new order to Preferences and
 * Editions, tapping a row opens NewsPaperActivity at topic 0, and picking an edition saves it and
 * reloads both the list and the edition icon. The string constants are the extra and bundle keys
 * the other screens share.
 */
package com.galtaro.android.newslive.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.galtaro.android.newslive.common.base.BaseListActivity;
import com.galtaro.android.newslive.common.beans.Edition;
import com.galtaro.android.newslive.common.beans.Newspaper;
import com.galtaro.android.newslive.common.common.NewsPaperNamesDraggableAdapter;
import com.galtaro.android.newslive.common.quickaction.ActionItem;
import com.galtaro.android.newslive.common.quickaction.QuickAction;
import com.galtaro.android.newslive.common.text.converter.Converter;
import com.galtaro.android.newslive.common.utility.Cache;
import com.galtaro.android.newslive.common.utility.Editions;
import com.galtaro.android.newslive.common.utility.Preferences;
import com.galtaro.android.newslive.common.utility.WhatsNewScreen;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class NewsLiveActivity extends BaseListActivity {
    public static final String INDIC = "indic";
    /**
     * Shared key names for intent extras and saved state, also read by NewsItemActivity and
     * NewsFragment in this package.
     */
    protected static final String MESSAGE = "message";
    protected static final String NEWSPAPER = "newspaper";
    protected static final String TOPIC = "topic";
    protected static final String ITEM = "item";
    protected static final String REFRESH = "refresh";
    private static final String TAG = "NewsLiveActivity";
    /**
     * Static, so a change flagged from elsewhere in the app is seen on this activity's next
     * onResume; it is cleared after the reload.
     */
    private static boolean PrefUpdated = false;
    /**
     * Buffer size in bytes for copying font assets.
     */
    private static final int BUFFER_LENGTH = 1024;

    private NewsPaperNamesDraggableAdapter adapter = null;
    private QuickAction quickAction = null;
    private View menuEdt = null;

    private DragSortController mController;

    /**
     * Moves the row inside the adapter, saves the adapter's order as the current edition's
     * newspaper order, and has Editions reorder that edition from the saved order, so all three
     * agree. For example, dropping position 3 at 0 removes that newspaper, puts it first and
     * shifts the former 0 to 2 down by one.
     */
    private DragSortListView.DropListener onDrop =
            new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    Newspaper item = adapter.getItem(from);

                    adapter.remove(item);
                    adapter.insert(item, to);

                    // update preferences
                    Preferences.setNewspaperOrderForEdition(
                            getApplicationContext(),
                            Editions.getInstance().getCurrentEdition(getApplicationContext()).getName(),
                            adapter.getOrderedList());
                    Editions.getInstance().reorderNewspapers(
                            Editions.getInstance().getCurrentEdition(getApplicationContext()),
                            Preferences.getNewspaperOrderForEdition(
                                    getApplicationContext(),
                                    Editions.getInstance()
                                            .getCurrentEdition(getApplicationContext())
                                            .getName()));
                }
            };

    /**
     * Removing a row changes only the adapter; the order kept in Preferences and Editions is left
     * as it was.
     */
    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    adapter.remove(adapter.getItem(which));
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hetero_main);

        // clear files cache (if exists, it will get recreated)
        Cache.getInstance().clearFilesCache(getApplicationContext());

        // Fonts must be in the files directory before any NewsFragment builds a page whose
        // @font-face points there.
        loadFonts();

        /* customize the Actionbar to support image in menu button */
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        // Builds the title only when the action bar has no custom view yet or preferences changed.
        setActionBarTitle();

        // initialise editions
        Editions.getInstance().init(getApplicationContext());

        // create quick action views
        loadQuickActions();

        new WhatsNewScreen(this).show();

        // start Google Analytics for this activity
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // re-read the title to get the default language selection
        setActionBarTitle();

        // if the list is empty, preferences update, set the newspapers
        if (isPrefUpdated() || (getListAdapter() == null) || (getListAdapter().isEmpty())) {

            // if the preferences changed, clear the adapters cache
            if (isPrefUpdated()) {
                // Drops cached adapters so loadNewspapers builds a new one that reflects the
                // changed preferences.
                Cache.getInstance().clearNewsPaperNamesAdapters();
            }

            getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            loadNewspapers();

            // The flag is cleared only after setActionBarTitle and the adapter reset have both
            // seen it set.
            setPrefUpdated(false);
        }
    }

    /**
     * Only the Cache's adapters are dropped and the list keeps its own, so onResume reloads only
     * if preferences changed or the list is empty.
     */
    @Override
    public void onStop() {
        super.onStop();

        // clear adapter on stopping the activity
        Cache.getInstance().clearNewsPaperNamesAdapters();

        // stop Google Analytics for this activity
        EasyTracker.getInstance().activityStop(this);
    }

    /**
     * Runs from onResume and after an edition change. Each call re-attaches the listeners, the
     * adapter for the current edition and a new drag controller. lv and mDslv are the same list
     * view.
     */
    private void loadNewspapers() {
        DragSortListView lv = (DragSortListView) getListView();
        lv.setDropListener(onDrop);
        lv.setRemoveListener(onRemove);


        adapter = Cache.getInstance().getNewsPaperNamesAdapter(getApplicationContext());

        setListAdapter(adapter);

        DragSortListView mDslv = (DragSortListView) getListView();
        mDslv.setDividerHeight(0);
        mDslv.setDivider(null);
        mController = buildController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        // dragEnabled is a public field read here, so a change to it takes effect on the next
        // load.
        mDslv.setDragEnabled(dragEnabled);

        // transparent cache color hint
        mDslv.setCacheColorHint(Color.TRANSPARENT);

        /* call back when the item in the list view is clicked */
        mDslv.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // spawn a new activity
                        Intent intent = new Intent(getApplicationContext(), NewsPaperActivity.class);
                        // there is only one child and it has the name of the
                        // newspaper associated with it
                        intent.putExtra(
                                NewsLiveActivity.NEWSPAPER, (String)
                                        ((DragSortItemView) view).getChildAt(0).getTag(R.id.TAG_NAME));
                        // defaults to the first element
                        intent.putExtra(NewsLiveActivity.TOPIC, 0);
                        startActivity(intent);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Finishing and then ending the process means back from this screen quits the app instead
        // of returning to any other activity.
        finish();

        // kill the process
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Clears the shared Cache when this activity is destroyed.
        Cache.getInstance().clear(getApplicationContext());
    }

    public static boolean isPrefUpdated() {
        return PrefUpdated;
    }

    /**
     * The copied flag in Preferences makes this run once per install: every name in font_files is
     * copied from the assets' fonts folder to a private file of the same name.
     */
    private void loadFonts() {
        if (!Preferences.isFontFilesCopied(getApplicationContext())) {
            // copy from assets
            for (String ttf : getResources().getStringArray(R.array.font_files)) {
                copyFile(getApplicationContext(), ttf);
            }
            Preferences.setFontFilesCopied(getApplicationContext(), true);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1 at end of stream. Returns true only when
     * the whole copy finished; a missing asset or other I/O error is logged and returns false.
     */
    private boolean copyFile(Context context, String ttf) {
        boolean status = false;
        try {
            FileOutputStream os = context.openFileOutput(ttf, Context.MODE_PRIVATE);
            InputStream fis = context.getAssets().open("fonts/" + ttf);

            byte[] buffer = new byte[BUFFER_LENGTH];
            int size = fis.read(buffer);
            while (size > 0) {
                os.write(buffer, 0, size);
                size = fis.read(buffer);
            }

            os.close();
            fis.close();

            status = true;
        } catch (FileNotFoundException e) {
            Log.e(TAG, "Error while copying " + ttf, e);
        } catch (IOException e) {
            Log.e(TAG, "Error while copying " + ttf, e);
        }
        return status;
    }

    /**
     * Index 0 must be the edition button, whose action view is an ImageButton, and index 1 a
     * TextView that is blanked with spaces, so the order in main_options_menu matters.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.main_options_menu, menu);

        ((TextView) menu.getItem(1).getActionView()).setText("   ");
        menuEdt = menu.getItem(0).getActionView();
        // menuEdt must be set before loadEditionIcon, which draws on it, and the click relies on
        // quickAction having been built in onCreate.
        loadEditionIcon();

        // associate a click for a specific action
        menuEdt.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        quickAction.show(v);
                    }
                });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        int itemId = item.getItemId();
        // The edition item returns true without further action here because its ImageButton has
        // its own click listener; preferences opens PreferencesActivity.
        if (itemId != R.id.menu_edt) {
            if (itemId == R.id.menu_pref) {
                Intent intent = new Intent(this, PreferencesActivity.class);
                startActivity(intent);
            } else {
                ret = super.onOptionsItemSelected(item);
            }
        }
        return ret;
    }

    public static void setPrefUpdated(boolean pu) {
        PrefUpdated = pu;
    }

    /**
     * Runs the app title through Converter, like other displayed text, and installs it as the
     * custom view; it rebuilds an existing one only when preferences changed.
     */
    private void setActionBarTitle() {
        if (getSupportActionBar().getCustomView() == null || isPrefUpdated()) {
            TextView actionBarTitleTextView = (TextView)
                    LayoutInflater.from(getSupportActionBar().getThemedContext())
                            .inflate(R.layout.action_bar_title, null, false);
            actionBarTitleTextView.setText(
                    Converter.getInstance()
                            .convert(
                                    getApplicationContext(), getResources().getString(R.string.app_title)));
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(actionBarTitleTextView);
        }
    }

    /**
     * Builds the popup once. Each edition gets an action whose id is its position in getEditions,
     * starting at 0, and whose icon is the drawable named by its code. The QuickAction is created
     * inside the loop, so at least one edition must exist before the listener is set;
     * Editions.init in onCreate runs first for this reason.
     */
    private void loadQuickActions() {
        if (quickAction == null) {
            int code = 0;
            for (Edition edition : Editions.getInstance().getEditions()) {
                ActionItem addItem =
                        new ActionItem(
                                code++, getResources().getDrawable(getResources().getIdentifier(edition.getCode(), "drawable", getPackageName())));

                if (quickAction == null) {
                    // Create vertical quick action item and add action item into it
                    quickAction = new QuickAction(this, 1);
                }

                quickAction.addActionItem(addItem);
            }

            // setup the action item click listener
            quickAction.setOnActionItemClickListener(
                    new QuickAction.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(QuickAction source, int pos, int actionId) {
                            // check if the selected edition is already set as current
                            if (actionId != Preferences.getEdition(getApplicationContext())) {
                                Preferences.setEdition(getApplicationContext(), actionId);
                                Cache.getInstance().clearNewsPaperNamesAdapters();
                                loadNewspapers();
                                loadEditionIcon();
                            }
                        }
                    });
        }
    }

    /**
     * The icon is the drawable whose resource name equals the current edition's code;
     * getIdentifier returns 0 when there is none, so every edition code needs a matching drawable.
     */
    private void loadEditionIcon() {
        int id =
                getResources()
                        .getIdentifier(
                                Editions.getInstance()
                                        .getCurrentEdition(getApplicationContext())
                                        .getCode(),
                                "drawable",
                                getPackageName());
        menuEdt.setBackgroundDrawable(getResources().getDrawable(id));
    }

    public int dragStartMode = 0;

    public boolean removeEnabled = false;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;

    private DragSortController buildController(DragSortListView dslv) {
        return new MyDSController(dslv);
    }

    public int removeMode = 1;

    /**
     * Uses each row's text1 view as the drag handle and builds the floating row from the shared
     * adapter.
     */
    private class MyDSController extends DragSortController {

        DragSortListView mDslv;

        public MyDSController(DragSortListView dslv) {
            super(dslv);
            setDragHandleId(android.R.id.text1);
            mDslv = dslv;
        }

        @Override
        public View onCreateFloatView(int position) {
            // The floating view is a new row from the adapter for that position, not the row under
            // the finger.
            return adapter.getView(position, null, mDslv);
        }

        @Override
        public void onDestroyFloatView(View floatView) {
            // do nothing
        }

        /**
         * A drag starts only when the handle is hit and the touch is left of 45dp. At a density of
         * 2.0 that limit is 90 pixels, so a touch at x = 100 returns -1 and no drag begins.
         */
        @Override
        public int startDragPosition(MotionEvent ev) {
            int res = super.dragHandleHitPosition(ev);
            // drag only starts within the leftmost 45dp
            int dragZoneWidth =
                    (int)
                            TypedValue.applyDimension(
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    45,
                                    getResources().getDisplayMetrics());
            int x = (int) ev.getX();
            if (x >= dragZoneWidth) res = -1;
            return res;
        }
    }
}
