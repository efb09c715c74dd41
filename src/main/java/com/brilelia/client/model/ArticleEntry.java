/*
 * Models one article body (category, HTML content, modification value, app id) and moves it
 * between a database cursor row, an Android Parcel and JSON. fromCursor builds entries from rows
 * and keeps each one in a static map keyed by article id, so a later row with the same id returns
 * the object built first. writeToParcel and the Parcel constructor must handle the five fields in
 * the same order.
 */
package com.brilelia.client.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.brilelia.client.dao.ArticleDataHelpter;

import java.util.HashMap;

public class ArticleEntry extends BaseEntry implements Parcelable {
    private String articleid;
    private String category;
    private String html_content;
    private String modified;
    private String app_id;
    /**
     * Shared by all callers and filled only by fromCursor; entries are handed out directly, so
     * changing one through a setter changes what every later lookup of that id returns.
     */
    private final static HashMap<String, ArticleEntry> ARTICLECACHE = new HashMap<>();

    public String getArticleid() {
        return articleid;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getHtml_content() {
        return html_content;
    }

    public void setHtml_content(String html_content) {
        this.html_content = html_content;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads by position, so a new field must be added at the same place
        // in both.
        dest.writeString(articleid);
        dest.writeString(category);
        dest.writeString(html_content);
        dest.writeString(modified);
        dest.writeString(app_id);
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild entries from a Parcel.
     */
    public static final Parcelable.Creator<ArticleEntry> CREATOR = new Creator<ArticleEntry>() {
        @Override
        public ArticleEntry createFromParcel(Parcel source) {
            return new ArticleEntry(source);
        }

        @Override
        public ArticleEntry[] newArray(int size) {
            return new ArticleEntry[size];
        }
    };

    public ArticleEntry(Parcel parcel) {
        articleid = parcel.readString();
        category = parcel.readString();
        html_content = parcel.readString();
        modified = parcel.readString();
        app_id = parcel.readString();
    }

    public ArticleEntry() {
    }

    private static void addToCache(ArticleEntry article) {
        ARTICLECACHE.put(article.getArticleid(), article);
    }

    private static ArticleEntry getFromCache(String articleid) {
        return ARTICLECACHE.get(articleid);
    }

    /**
     * Reads the current row, so the caller must already have moved the cursor onto one; on a cache
     * hit only the id column is read and the rest of the row is ignored.
     */
    public static ArticleEntry fromCursor(Cursor cursor) {
        String articleid = cursor.getString(cursor.getColumnIndex(ArticleDataHelpter.ArticleDBEntry.ARTICLE_ID));
        ArticleEntry articleData = getFromCache(articleid);
        if (articleData != null) {
            return articleData;
        }
        articleData = new ArticleEntry();
        // getColumnIndexOrThrow raises IllegalArgumentException if any of these four columns is
        // absent from the query.
        String category = cursor.getString(cursor.getColumnIndexOrThrow("category"));
        String html_content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
        String modified = cursor.getString(cursor.getColumnIndexOrThrow("modified"));
        String app_id = cursor.getString(cursor.getColumnIndexOrThrow("app_id"));
        articleData.setArticleid(articleid);
        articleData.setHtml_content(html_content);
        articleData.setCategory(category);
        articleData.setModified(modified);
        articleData.setApp_id(app_id);
        addToCache(articleData);
        return articleData;
    }

}
