/*
 * Stores forum list entries in a local table, grouped by a category string fixed when the helper
 * is built. Each entry becomes one row holding its id, this helper's category, its publish time
 * and its JSON form. Lookups run the inherited query against DataProvider.FORUM_LIST_URI and
 * rebuild entries with ForumListEntry.fromCursor. queryUpPage and queryNextPage walk one
 * category's rows sorted by publish time to find the neighbour of a given time. getCursorLoader
 * shows a category newest first, and deleteAll clears it straight through the writable database
 * while holding DataProvider.DBLock.
 */
package com.brilelia.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.brilelia.client.model.ForumListEntry;
import com.brilelia.client.sql.Column;
import com.brilelia.client.sql.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class ForumListDataHelper extends BaseDataHelper {

    /**
     * Scopes query(String), bulkInsert, deleteAll and getCursorLoader; the methods that take their
     * own category argument ignore it.
     */
    private String mCategory;

    public ForumListDataHelper(Context context, String category) {
        super(context);
        mCategory = category;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.FORUM_LIST_URI;
    }

    /**
     * CATEGORY comes from mCategory rather than from the entry, so rows land in whatever category
     * this helper was built with.
     */
    private ContentValues getContentValues(ForumListEntry article) {
        ContentValues values = new ContentValues();
        values.put(ForumListDBEntry.FORUM_ID, article.getForum_id());
        values.put(ForumListDBEntry.CATEGORY, mCategory);
        values.put(ForumListDBEntry.PUBLISHED, article.getPublished());
        values.put(ForumListDBEntry.JSON, article.toJson());
        return values;
    }

    /**
     * Returns the entry with this id in mCategory, or null when none matches; if several rows
     * match, only the first one the cursor yields is used.
     */
    public ForumListEntry query(String id) {
        ForumListEntry forumEntry = null;
        Cursor cursor = query(null,
                ForumListDBEntry.CATEGORY + "=? AND "+ForumListDBEntry.FORUM_ID+"= ?",
                new String[]{mCategory,id},
                null);
        if (cursor.moveToFirst()) {
            forumEntry = ForumListEntry.fromCursor(cursor);
        }
        cursor.close();
        return forumEntry;
    }

    /**
     * Same lookup as query(String), but against the given category, so one helper can read rows of
     * other categories.
     */
    public ForumListEntry query(String id,String category) {
        ForumListEntry forumEntry = null;
        Cursor cursor = query(null,
                ForumListDBEntry.CATEGORY + "=? AND "+ForumListDBEntry.FORUM_ID+"= ?",
                new String[]{category,id},
                null);
        if (cursor.moveToFirst()) {
            forumEntry = ForumListEntry.fromCursor(cursor);
        }
        cursor.close();
        return forumEntry;
    }

    // Walks entries in ascending publish order and returns the first one published after id;
    // null when id is the newest entry.
    public ForumListEntry queryUpPage(long id,String category) {
        ForumListEntry forumEntry = null;
        Cursor cursor = query(null, ForumListDBEntry.CATEGORY + "=?",
                new String[]{category}, ForumListDBEntry.PUBLISHED + " ASC");
        // An empty category has no first row, so the method returns null. With published times
        // 100, 200, 300 and id 200, the loop skips 100 and 200 and returns the 300 entry; with id
        // 300 it hits the last row and returns null.
        if (cursor.moveToFirst()) {
            forumEntry = ForumListEntry.fromCursor(cursor);
            long published = forumEntry.getPublished();
            while (published <= id) {
                // Reaching the last row means no entry is newer than id, so nothing is above it.
                if (cursor.isLast()) {
                    forumEntry=null;
                    break;
                }
                cursor.moveToNext();
                forumEntry = ForumListEntry.fromCursor(cursor);
                published = forumEntry.getPublished();
            }
        }
        cursor.close();
        return forumEntry;
    }

    // Walks entries in descending publish order and returns the first one published before id;
    // null when no entry is older than id.
    public ForumListEntry queryNextPage(long id,String category) {
        ForumListEntry forumEntry = null;
        Cursor cursor = query(null, ForumListDBEntry.CATEGORY + "=?",
                new String[]{category}, ForumListDBEntry.PUBLISHED + " DESC");
        if (cursor.moveToFirst()) {
            forumEntry = ForumListEntry.fromCursor(cursor);
            long published = forumEntry.getPublished();
            // Mirror of queryUpPage: with published times 300, 200, 100 and id 200, it skips 300
            // and 200 and returns the 100 entry; with id 100 it returns null.
            while (published >= id) {
                if (cursor.isLast()) {
                    forumEntry = null;
                    break;
                }
                cursor.moveToNext();
                forumEntry = ForumListEntry.fromCursor(cursor);
                published = forumEntry.getPublished();
            }
        }
        cursor.close();
        return forumEntry;
    }

    /**
     * Every entry goes through getContentValues, so all are tagged with mCategory, and the whole
     * batch goes to the inherited array bulkInsert in one call; an empty list passes a zero-length
     * array.
     */
    public void bulkInsert(List<ForumListEntry> posts) {
        ArrayList<ContentValues> contentValues = new ArrayList<>();
        for (ForumListEntry post : posts) {
            ContentValues values = getContentValues(post);
            contentValues.add(values);
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        bulkInsert(contentValues.toArray(valueArray));
    }

    public int deleteAll() {

        // Takes DataProvider.DBLock before opening the writable database, so the delete is
        // serialised with other code holding that lock; returns how many rows of mCategory were
        // removed.
        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete(ForumListDBEntry.TABLE_NAME,
                    ForumListDBEntry.CATEGORY + "=?", new String[]{mCategory});
        }
    }

    /**
     * Loader over mCategory's rows, newest first by PUBLISHED, the reverse of the order
     * queryUpPage walks.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null,
                ForumListDBEntry.CATEGORY + "=?", new String[]{mCategory}, ForumListDBEntry.PUBLISHED + " DESC");
    }

    public static class ForumListDBEntry implements BaseColumns {

        public static String TABLE_NAME = "reader_forumlist";
        public static String FORUM_ID = "id";
        public static String CATEGORY = "category";
        public static String PUBLISHED = "published";
        public static String JSON = "json";


        /**
         * PUBLISHED is an INTEGER column so the ASC and DESC sorts used by the page queries
         * compare times numerically.
         */
        public static SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(FORUM_ID, Column.DataType.TEXT)
                .addColumn(CATEGORY, Column.DataType.TEXT)
                .addColumn(PUBLISHED, Column.DataType.INTEGER)
                .addColumn(JSON, Column.DataType.TEXT);
    }
}
