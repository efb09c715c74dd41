/*
 * Serves the app's SQLite cache tables to the table helpers. One index into TABLES drives three
 * things: a URI constant, the UriMatcher code and the table name. Each provider method maps the
 * URI back to a table through matchTable and runs one SQLite call while holding DBLock. Each write
 * method then notifies that URI. DBHelper creates every table in TABLES on the first open, and on
 * a version change it drops and recreates them all, so the cached rows are lost.
 */
package com.brilelia.client.dao;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.brilelia.client.sql.SQLiteTable;

/**
 * The app's cache tables. Each table has the URI content://AUTHORITY/table_name. Queries watch
 * their URI and every write through the provider notifies it, so CursorLoaders reload.
 */
public class DataProvider extends ContentProvider {

    public static final String AUTHORITY = "com.brilelia.client.provider";

    /**
     * Position matters. Index i is both the matcher code and the index that tableUri(i) reads
     * below, so inserting or reordering an entry shifts every URI constant after it.
     */
    private static final SQLiteTable[] TABLES = {
            AdDataHelpter.ADDBEntry.TABLE,
            AppDataHelpter.AppDBEntry.TABLE,
            ArticleDataHelpter.ArticleDBEntry.TABLE,
            ArticleListDataHelper.ArticleListDBEntry.TABLE,
            ForumListDataHelper.ForumListDBEntry.TABLE,
            UserArticleHelpter.UserArticleDBEntry.TABLE,
            UserCommentHelpter.UserCommentDBEntry.TABLE,
            UserDataHelpter.UserDBEntry.TABLE,
            UserFavoriteHelpter.UserCollectionDBEntry.TABLE};

    /**
     * These must stay below TABLES. Static fields initialise in source order, so placed above it,
     * tableUri would read a null array.
     */
    public static final Uri ADDATA_CONTENT_URI = tableUri(0);
    public static final Uri APP_CONTENT_URI = tableUri(1);
    public static final Uri ARTICLE_CONTENT_URI = tableUri(2);
    public static final Uri LIST_CONTENT_URI = tableUri(3);
    public static final Uri FORUM_LIST_URI = tableUri(4);
    public static final Uri USER_ARTICLE_URI = tableUri(5);
    public static final Uri USER_COMMENT_URI = tableUri(6);
    public static final Uri USER_CONTENT_URI = tableUri(7);
    public static final Uri USER_COLLECTION_URI = tableUri(8);

    /**
     * Held around every database access, by the provider and by the helpers that delete directly.
     */
    public static final Object DBLock = new Object();

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Match codes are array indices. A URI whose path is the name of TABLES[3] matches 3, and
        // matchTable turns 3 back into that table's name.
        for (int i = 0; i < TABLES.length; i++) {
            sUriMatcher.addURI(AUTHORITY, TABLES[i].getTableName(), i);
        }
    }

    /**
     * Static, so that helpers reach the same open database through getDBHelper(). It stays null
     * until the provider's onCreate has run.
     */
    private static DBHelper mDBHelper;

    private static Uri tableUri(int table) {
        return Uri.parse("content://" + AUTHORITY + "/" + TABLES[table].getTableName());
    }

    public static DBHelper getDBHelper() {
        return mDBHelper;
    }

    @Override
    public boolean onCreate() {
        mDBHelper = new DBHelper(getContext());
        return true;
    }

    private String matchTable(Uri uri) {
        int match = sUriMatcher.match(uri);
        // Any path that is not exactly one registered table name ends here, including a table path
        // with a row id appended.
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        return TABLES[match].getTableName();
    }

    private void notifyChange(Uri uri) {
        // With a null observer none is skipped, so every loader watching this URI reloads.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public String getType(Uri uri) {
        return ContentResolver.CURSOR_DIR_BASE_TYPE + "/vnd." + AUTHORITY + "." + matchTable(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        synchronized (DBLock) {
            SQLiteDatabase db = mDBHelper.getReadableDatabase();
            Cursor cursor = db.query(matchTable(uri), projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to the table URI. The notifyChange from any later write to that
            // table then makes the loaders holding this cursor requery.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
            return cursor;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        synchronized (DBLock) {
            // SQLiteDatabase.insert returns -1 when the row is rejected. That id is appended
            // unchanged, and the URI is still notified.
            long id = mDBHelper.getWritableDatabase().insert(matchTable(uri), null, values);
            notifyChange(uri);
            return ContentUris.withAppendedId(uri, id);
        }
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        synchronized (DBLock) {
            String table = matchTable(uri);
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            // The whole batch is one commit. An exception skips setTransactionSuccessful, so
            // endTransaction rolls back every row. A row that db.insert merely rejects returns -1
            // and is left out, while the method still returns values.length.
            db.beginTransaction();
            try {
                for (ContentValues value : values) {
                    db.insert(table, null, value);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            notifyChange(uri);
            return values.length;
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        synchronized (DBLock) {
            int count = mDBHelper.getWritableDatabase().update(matchTable(uri), values, selection, selectionArgs);
            notifyChange(uri);
            return count;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        synchronized (DBLock) {
            int count = mDBHelper.getWritableDatabase().delete(matchTable(uri), selection, selectionArgs);
            // The URI is notified even when count is 0.
            notifyChange(uri);
            return count;
        }
    }

    public static class DBHelper extends SQLiteOpenHelper {

        private static final String DB_NAME = "reader.db";
        /**
         * Raising this makes onUpgrade drop every table in TABLES and rebuild it empty.
         */
        private static final int DB_VERSION = 1;

        public DBHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            for (SQLiteTable table : TABLES) {
                table.create(db);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            for (SQLiteTable table : TABLES) {
                db.execSQL("DROP TABLE IF EXISTS " + table.getTableName());
            }
            onCreate(db);
        }
    }
}
