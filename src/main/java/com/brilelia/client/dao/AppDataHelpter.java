/*
 * Stores the app download rows attached to one article. The article ID passed to the constructor
 * is written into the "id" column of every inserted row, and getCursorLoader filters by that same
 * ID. As a result, a list of apps is grouped under the article it came from. query(String) can
 * look up the rows of any article, not only this helper's.
 */
package com.brilelia.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.brilelia.client.model.AppsEntry;
import com.brilelia.client.sql.Column;
import com.brilelia.client.sql.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class AppDataHelpter extends BaseDataHelper {

    private String postID;

    public AppDataHelpter(Context context, String post_id) {
        super(context);
        postID = post_id;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.APP_CONTENT_URI;
    }

    /**
     * ARTICLE_ID comes from postID, not from the entry, so one helper must be used per article.
     */
    private ContentValues getContentValues(AppsEntry appsEntry) {
        ContentValues values = new ContentValues();
        values.put(AppDBEntry.ARTICLE_ID, postID);
        values.put(AppDBEntry.APP_ID, appsEntry.getApp_id());
        values.put(AppDBEntry.APP_NAME, appsEntry.getApp_name());
        values.put(AppDBEntry.APP_PLATFORM, appsEntry.getApp_platform());
        values.put(AppDBEntry.APP_SIZE, appsEntry.getApp_size());
        values.put(AppDBEntry.ICON_URL, appsEntry.getIcon_url());
        values.put(AppDBEntry.APP_URL, appsEntry.getApp_url());
        return values;
    }


    /**
     * Converts each entry and hands a right-sized array to the inherited bulkInsert.
     */
    public void bulkInsert(List<AppsEntry> apps){
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (AppsEntry app : apps) {
            ContentValues values = getContentValues(app);
            contentValues.add(values);
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        this.bulkInsert(contentValues.toArray(valueArray));
    }

    /**
     * Returns null when the article has no rows; otherwise it returns a cursor on the first row,
     * which the caller must close.
     */
    public Cursor query(String articleID ) throws Exception{
        Cursor cursor = query(null, AppDBEntry.ARTICLE_ID + "= ?", new String[]{articleID}, null);
        if (cursor.moveToFirst() == false) {
            cursor.close();
            cursor = null;
        }

        return cursor;
    }


    /**
     * No sort order is given, so the rows come back in whatever order the provider returns them.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(),getContentUri(), null, AppDBEntry.ARTICLE_ID + "=?", new String[]{postID}, null);
    }


    /**
     * Schema; "id" holds the parent article ID, so several rows can share it, one for each app.
     */
    public static class AppDBEntry implements BaseColumns {
        public static String TABLE_NAME = "reader_apps";
        public static String ARTICLE_ID = "id";
        public static String APP_ID = "app_id";
        public static String APP_NAME = "app_name";
        public static String APP_PLATFORM = "app_platform";
        public static String APP_SIZE = "app_size";
        public static String ICON_URL = "icon_url";
        public static String APP_URL = "app_url";
        public static SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(ARTICLE_ID, Column.DataType.TEXT)
                .addColumn(APP_ID, Column.DataType.TEXT)
                .addColumn(APP_NAME, Column.DataType.TEXT)
                .addColumn(APP_PLATFORM, Column.DataType.TEXT)
                .addColumn(APP_SIZE, Column.DataType.TEXT)
                .addColumn(ICON_URL, Column.DataType.TEXT)
                .addColumn(APP_URL, Column.DataType.TEXT);
    }
}
