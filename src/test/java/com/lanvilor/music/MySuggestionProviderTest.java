/*
 * Checks the search path. A search intent filters the playlist browser down to Road, whose track
 * is titled Second. The suggestion provider then returns the saved recent query plus a web row
 * built from a cloud file name. SuggestionsController loads the same cloud name for the prefix
 * "Sec".
 */
package com.lanvilor.music;

import static org.junit.Assert.assertEquals;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import com.lanvilor.music.activities.PlaylistBrowserActivity;
import com.lanvilor.music.sdk.RunningSdkApi;
import com.lanvilor.music.sdk.SdkApi_;
import com.lanvilor.sdk.wrapper.SuggestionsController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MySuggestionProviderTest extends LibraryTestBase {

    @Test
    public void aSearchFiltersThePlaylistsAndComesBackAsASuggestionBesideTheServers() throws Exception {
        // Home is an extra folder under Music that the search must leave out of the list.
        folder(music, "Home");
        syncedRoad();
        // A cloud file outside Music whose name contains the query; it appears only as a web
        // suggestion, never as a playlist row.
        upload(root, "Second Wind.mp3", new byte[] {1});
        PlaylistBrowserActivity activity = Robolectric.buildActivity(PlaylistBrowserActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Second")).setup().get();
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Home does not match, so the filtered list settles at exactly one row.
        await(() -> list.getCount() == 1);
        assertEquals("Road", ((Cursor) list.getItemAtPosition(0)).getString(1));

        // As the search box asks, with the selection of res/xml/searchable.xml, off the main thread.
        Uri uri = Uri.parse("content://com.lanvilor.music.MySuggestionProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        List<String> rows = new ArrayList<>();
        // The left test stops further provider queries once an earlier attempt has filled both
        // rows.
        await(() -> rows.size() > 1 || suggestions(uri, rows));
        assertEquals(Arrays.asList("Second", "web: Second Wind"), rows);

        List<List<String>> loaded = new ArrayList<>();
        // The controller works through the activity's loader manager, so results arrive through
        // the main looper that await idles; loaded::add keeps each delivered list.
        new SuggestionsController(activity, SdkApi_.getInstance_(app), loaded::add)
                .loadSuggestions(activity.getSupportLoaderManager(), "Sec", 0, 5);
        await(() -> !loaded.isEmpty());
        assertEquals(Arrays.asList("Second Wind"), loaded.get(0));
    }

    /** Reads the suggestions for "Sec" into rows; false while the recent query is not saved yet. */
    private boolean suggestions(Uri uri, List<String> rows) {
        try {
            return RunningSdkApi.inBackground(() -> {
                // Cleared on every attempt so a partial earlier read cannot leave stale or
                // duplicate rows.
                rows.clear();
                Cursor c = app.getContentResolver().query(uri, null, " ?", new String[] {"Sec"}, null);
                while (c.moveToNext()) {
                    String text = c.getString(c.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY));
                    // isFromWeb separates cloud-name rows from recent-query rows, and the prefix
                    // lets one assertion check both the text and where it came from.
                    rows.add(MySuggestionProvider.isFromWeb(c) ? "web: " + text : text);
                }
                return rows.size() > 1;
            });
        } catch (Exception e) {
            // Any failure of the background call or the query ends the test here, inside await.
            throw new RuntimeException(e);
        }
    }
}
