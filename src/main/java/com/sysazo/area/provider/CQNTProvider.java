/*
 * Serves one SQLite table, "cqnts", through a ContentProvider whose database comes from
 * CQNTDatabaseHelper. onCreate sets the static authority from the package name and the simple
 * class name, then builds the URI matcher from it. The matcher recognises the collection URI and a
 * one-segment item URI. Query, update and delete turn these into a CQNTSelectionBuilder, which
 * adds an _id condition for item URIs. Insert accepts only the collection URI. A delete on the
 * bare authority URI removes the whole database file.
 */
package com.sysazo.area.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.sysazo.area.util.CQNTSelectionBuilder;

public class CQNTProvider extends ContentProvider {

	/** オーソリティ（パッケージ名.クラス名）. */
	public static String sAuthority = null;

	/**
	 * deleteDatabase replaces this instance, so each call fetches its database from the current
	 * helper.
	 */
	private CQNTDatabaseHelper mOpenHelper;

	/**
	 * Static and built in onCreate. buildUriMatcher reads sAuthority, so the authority has to be
	 * assigned first.
	 */
	private static UriMatcher sUriMatcher;

	/**
	 * Uriとコードの結びつけ
	 *
	 */
	private static UriMatcher buildUriMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = sAuthority;

		matcher.addURI(authority, "cqnts", ROUTE_CQNT);
		matcher.addURI(authority, "cqnts" + "/*", ROUTE_CQNT_ID);

		return matcher;
	}

	/**
	 * SELECT文の条件句定義
	 *
	 */
	private CQNTSelectionBuilder buildSimpleSelection(final Uri uri) {
		final CQNTSelectionBuilder builder = new CQNTSelectionBuilder();
		// Update and delete use this variant, which runs the matcher itself; query passes in a
		// code it has already matched.
		final int match = sUriMatcher.match(uri);
		switch (match) {

			case ROUTE_CQNT_ID: {
				final String itemId = CQNTContract.Cqnts.getItemId(uri);
				// The item id is bound as a selection argument rather than placed inside the SQL
				// text.
				return builder.table("cqnts").where("_id" + "=?", itemId);
			}

			case ROUTE_CQNT: {
				return builder.table("cqnts");
			}

			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
	}

	/**
	 * SELECT文の条件句定義
	 *
	 */
	private CQNTSelectionBuilder buildExpandedSelection(final Uri uri, final int match) {
		final CQNTSelectionBuilder builder = new CQNTSelectionBuilder();
		switch (match) {

			case ROUTE_CQNT_ID: {
				final String itemId = CQNTContract.Cqnts.getItemId(uri);
				return builder.table("cqnts").where("_id" + "=?", itemId);
			}

			case ROUTE_CQNT: {
				return builder.table("cqnts");
			}

			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
	}

	private static final int ROUTE_CQNT = 100;

	private static final int ROUTE_CQNT_ID = 101;

	@Override
	public boolean onCreate() {
		// With a package "p", the authority becomes "p.CQNTProvider".
		sAuthority = getContext().getPackageName() + "." + getClass().getSimpleName();
		sUriMatcher = buildUriMatcher();
		mOpenHelper = new CQNTDatabaseHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
		final int match = sUriMatcher.match(uri);
		final CQNTSelectionBuilder builder = buildExpandedSelection(uri, match);

		// The caller's selection and arguments are added to the builder after any _id condition
		// from the route.
		final Cursor c = builder.where(selection, selectionArgs).query(db, projection, sortOrder);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final int match = sUriMatcher.match(uri);
		switch (match) {

			case ROUTE_CQNT: {
			// The returned URI names the new row by the id that insert returns.
			long rowId = db.insert("cqnts", null, values);
			getContext().getContentResolver().notifyChange(uri, null);

			// SQLiteDatabase.insert returns -1 on failure, and that value is then used as the item
			// id in the returned URI.
			return CQNTContract.Cqnts.buildItemUri(String.valueOf(rowId));
			}

			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		final CQNTSelectionBuilder builder = buildSimpleSelection(uri);
		int retVal = builder.where(selection, selectionArgs).update(db, values);

		// Observers of the URI are notified without requesting a network sync.
		getContext().getContentResolver().notifyChange(uri, null, false);
		return retVal;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uri.equals(Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + sAuthority))) {
			deleteDatabase();
			getContext().getContentResolver().notifyChange(uri, null, false);
			return 1;
		} else {
			final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
			final CQNTSelectionBuilder builder = buildSimpleSelection(uri);
			int retVal = builder.where(selection, selectionArgs).delete(db);
			getContext().getContentResolver().notifyChange(uri, null, false);
			return retVal;
		}
	}

	private void deleteDatabase() {
		// The helper is closed before the file is deleted, and a fresh helper is created so later
		// calls can open a new database.
		mOpenHelper.close();
		CQNTDatabaseHelper.deleteDatabase(getContext());
		mOpenHelper = new CQNTDatabaseHelper(getContext());
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) {
		// Every call throws, whatever the URI matches.
		sUriMatcher.match(uri);
		throw new UnsupportedOperationException("Unknown uri: " + uri);
	}
}
