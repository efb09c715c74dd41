/*
 * Caches article list entries for each category. Each row holds the article ID, its published
 * timestamp and the whole entry as JSON, so ArticleListEntry.fromCursor can rebuild it. The
 * constructor's category scopes inserts, deleteAll, the one-argument query and the loader, which
 * lists newest first. queryUpPage and queryNextPage sort one category by published and scan for
 * the neighbour of a given timestamp, which lets a caller step to newer or older items.
 */
package com.brilelia.client.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.v4.content.CursorLoader;

import com.brilelia.client.model.ArticleListEntry;
import com.brilelia.client.sql.Column;
import com.brilelia.client.sql.SQLiteTable;

import java.util.ArrayList;
import java.util.List;

public class ArticleListDataHelper extends BaseDataHelper {

    private String mCategory;

    public ArticleListDataHelper(Context context, String category) {
        super(context);
        mCategory = category;
    }

    @Override
    protected Uri getContentUri() {
        return DataProvider.LIST_CONTENT_URI;
    }

    /**
     * Stamps this helper's category and stores the entry's full JSON alongside the published
     * timestamp used for sorting.
     */
    private ContentValues getContentValues(ArticleListEntry article) {
        ContentValues values = new ContentValues();
        values.put(ArticleListDBEntry.ARTICLE_ID, article.getArticleid());
        values.put(ArticleListDBEntry.CATEGORY, mCategory);
        values.put(ArticleListDBEntry.PUBLISHED, article.getPublished());
        values.put(ArticleListDBEntry.JSON, article.toJson());
        return values;
    }

    /**
     * Looks up an ID inside mCategory; it returns the first match or null, and the cursor is
     * always closed.
     */
    public ArticleListEntry query(String id){

        ArticleListEntry articleListEntry = null;
        Cursor cursor = query(null, ArticleListDBEntry.CATEGORY + "=? AND "+ ArticleListDBEntry.ARTICLE_ID + "= ?", new String[]{mCategory, id}, null);
        if (cursor.moveToFirst()) {
            articleListEntry = ArticleListEntry.fromCursor(cursor);

        }
        cursor.close();
        return articleListEntry;
    }



    /**
     * Same lookup, but the category comes from the argument instead of mCategory.
     */
    public ArticleListEntry query(String id ,String category){

        ArticleListEntry articleListEntry = null;
        Cursor cursor = query(null, ArticleListDBEntry.CATEGORY + "=? AND "+ ArticleListDBEntry.ARTICLE_ID + "= ?", new String[]{category, id}, null);
        if (cursor.moveToFirst()) {
            articleListEntry = ArticleListEntry.fromCursor(cursor);
        }
        cursor.close();
        return articleListEntry;
    }



    /**
     * Scans ascending and builds each row as it goes. With rows at 100, 200 and 300, id 200
     * returns the entry at 300, id 50 returns the one at 100, and id 300 returns null. An empty
     * category also returns null.
     */
    public ArticleListEntry queryUpPage(long id ,String category){

        ArticleListEntry articleListEntry = null;
        Cursor cursor = query(null, ArticleListDBEntry.CATEGORY + "=?", new String[]{category}, ArticleListDBEntry.PUBLISHED + " ASC");
        if (cursor.moveToFirst()) {
            articleListEntry = ArticleListEntry.fromCursor(cursor);
            long published = articleListEntry.getPublished();
            // first entry published after id; none when no entry is newer than id
            while (published <= id){
                // Checks isLast before moving, so the final row is still compared; only then does
                // the method give up and return null.
                if (cursor.isLast()){
                    articleListEntry = null;
                    break;
                }
                cursor.moveToNext();
                articleListEntry = ArticleListEntry.fromCursor(cursor);
                published = articleListEntry.getPublished();
            }
        }
        cursor.close();
        return articleListEntry;
    }

    /**
     * Walks the category in descending published order and returns the first entry published
     * strictly before id. For example, with rows 300, 200 and 100, id 200 returns the entry at
     * 100 and id 100 returns null. An empty category returns null.
     */
    public ArticleListEntry queryNextPage(long id ,String category){

        ArticleListEntry articleListEntry = null;
        Cursor cursor = query(null, ArticleListDBEntry.CATEGORY + "=?", new String[]{category}, ArticleListDBEntry.PUBLISHED + " DESC");
        if (cursor.moveToFirst()) {
            articleListEntry = ArticleListEntry.fromCursor(cursor);
            long published = articleListEntry.getPublished();
            while(true){
                if (published < id){
                    break;
                }else if (cursor.isLast()){
                    articleListEntry = null;
                    break;
                }else {
                    cursor.moveToNext();
                    articleListEntry = ArticleListEntry.fromCursor(cursor);
                    published = articleListEntry.getPublished();
                }
            }
        }
        cursor.close();
        return articleListEntry;
    }


    /**
     * Builds one ContentValues per post under mCategory and sends them as a single array to the
     * inherited bulkInsert.
     */
    public void bulkInsert(List<ArticleListEntry> posts){
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        for (ArticleListEntry post : posts) {
            ContentValues values = getContentValues(post);
            contentValues.add(values);
        }
        ContentValues[] valueArray = new ContentValues[contentValues.size()];
        this.bulkInsert(contentValues.toArray(valueArray));
    }

    /**
     * Runs under DBLock and deletes only this category's rows, returning the count.
     */
    public int deleteAll() {
        synchronized (DataProvider.DBLock) {
            DataProvider.DBHelper mDBHelper = DataProvider.getDBHelper();
            SQLiteDatabase db = mDBHelper.getWritableDatabase();
            return db.delete(ArticleListDBEntry.TABLE_NAME, ArticleListDBEntry.CATEGORY + "=?", new String[]{mCategory});
        }
    }

    /**
     * Newest first, the same order that queryNextPage walks.
     */
    public CursorLoader getCursorLoader() {
        return new CursorLoader(getContext(),getContentUri(), null, ArticleListDBEntry.CATEGORY + "=?", new String[]{mCategory}, ArticleListDBEntry.PUBLISHED + " DESC");
    }


    /**
     * PUBLISHED is an INTEGER column, so sorting by it is numeric; the other columns are TEXT.
     */
    public static class ArticleListDBEntry implements BaseColumns {
        public static String TABLE_NAME = "reader_articlelist";
        public static String ARTICLE_ID = "id";
        public static String CATEGORY = "category";
        public static String PUBLISHED = "published";
        public static String JSON = "json";
        public static SQLiteTable TABLE = new SQLiteTable(TABLE_NAME)
                .addColumn(ARTICLE_ID, Column.DataType.TEXT)           //文章ID
                .addColumn(CATEGORY, Column.DataType.TEXT)            //列表类别，用于过滤出数据
                .addColumn(PUBLISHED, Column.DataType.INTEGER)           //列表中时间,用于列表排序
                .addColumn(JSON, Column.DataType.TEXT);                  //json，用于恢复bean对象，免去重新解析
    }
}
