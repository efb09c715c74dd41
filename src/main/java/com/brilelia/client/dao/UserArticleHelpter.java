/*
 * Keeps a per-user list of article records, each row holding the user id given at construction, an
 * article id and the entry's JSON form. Writes go through the inherited insert and array
 * bulkInsert against DataProvider.USER_ARTICLE_URI. Reads use the inherited query or a
 * CursorLoader, both filtered on that user id. deleteAll removes the user's rows straight from the
 * writable database while holding DataProvider.DBLock.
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

public class UserArticleHelpter extends BaseDataHelper{


    /**
     * Written into every row and used as the filter for query, deleteAll and getCursorLoader.
     */
    private String userID;

    public UserArticleHelpter(Context context,String userID) {
        super(context);
        this.userID=userID;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.USER_ARTICLE_URI;
    }
    /**
     * The user id comes from this helper, not from the entry, so one helper always writes rows for
     * a single user.
     */
    private ContentValues getContentValues(UserFavoriteEntry article){
        ContentValues values = new ContentValues();
        values.put(UserArticleDBEntry.USER_ID, userID);
        values.put(UserArticleDBEntry.ARTICLE_ID, article.getArticle_id());
        values.put(UserArticleDBEntry.USER_JSON, article.toJson());
        return values;
    }
    /**
     * Despite the name, inserts exactly one row through the inherited insert; the List overload is
     * the batched path.
     */
    public void bulkInsert(UserFavoriteEntry article){
        ContentValues values=getContentValues(article);
        insert(values);
    }
    /**
     * Converts each entry and passes the whole array to the inherited bulkInsert in one call; an
     * empty list gives a zero-length array.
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
    public int deleteAll() {

        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete(UserArticleDBEntry.TABLE_NAME,
                    UserArticleDBEntry.USER_ID + "=?", new String[]{userID});
        }
    }
    /**
     * Returns only the first row stored for userID, or null when the user has none; the cursor is
     * closed on both branches before returning.
     */
    public UserFavoriteEntry query()
            throws Exception {
        UserFavoriteEntry  article =null;
        Cursor cursor = query(null,
                UserArticleDBEntry.USER_ID + "=?",
                new String[]{userID},
                null);
        if (cursor.moveToFirst()) {
            article = UserFavoriteEntry.fromCursor(cursor);
            cursor.close();
        } else {
            cursor.close();
        }

        return article;

    }
    /**
     * Loader over this user's rows in ascending _id order.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(), getContentUri(), null,
                UserArticleDBEntry.USER_ID + "=?", new String[]{userID}, "_id ASC");
    }
    public static class UserArticleDBEntry implements BaseColumns {

        public static String TABLE_NAME = "reader_user_article";
        public static String USER_ID = "user_id";
        public static String ARTICLE_ID = "ARTICLE_ID";
        public static final String USER_JSON = "user_json";

        /**
         * USER_JSON holds the full entry; USER_ID and ARTICLE_ID are separate columns so rows can
         * be filtered without parsing JSON.
         */
        public static SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(USER_ID, Column.DataType.TEXT)
                .addColumn(ARTICLE_ID, Column.DataType.TEXT)
                .addColumn(USER_JSON, Column.DataType.TEXT);

    }

}
