/*
 * Stores and reads ad banner rows for a single category through the app's content provider and its
 * shared SQLite database. The constructor fixes the category. getContentValues stamps that
 * category on every inserted row, and deleteAll and getCursorLoader filter by it. A list of
 * entries is turned into one batch for the inherited bulkInsert on ADDATA_CONTENT_URI. deleteAll
 * skips the provider and deletes straight from the database while holding DataProvider.DBLock.
 */
package com.brilelia.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.brilelia.client.model.AdDataEntry;
import com.brilelia.client.sql.Column;
import com.brilelia.client.sql.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class AdDataHelpter extends BaseDataHelper {

    private String mCategory;

    public AdDataHelpter(Context context, String category) {
        super(context);
        mCategory = category;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.ADDATA_CONTENT_URI;
    }

    /**
     * Takes the category from this helper rather than from the entry, so every ad inserted through
     * one helper lands under that helper's category.
     */
    private ContentValues getContentValues(AdDataEntry article) {
        ContentValues values = new ContentValues();
        values.put(ADDBEntry.ARTICLE_ID, article.getArticleID());
        values.put(ADDBEntry.CATEGORY, mCategory);
        values.put(ADDBEntry.BANNER_URL, article.getBanner_url());
        values.put(ADDBEntry.TITLE, article.getTitle());
        return values;
    }


    /**
     * Builds one ContentValues per entry and copies them into an array sized to the list before
     * passing it to the inherited bulkInsert; an empty list gives a zero-length array.
     */
    public void bulkInsert(List<AdDataEntry> adDatas){
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (AdDataEntry adData : adDatas) {
            ContentValues values = getContentValues(adData);
            contentValues.add(values);
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        this.bulkInsert(contentValues.toArray(valueArray));
    }

    /**
     * Holds DBLock so this delete cannot overlap other writers that use the same lock. It removes
     * only this category's rows and returns the number deleted.
     */
    public int deleteAll() {
        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete(ADDBEntry.TABLE_NAME, ADDBEntry.CATEGORY + "=?", new String[]{mCategory});
        }
    }

    /**
     * Filters by the argument, not by mCategory. It returns null when nothing matches; otherwise
     * it returns a cursor already on its first row, which the caller must close.
     */
    public Cursor query(String  category) {
        Cursor cursor = query(null, ADDBEntry.CATEGORY + "=?", new String[]{category}, null);
        if (cursor.moveToFirst() == false) {
            cursor.close();
            cursor = null;
        }

        return cursor;
    }

    /**
     * The loader is bound to mCategory and ordered by _ID ascending.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(),getContentUri(), null, ADDBEntry.CATEGORY + "=?", new String[]{mCategory}, ADDBEntry._ID + " ASC");
    }


    /**
     * Column names and table schema. ARTICLE_ID maps to the column "id", which is separate from
     * the BaseColumns _ID row key.
     */
    public static class ADDBEntry implements BaseColumns {
        public static String TABLE_NAME = "ad_data";
        public static String CATEGORY = "category";
        public static String ARTICLE_ID = "id";
        public static String BANNER_URL = "banner_url";
        public static String ICON_URL = "icon_url";
        public static String TITLE = "title";
        public static SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(ARTICLE_ID, Column.DataType.TEXT)           //文章ID
                .addColumn(CATEGORY, Column.DataType.TEXT)             //广告类别，用于过滤出数据
                .addColumn(BANNER_URL, Column.DataType.TEXT)           //广告banner的URL
                .addColumn(ICON_URL, Column.DataType.TEXT)             //应用图标的URL
                .addColumn(TITLE, Column.DataType.TEXT);               //广告的标题
    }
}
