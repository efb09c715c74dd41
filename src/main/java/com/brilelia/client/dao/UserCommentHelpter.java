/*
 * Keeps each user's comment records in a local table, one row per entry with the user id given at
 * construction, the entry's article id and its JSON form. Inserts, updates and reads go through
 * the inherited methods against DataProvider.USER_COMMENT_URI and filter on that user id. update
 * matches a row by both user id and article id, so it relies on an earlier insert having created
 * that row. Both delete methods open the writable database directly while holding
 * DataProvider.DBLock, one for this user and one for the whole table.
 */
package com.brilelia.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.brilelia.client.model.UserCommentEntry;
import com.brilelia.client.sql.Column;
import com.brilelia.client.sql.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class UserCommentHelpter extends BaseDataHelper {


    /**
     * Filter for query, update, deleteAll and getCursorLoader, and the USER_ID written into every
     * row.
     */
    private String userID;

    public UserCommentHelpter(Context context,String userID) {
        super(context);
        this.userID=userID;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.USER_COMMENT_URI;
    }
    /**
     * The user id comes from this helper rather than from the comment, so the same entry saved by
     * two helpers lands under two users.
     */
    private ContentValues getContentValues(UserCommentEntry comment){
        ContentValues values = new ContentValues();
        values.put(UserCommentDBEntry.USER_ID, userID);
        values.put(UserCommentDBEntry.ARTICLE_ID, comment.getArticle_id());
        values.put(UserCommentDBEntry.USER_JSON, comment.toJson());
        return values;
    }
    /**
     * Adds one row through the inherited insert; the List overload batches instead.
     */
    public void bulkInsert(UserCommentEntry comment){
        ContentValues values=getContentValues(comment);
        insert(values);
    }
    /**
     * Builds all rows first and hands them to the inherited array bulkInsert in one call; an empty
     * list passes a zero-length array.
     */
    public void bulkInsert(List<UserCommentEntry> posts){
        ArrayList<ContentValues> contentValues = new ArrayList<>();

        for(UserCommentEntry post :posts){
            ContentValues values=getContentValues(post);
            contentValues.add(values);
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        bulkInsert(contentValues.toArray(valueArray));
    }
    /**
     * Removes only this user's rows and returns the count deleted.
     */
    public int deleteAll() {

        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete(UserCommentDBEntry.TABLE_NAME,
                    UserCommentDBEntry.USER_ID + "=?", new String[]{userID});
        }
    }
    /**
     * Null selection and arguments delete every row in the table, for all users; returns the count
     * removed.
     */
    public int deleteAllData() {

        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete(UserCommentDBEntry.TABLE_NAME,
                    null,null);
        }
    }
    /**
     * Rewrites every column of the rows matching userID and the entry's article id; this method
     * itself inserts nothing, so a comment not stored yet needs bulkInsert first.
     */
    public void update(UserCommentEntry entry) {
        ContentValues values = getContentValues(entry);
        update(values, UserCommentDBEntry.USER_ID + "=? AND " + UserCommentDBEntry.ARTICLE_ID + "=?",
                new String[]{userID, entry.getArticle_id()});
    }
    /**
     * Returns the first row for userID, or null when the user has none; the cursor is closed on
     * either branch.
     */
    public UserCommentEntry query()
            throws Exception {
        UserCommentEntry  comment =null;
        Cursor cursor = query(null,
                UserCommentDBEntry.USER_ID + "=?",
                new String[]{userID},
                null);
        if (cursor.moveToFirst()) {
            comment = UserCommentEntry.fromCursor(cursor);
            cursor.close();
        } else {
            cursor.close();
        }

        return comment;

    }
    /**
     * Loader over this user's rows in ascending _id order.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null,
                UserCommentDBEntry.USER_ID + "=?", new String[]{userID}, "_id ASC");
    }
    public static class UserCommentDBEntry implements BaseColumns {

        public static String TABLE_NAME = "reader_user_comment";
        public static String USER_ID = "user_id";
        public static String ARTICLE_ID = "ARTICLE_ID";
        public static final String USER_JSON = "user_json";

        /**
         * USER_ID and ARTICLE_ID together are the key that update matches on.
         */
        public static SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(USER_ID, Column.DataType.TEXT)
                .addColumn(ARTICLE_ID, Column.DataType.TEXT)
                .addColumn(USER_JSON, Column.DataType.TEXT);

    }

}
