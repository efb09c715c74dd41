/*
 * Caches full article bodies, each row holding the HTML content, the modified value and a linked
 * app ID, keyed by article ID and category. The two-argument constructor sets the category used by
 * deleteAll and getCursorLoader. The context-only constructor suits the methods that either take
 * the category as an argument or ignore it: query, deleteAllData and the single-row insert. Rows
 * go in one at a time through the inherited insert on ARTICLE_CONTENT_URI.
 */
package com.brilelia.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.brilelia.client.model.ArticleEntry;
import com.brilelia.client.sql.Column;
import com.brilelia.client.sql.SQLiteTable;

public class ArticleDataHelpter extends BaseDataHelper {

    private String mCategory;

    public ArticleDataHelpter(Context context, String category) {
        super(context);
        mCategory = category;
    }

    public ArticleDataHelpter(Context context) {
        super(context);
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.ARTICLE_CONTENT_URI;
    }

    /**
     * The category is read from the entry itself, unlike the list helpers, which stamp their own
     * mCategory.
     */
    private ContentValues getContentValues(ArticleEntry article) {
        ContentValues values = new ContentValues();
        values.put(ArticleDBEntry.ARTICLE_ID, article.getArticleid());
        values.put(ArticleDBEntry.CATEGORY, article.getCategory());
        values.put(ArticleDBEntry.HTML_CONTENT, article.getHtml_content());
        values.put(ArticleDBEntry.MODIFIED, article.getModified());
        values.put(ArticleDBEntry.APPS_ID, article.getApp_id());
        return values;
    }


     /**
      * Despite its name, this inserts exactly one row through the inherited insert.
      */
     public void bulkInsert(ArticleEntry article){
        ContentValues values = getContentValues(article);
        this.insert(values);
    }

    /**
     * Runs under DBLock and removes only the rows of mCategory, returning the count.
     */
    public int deleteAll() {
        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete(ArticleDBEntry.TABLE_NAME, ArticleDBEntry.CATEGORY + "=?", new String[]{mCategory});
        }
    }

    /**
     * Clears the whole table whatever the category, under the same lock, and returns the number of
     * rows removed.
     */
    public int deleteAllData() {
        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete(ArticleDBEntry.TABLE_NAME,null,null);
        }
    }

    /**
     * A row must match both the category and the article ID. The first match is rebuilt with
     * ArticleEntry.fromCursor; if there is none, the method returns null. The cursor is closed on
     * both branches.
     */
    public ArticleEntry query(String articleID ,String category) throws Exception{

        ArticleEntry articleEntry = null;
        Cursor cursor = query(null, ArticleDBEntry.CATEGORY + "=? AND "+ ArticleDBEntry.ARTICLE_ID + "= ?", new String[]{category, articleID}, null);
        if (cursor.moveToFirst() && cursor != null) {
            articleEntry =  ArticleEntry.fromCursor(cursor);
            cursor.close();
        } else{

            cursor.close();
        }

        return articleEntry;
    }


    /**
     * Loads mCategory's rows ordered by _ID ascending.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(),getContentUri(), null, ArticleDBEntry.CATEGORY + "=?", new String[]{mCategory}, ArticleDBEntry._ID + " ASC");
    }


    public static class ArticleDBEntry implements BaseColumns {
        public static String TABLE_NAME = "reader_article";
        public static String ARTICLE_ID = "id";
        public static String CATEGORY = "category";
        public static String HTML_CONTENT = "content";
        public static String MODIFIED = "modified";
        public static String APPS_ID = "app_id";
        public static SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(ARTICLE_ID, Column.DataType.TEXT)
                .addColumn(CATEGORY, Column.DataType.TEXT)
                .addColumn(HTML_CONTENT, Column.DataType.TEXT)
                .addColumn(MODIFIED, Column.DataType.TEXT)
                .addColumn(APPS_ID, Column.DataType.TEXT);
    }
}
