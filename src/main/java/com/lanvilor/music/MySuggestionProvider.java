/*
 * Serves search suggestions by mixing recently saved queries with live suggestions from the web
 * search API. query caps how many local rows come back. On platforms older than Ice Cream Sandwich
 * it also adds an icon column. It then appends web rows that use the same columns, through
 * MergeCursor. Web rows carry a fixed icon URI, and isFromWeb compares against that same literal
 * to tell them apart from local rows, so the two strings have to stay equal.
 */
package com.lanvilor.music;

import android.app.SearchManager;
import android.content.SearchRecentSuggestionsProvider;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.MergeCursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanvilor.music.sdk.SdkApi_;
import com.lanvilor.sdk.exceptions.ForsharedSdkException;
import com.lanvilor.sdk.models.Sdk4Suggestion;

/**
 * Adds suggestions from the web search service to the recent search suggestions
 * and limits the number of recent entries.
 */
public class MySuggestionProvider extends SearchRecentSuggestionsProvider {

    /**
     * Total rows per query. With an empty query all 5 come from local history; with typed text
     * local history gets 2 and the web request the remaining 3.
     */
    private final static int MAX_ENTRY_COUNT = 5;
    private static final String LOG_TAG = "MySuggestionProvider";

    public MySuggestionProvider() {
        // Registers the authority and DATABASE_MODE_QUERIES with the base class, which uses them
        // to store and read recent queries.
        setupSuggestions("com.lanvilor.music.MySuggestionProvider", DATABASE_MODE_QUERIES);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Expects the typed text as the first selection argument; an empty string means the search
        // box is empty.
        String queryText = selectionArgs[0];

        // Allow a quota of maximum suggestion (Local + Web) entries
        int entryBudget = TextUtils.isEmpty(queryText) ? MAX_ENTRY_COUNT : MAX_ENTRY_COUNT - 3;

        uri = uri.buildUpon()
                .query(null) // drop the original query parameters
                .appendQueryParameter("limit", String.valueOf(entryBudget))
                .build();

        Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // add the icon column
            cursor = new AddingColumnCursor(cursor);
        }

        // cap the number of recent entries
        cursor = new LimitedCursor(cursor, entryBudget);

        // Web suggestions are fetched only for non-empty text. On an SDK failure the error is
        // logged and the local rows are returned alone.
        if (!TextUtils.isEmpty(queryText)) {
            try {
                // The web request asks for the rest of the quota, 5 - 2 = 3 rows.
                Sdk4Suggestion[] suggestions = SdkApi_.getInstance_(getContext()).search()
                        .suggestions(selectionArgs[0], 0, MAX_ENTRY_COUNT - entryBudget);
                Cursor web = convertToCursor(suggestions, cursor);
                cursor = new MergeCursor(new Cursor[]{cursor, web});
            }
            catch (ForsharedSdkException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
            }
        }

        return cursor;
    }

    /**
     * Builds one row per web suggestion using the base cursor's column layout, so MergeCursor can
     * stack the rows under the local ones. Only the query, text and icon columns are filled and
     * the rest stay null. On old platforms the icon index is the column appended by
     * AddingColumnCursor.
     */
    private MatrixCursor convertToCursor(Sdk4Suggestion[] suggestions, Cursor baseCursor) {
        final int COLUMN_QUERY = baseCursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_QUERY);
        final int COLUMN_TEXT = baseCursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_TEXT_1);
        final int COLUMN_ICON = baseCursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_1);

        MatrixCursor cursor = new MatrixCursor(baseCursor.getColumnNames(), suggestions.length);

        int columnsSize = baseCursor.getColumnNames().length;
        for (Sdk4Suggestion suggestion : suggestions) {
            Object[] row = new Object[columnsSize];
            row[COLUMN_TEXT] = suggestion.getSuggestion();
            row[COLUMN_QUERY] = suggestion.getSuggestion();
            row[COLUMN_ICON] = "android.resource://com.lanvilor.music/2130837558";
            cursor.addRow(row);
        }
        return cursor;
    }

    /**
     * Expects the cursor to be positioned on a row. A row counts as a web suggestion only when its
     * icon equals the URI set in convertToCursor.
     */
    public static boolean isFromWeb(Cursor cursor) {
        String iconUri = cursor.getString(cursor.getColumnIndexOrThrow(SearchManager.SUGGEST_COLUMN_ICON_1));
        return "android.resource://com.lanvilor.music/2130837558".equals(iconUri);
    }
    
    /**
     * Reports at most size rows, so the merged result shows no more local entries than the budget;
     * for example, 7 saved queries with a budget of 2 count as 2.
     */
    private static class LimitedCursor extends CursorWrapper {

        private final int size;

		public LimitedCursor(Cursor cursor, int size) {
			super(cursor);
			this.size = size;
		}
		
		@Override
		public int getCount() {
			return Math.min(super.getCount(), size);
		}
		
	}

    /**
     * Appends an icon column so that convertToCursor has an icon index to fill and local rows get
     * a fixed icon. The new index equals the wrapped cursor's column count, which getColumnCount
     * still returns: with 4 columns the icon is index 4.
     */
    private static class AddingColumnCursor extends CursorWrapper {

        private String[] columnNames;

        public AddingColumnCursor(Cursor cursor) {
            super(cursor);

            String[] columnNames = cursor.getColumnNames();
            this.columnNames = new String[columnNames.length + 1];
            System.arraycopy(columnNames, 0, this.columnNames, 0, columnNames.length);

            this.columnNames[columnNames.length] = SearchManager.SUGGEST_COLUMN_ICON_1;
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }

        @Override
        public int getColumnIndex(String columnName) {
            if (SearchManager.SUGGEST_COLUMN_ICON_1.equals(columnName)) {
                return getColumnCount();
            }
            return super.getColumnIndex(columnName);
        }

        @Override
        public int getColumnIndexOrThrow(String columnName) throws IllegalArgumentException {
            if (SearchManager.SUGGEST_COLUMN_ICON_1.equals(columnName)) {
                return getColumnCount();
            }
            return super.getColumnIndexOrThrow(columnName);
        }

        @Override
        public String getString(int columnIndex) {
            // Every row reports the same fixed icon URI for the appended column; any other index
            // goes to the wrapped cursor.
            if (columnIndex == getColumnCount()) {
                return "android.resource://com.lanvilor.music/2130838130";
            }
            return super.getString(columnIndex);
        }
    }


}
