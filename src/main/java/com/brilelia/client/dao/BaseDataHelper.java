/*
 * Provides the shared base for the table helpers. A subclass supplies one table URI through
 * getContentUri(), and every insert, bulk insert, query and update here goes to that URI through
 * the ContentResolver, using the Context given at construction.
 */
package com.brilelia.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Reads and writes one DataProvider table through the ContentResolver, so the provider notifies
 * the loaders watching getContentUri().
 */
public abstract class BaseDataHelper {

    /**
     * Kept for the object's whole life, because each operation fetches the ContentResolver from it
     * again.
     */
    private Context mContext;

    public BaseDataHelper(Context context) {
        mContext = context;
    }

    /**
     * Called on every operation, so it must return the same registered table URI each time.
     * DataProvider throws IllegalArgumentException for a URI it cannot match.
     */
    protected abstract Uri getContentUri();

    public Context getContext() {
        return mContext;
    }

    protected Uri insert(ContentValues values) {
        return mContext.getContentResolver().insert(getContentUri(), values);
    }

    /**
     * Returns whatever count the provider reports. DataProvider reports values.length, even for
     * rows it skipped.
     */
    protected int bulkInsert(ContentValues[] values) {
        return mContext.getContentResolver().bulkInsert(getContentUri(), values);
    }

    protected Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return mContext.getContentResolver().query(getContentUri(), projection, selection, selectionArgs, sortOrder);
    }

    protected int update(ContentValues values, String where, String[] whereArgs) {
        return mContext.getContentResolver().update(getContentUri(), values, where, whereArgs);
    }
}
