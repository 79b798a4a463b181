/*
 * Serves search suggestions for travel items as a read-only content provider. onCreate loads the
 * shared SearchItems index. query routes suggestion URIs through the matcher to a prefix lookup
 * and turns the results into cursor rows. Shortcut refresh returns nothing, and all writes are
 * rejected.
 */
package com.ixrezo.android.travelguide.provider;

import android.app.SearchManager;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.wellatix.android.guide.provider.SearchItems;
import com.wellatix.android.guide.tlc.TravelItem;

import java.util.List;

public class SearchItemsProvider extends
		com.wellatix.android.guide.provider.SearchItemsProvider {

	/**
	 * Read during class initialization to build sURIMatcher, which is declared after it. Assigning
	 * a new value later does not change which URIs match.
	 */
	public static String AUTHORITY = "wellatix.travelitems.expedia";

	protected static final int SEARCH_SUGGEST = 0;
	protected static final int SHORTCUT_REFRESH = 1;

	private static final UriMatcher sURIMatcher = buildUriMatcher();

	/**
	 * Builds up a UriMatcher for search suggestion and shortcut refresh
	 * queries.
	 */
	protected static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// to get suggestions

		matcher.addURI(AUTHORITY, "search_suggest_query", SEARCH_SUGGEST);
		// The trailing * form carries the typed text as a final path segment; the bare form
		// matches an empty query.
		matcher.addURI(AUTHORITY, "search_suggest_query/*", SEARCH_SUGGEST);

		// to get a shortcut refresh
		matcher.addURI(AUTHORITY, "search_suggest_shortcut", SHORTCUT_REFRESH);
		matcher.addURI(AUTHORITY, "search_suggest_shortcut/*", SHORTCUT_REFRESH);
		return matcher;
	}

	@Override
	public boolean onCreate() {

		SearchItems.getInstance().ensureLoaded(getContext().getResources(), getContext().getPackageName(), getContext());

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		// Selection, arguments and sort order are rejected because rows come only from the
		// in-memory matches, in their own order.
		if (!TextUtils.isEmpty(selection)) {
			throw new IllegalArgumentException("selection not allowed for " + uri);
		}
		if (selectionArgs != null && selectionArgs.length != 0) {
			throw new IllegalArgumentException("selectionArgs not allowed for " + uri);
		}
		if (!TextUtils.isEmpty(sortOrder)) {
			throw new IllegalArgumentException("sortOrder not allowed for " + uri);
		}
		// Use the UriMatcher to see what kind of query we have.
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			String query = null;
			// For .../search_suggest_query/Ber there are two path segments, so the query is "ber";
			// the bare path has one segment and passes null.
			if (uri.getPathSegments().size() > 1)
				query = uri.getLastPathSegment().toLowerCase();
			return getSuggestions(query, projection);
		case SHORTCUT_REFRESH:
			String shortcutId = null;
			if (uri.getPathSegments().size() > 1)
				shortcutId = uri.getLastPathSegment();
			return refreshShortcut(shortcutId, projection);
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
	}

	private static final String[] COLUMNS = { "_id", // must include this column
			SearchManager.SUGGEST_COLUMN_TEXT_1, SearchManager.SUGGEST_COLUMN_TEXT_2,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA };

	private Cursor getSuggestions(String query, String[] projection) {
		// null becomes the empty string before the lookup. Rows get _id values 0, 1, 2, … in the
		// order getLeadingMatches returns them, and the projection is ignored.
		query = query == null ? "" : query.toLowerCase();
		final List<TravelItem> aTravelItems = SearchItems.getInstance()
				.getLeadingMatches(query);
		final MatrixCursor cursor = new MatrixCursor(
				COLUMNS);
		long id = 0;
		for (final TravelItem aTravelItem : aTravelItems) {
			cursor.addRow(columnValuesOfTravelItem(id++, aTravelItem));
		}
		return cursor;
	}

	/**
	 * Builds the suggestion row for a travel item.
	 */
	private Object[] columnValuesOfTravelItem(long id, final TravelItem pTravelItem) {
		// The headline fills both the first text line and the intent data, and the category
		// becomes the second text line.
		return new Object[] { id, pTravelItem.getHeadline(), pTravelItem.getCat(),
				pTravelItem.getHeadline()};
	}

	/**
	 * Returns null for every shortcut id, so no cursor is produced.
	 */
	private Cursor refreshShortcut(String shortcutId, String[] projection) {
		// Shortcut refresh is not supported.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		// Each matched URI kind maps to its SearchManager MIME type, and any other URI throws, as
		// it does in query.
		String mimeType = null;
		switch (sURIMatcher.match(uri)) {
		case SEARCH_SUGGEST:
			mimeType = SearchManager.SUGGEST_MIME_TYPE;
			break;
		case SHORTCUT_REFRESH:
			mimeType = SearchManager.SHORTCUT_MIME_TYPE;
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}
		return mimeType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Inserts, deletes and updates always throw.
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
