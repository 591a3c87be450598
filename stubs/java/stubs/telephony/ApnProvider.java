/*
 * Stand-in for the phone's APN table, content://telephony/carriers, which the
 * telephony provider of a phone holds and a JVM doesn't. The rows live in an
 * in-memory SQLite table; "carriers/preferapn" is the preferred row, set by
 * updating it with "apn_id". A run registers it under authority "telephony".
 */
package stubs.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ApnProvider extends ContentProvider {

	public static final Uri CARRIERS = Uri.parse("content://telephony/carriers");

	private SQLiteDatabase mDb;
	private long mPreferred = -1;

	@Override
	public boolean onCreate() {
		mDb = SQLiteDatabase.create(null);
		mDb.execSQL("CREATE TABLE carriers (_id INTEGER PRIMARY KEY, name TEXT, apn TEXT,"
				+ " proxy TEXT, port TEXT, type TEXT, numeric TEXT, mcc TEXT, mnc TEXT, current INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String last = uri.getLastPathSegment();
		if ("preferapn".equals(last)) {
			selection = "_id=" + mPreferred;
			selectionArgs = null;
		} else if (!"carriers".equals(last)) {
			selection = "_id=" + ContentUris.parseId(uri);
			selectionArgs = null;
		}
		return mDb.query("carriers", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mDb.insert("carriers", null, values);
		return id < 0 ? null : ContentUris.withAppendedId(CARRIERS, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if ("preferapn".equals(uri.getLastPathSegment())) {
			mPreferred = values.getAsLong("apn_id");
			return 1;
		}
		return mDb.update("carriers", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mDb.delete("carriers", selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
