/*
 * Keeps a user's favourite articles in a local table, one row per entry holding the user id given
 * at construction, the article id and the entry's JSON form. Inserts and reads go through the
 * inherited methods against DataProvider.USER_COLLECTION_URI. The two deletes open the writable
 * database directly while holding DataProvider.DBLock. query() and getCursorLoader filter on the
 * user id, but delete(String) and query(String) match on the article id alone.
 */
package com.brilelia.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.brilelia.client.model.UserFavoriteEntry;
import com.brilelia.client.sql.Column;
import com.brilelia.client.sql.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class UserFavoriteHelpter extends BaseDataHelper {


    /**
     * USER_ID written into every row and the filter for query(), deleteAll and getCursorLoader.
     */
    private String userID;

    public UserFavoriteHelpter(Context context,String userID) {
        super(context);
        this.userID=userID;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.USER_COLLECTION_URI;
    }
    /**
     * The user id comes from this helper, not from the entry.
     */
    private ContentValues getContentValues(UserFavoriteEntry favorite){
        ContentValues values = new ContentValues();
        values.put(UserCollectionDBEntry.USER_ID, userID);
        values.put(UserCollectionDBEntry.ARTICLE_ID, favorite.getArticle_id());
        values.put(UserCollectionDBEntry.USER_JSON, favorite.toJson());
        return values;
    }
    /**
     * Selects only by ARTICLE_ID, so matching rows are removed for every user id; returns the
     * count deleted.
     */
    public int delete(String article_id) {

        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete(UserCollectionDBEntry.TABLE_NAME,
                    UserCollectionDBEntry.ARTICLE_ID + "=?", new String[]{article_id});
        }
    }
    /**
     * Adds one favourite as a single row through the inherited insert.
     */
    public void bulkInsert(UserFavoriteEntry favorite){
        ContentValues values=getContentValues(favorite);
        insert(values);
    }
    /**
     * Converts each entry and passes the whole array to the inherited bulkInsert in one call; an
     * empty list passes a zero-length array.
     */
    public void bulkInsert(List<UserFavoriteEntry> posts){
        ArrayList<ContentValues> contentValues = new ArrayList<>();

        for(UserFavoriteEntry post :posts){
            ContentValues values=getContentValues(post);
            contentValues.add(values);
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        bulkInsert(contentValues.toArray(valueArray));
    }
    /**
     * Removes only this user's rows and returns how many were deleted.
     */
    public int deleteAll() {

        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete(UserCollectionDBEntry.TABLE_NAME,
                    UserCollectionDBEntry.USER_ID + "=?", new String[]{userID});
        }
    }
    /**
     * Returns the first favourite stored for userID, or null when there is none; the cursor is
     * closed on both branches.
     */
    public UserFavoriteEntry query()
            throws Exception {
        UserFavoriteEntry favorite =null;
        Cursor cursor = query(null,
                UserCollectionDBEntry.USER_ID + "=?",
                new String[]{userID},
                null);
        if (cursor.moveToFirst()) {
            favorite = UserFavoriteEntry.fromCursor(cursor);
            cursor.close();
        } else {
            cursor.close();
        }

        return favorite;

    }
    /**
     * True when at least one row, under any user id, has this article id; the cursor is closed
     * before returning.
     */
    public boolean query(String article_id)
            throws Exception {
        Cursor cursor = query(null,
                UserCollectionDBEntry.ARTICLE_ID + "=?",
                new String[]{article_id},
                null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }
    /**
     * Loader over this user's favourites in ascending _id order.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null,
                UserCollectionDBEntry.USER_ID + "=?", new String[]{userID}, "_id ASC");
    }
    public static class UserCollectionDBEntry implements BaseColumns {

        public static String TABLE_NAME = "reader_user_collection";
        public static String USER_ID = "user_id";
        public static String ARTICLE_ID = "ARTICLE_ID";
        public static final String USER_JSON = "user_json";

        /**
         * ARTICLE_ID is the column both delete(String) and query(String) select on.
         */
        public static SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(USER_ID, Column.DataType.TEXT)
                .addColumn(ARTICLE_ID, Column.DataType.TEXT)
                .addColumn(USER_JSON, Column.DataType.TEXT);

    }


}
