/*
 * Loads the edition list from the raw config resource once and reconciles each edition's newspaper
 * order with the order saved in preferences. For each edition, init merges the saved order with
 * the configured newspaper names, saves the result back and reorders the edition's newspapers to
 * match through reorderNewspapers. getCurrentEdition runs init on first use and picks the edition
 * by the index stored in preferences; if parsing fails the list stays null and the next call tries
 * init again.
 */
package com.galtaro.android.newslive.common.utility;

import android.content.Context;
import android.util.Log;

import com.galtaro.android.newslive.common.R;
import com.galtaro.android.newslive.common.beans.Edition;
import com.galtaro.android.newslive.common.beans.Newspaper;
import com.galtaro.android.newslive.common.parsers.ConfigParser;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.SAXException;

/**
 * Singleton implementation for reading editions configuration
 */
public class Editions {

    private static final String TAG = "EditionsSingleton";

    private static Editions instance = new Editions();
    /**
     * Null until init parses the config; editions are kept in config order, and that position is
     * the edition number stored in preferences.
     */
    private List<Edition> editions = null;

    public void init(Context ctx) {
        if (editions == null) {
            try {
                ConfigParser configParser = new ConfigParser();
                editions = configParser.parse(ctx.getResources().openRawResource(R.raw.config));

                for (Edition edition : editions) {
                    Set<String> pref = Preferences.getNewspaperOrderForEdition(ctx, edition.getName());
                    if(null==pref){
                        pref = new LinkedHashSet<String>();
                    }
                    // addAll appends configured names missing from the saved order, and retainAll
                    // drops saved names no longer configured. Example, for an insertion-ordered
                    // set: saved [B, A, X] with configured {A, B, C} becomes [B, A, X, C], then
                    // [B, A, C].
                    pref.addAll(edition.getNewspapers().keySet());
                    pref.retainAll(edition.getNewspapers().keySet());
                    Preferences.setNewspaperOrderForEdition(ctx,edition.getName(),pref);
                    reorderNewspapers(edition,pref);
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not load configuration", e);
            } catch (SAXException e) {
                Log.e(TAG, "Could not load configuration", e);
            }
        }
    }
    public void reorderNewspapers(Edition edition, Set<String> pref){
        // With one newspaper or none, the configured map is left unchanged.
        if(edition.getNewspapers().size()>1){
            Map<String,Newspaper>orderedEditions = new LinkedHashMap<String, Newspaper>();
            // The new map follows the set's iteration order; called from init, every name is a
            // configured key after retainAll, so each entry maps to a real newspaper.
            for(String newspaper:pref){
                orderedEditions.put(newspaper, edition.getNewspapers().get(newspaper));
            }
            edition.setNewspapers(orderedEditions);
        }
    }

    public static Editions getInstance() {
        return instance;
    }

    public Edition getCurrentEdition(Context ctx) {
        if (editions == null) {
            init(ctx);
        }
        // The edition number from preferences is used directly as an index into the config-ordered
        // list.
        return editions.get(Preferences.getEdition(ctx));
    }

    public List<Edition> getEditions() {
        return this.editions;
    }

}
