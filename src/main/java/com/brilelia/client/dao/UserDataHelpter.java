/*
 * Caches a user profile in a local table, keyed by an access token given at construction. A
 * UserEntry is split into token, id, nickname, avatar URL, email and bio columns, plus its full
 * JSON. query, update, deleteAll and getCursorLoader all select rows where USER_TOKEN equals that
 * token, while deleteAllData clears the table for every token. Single-row reads and writes use the
 * inherited methods against DataProvider.USER_CONTENT_URI; both deletes open the writable database
 * directly while holding DataProvider.DBLock.
 */
package com.brilelia.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.brilelia.client.model.UserEntry;
import com.brilelia.client.sql.Column;
import com.brilelia.client.sql.SQLiteTable;

public class UserDataHelpter extends BaseDataHelper {

    /**
     * Key for every lookup, update and scoped delete in this helper.
     */
    private String mToken;

    public UserDataHelpter(Context context,String token) {
        super(context);
        mToken=token;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.USER_CONTENT_URI;
    }
    /**
     * The token column comes from the entry itself, so a row added here is found by this helper
     * only when user.getToken() equals mToken.
     */
    private ContentValues getContentValues(UserEntry user){
        ContentValues values = new ContentValues();
        values.put(UserDBEntry.USER_TOKEN, user.getToken());
        values.put(UserDBEntry.USER_ID, user.getUser_id());
        values.put(UserDBEntry.USER_NICKNAME, user.getNickName());
        values.put(UserDBEntry.AVATAR_URL, user.getAvatar_url());
        values.put(UserDBEntry.USER_EMAIL, user.getEmail());
        values.put(UserDBEntry.USER_BIO, user.getBio());
        values.put(UserDBEntry.USER_JSON, user.toJson());
        return values;
    }
    /**
     * Adds one user row through the inherited insert.
     */
    public void bulkInsert(UserEntry user){
        ContentValues values=getContentValues(user);
        insert(values);
    }
    /**
     * Deletes only rows stored under mToken and returns how many were removed.
     */
    public int deleteAll() {

        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete(UserDBEntry.TABLE_NAME,
                    UserDBEntry.USER_TOKEN + "=?", new String[]{mToken});
        }
    }
    /**
     * Null selection and arguments remove every cached user whatever their token; returns the
     * count removed.
     */
    public int deleteAllData() {

        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete(UserDBEntry.TABLE_NAME,
                    null,null);
        }
    }
    /**
     * Overwrites every column of the rows holding mToken, USER_TOKEN included, so an entry
     * carrying a different token moves those rows to it and later lookups by mToken no longer find
     * them.
     */
    public void update(UserEntry entry) {
        ContentValues values = getContentValues(entry);
        update(values, UserDBEntry.USER_TOKEN + "=?", new String[]{mToken});
    }
    /**
     * Returns the first row for mToken, or null when nothing is cached; the cursor is closed on
     * both branches.
     */
    public UserEntry query(){
        UserEntry  userEntry =null;
        Cursor cursor = query(null,
                UserDBEntry.USER_TOKEN + "=?",
                new String[]{mToken},
                null);
        if (cursor.moveToFirst()) {
            userEntry = UserEntry.fromCursor(cursor);
            cursor.close();
        } else {
            cursor.close();
        }

        return userEntry;

    }
    /**
     * Loader over the rows for mToken in ascending _id order.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null,
                UserDBEntry.USER_TOKEN + "=?", new String[]{mToken}, "_id ASC");
    }
    public static class UserDBEntry implements BaseColumns {

        public static String TABLE_NAME = "reader_user";
        public static String USER_TOKEN = "user_token";
        public static String USER_ID = "user_id";
        public static String USER_NICKNAME = "user_nickname";
        public static String USER_EMAIL = "user_email";
        public static String USER_BIO = "user_bio";
        public static String AVATAR_URL = "avatar_url";
        public static final String USER_JSON = "user_json";

        /**
         * The profile fields are stored both as their own columns and inside USER_JSON.
         */
        public static SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(USER_TOKEN, Column.DataType.TEXT)
                .addColumn(USER_ID, Column.DataType.TEXT)
                .addColumn(USER_NICKNAME, Column.DataType.TEXT)
                .addColumn(USER_EMAIL, Column.DataType.TEXT)
                .addColumn(USER_BIO, Column.DataType.TEXT)
                .addColumn(AVATAR_URL, Column.DataType.TEXT)
                .addColumn(USER_JSON, Column.DataType.TEXT);

    }
}
