/*
 * Models one article-list item and converts it between a cursor row, JSON and an Android Parcel.
 * Rows hold the whole item as a JSON string; fromCursor reads the id column, returns the object
 * already parsed for that id if there is one, and otherwise parses the JSON with Gson and caches
 * the result. Cached objects sit in a static map for the life of the class and are returned as is
 * to every caller. writeToParcel and the Parcel constructor must keep the same field order.
 */
package com.brilelia.client.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.brilelia.client.dao.ArticleListDataHelper;

import java.util.HashMap;

public class ArticleListEntry extends BaseEntry implements Parcelable {
    private String articleid;
    private String title;
    private String author;
    private String avatar_url;
    private String keywords;
    private String description;
    private String comments;
    /**
     * published and modified are numeric here, unlike the string modified in ArticleEntry, and
     * travel through the Parcel as longs.
     */
    private long published;
    private long modified;
    private String views;
    private String icon_url;
    private String origin_url;
    private String category;
    /**
     * Keyed by each parsed entry's own articleid; Gson skips static fields by default, so this map
     * never appears in toJson output.
     */
    private final static HashMap<String, ArticleListEntry> LISTCACHE= new HashMap<String, ArticleListEntry>();


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // Strings and longs are interleaved, and the constructor below reads them back by
        // position, so published and modified must stay between comments and views in both places.
        dest.writeString(articleid);

        dest.writeString(title);

        dest.writeString(author);

        dest.writeString(avatar_url);

        dest.writeString(keywords);

        dest.writeString(description);

        dest.writeString(comments);

        dest.writeLong(published);

        dest.writeLong(modified);

        dest.writeString(views);

        dest.writeString(icon_url);

        dest.writeString(origin_url);

        dest.writeString(category);

    }

    /**
     * Android finds this field by the name CREATOR when it unpacks a Parcel into an
     * ArticleListEntry.
     */
    public static final Parcelable.Creator<ArticleListEntry> CREATOR = new Creator<ArticleListEntry>() {
        @Override
        public ArticleListEntry createFromParcel(Parcel source) {
            return new ArticleListEntry(source);
        }

        @Override
        public ArticleListEntry[] newArray(int size) {
            return new ArticleListEntry[size];
        }
    };

    public ArticleListEntry(Parcel parcel) {
        articleid = parcel.readString();
        title = parcel.readString();
        author = parcel.readString();
        avatar_url = parcel.readString();
        keywords = parcel.readString();
        description = parcel.readString();
        comments = parcel.readString();
        published = parcel.readLong();
        modified = parcel.readLong();
        views = parcel.readString();
        icon_url = parcel.readString();
        origin_url = parcel.readString();
        category = parcel.readString();

    }

    public ArticleListEntry() {

    }

    public String getArticleid() {
        return articleid;
    }

    public void setArticleid(String articleid) {
        this.articleid = articleid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public long getPublished() {
        return published;
    }

    public void setPublished(long published) {
        this.published = published;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getOrigin_url() {
        return origin_url;
    }

    public void setOrigin_url(String origin_url) {
        this.origin_url = origin_url;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * Parses one JSON item with no cache lookup, returning a fresh object on each call; only code
     * in this package can call it.
     */
    static ArticleListEntry fromGson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, ArticleListEntry.class);

    }

    /**
     * Stores under the entry's own articleid, which comes from the parsed JSON rather than from
     * the row's id column.
     */
    private static void addToCache(ArticleListEntry articlelist) {
        LISTCACHE.put(articlelist.getArticleid(), articlelist);

    }

    private static ArticleListEntry getFromCache(String articleid) {
        return LISTCACHE.get(articleid);

    }

    public static ArticleListEntry fromCursor(Cursor cursor) {
        // Returns null for a missing or empty cursor; otherwise the cursor must already sit on a
        // row.
        if (cursor == null || cursor.getCount() == 0) {
            return null;

        }
        String articleid = cursor.getString(cursor.getColumnIndexOrThrow(ArticleListDataHelper.ArticleListDBEntry.ARTICLE_ID));


        ArticleListEntry articlelist = getFromCache(articleid);

        if (articlelist == null) {
            Gson gson = new Gson();
            String json = cursor.getString(cursor.getColumnIndexOrThrow(ArticleListDataHelper.ArticleListDBEntry.JSON));
            // Gson returns null for a null JSON value, and that null is passed back without being
            // cached, so the next call for the same id parses again.
            articlelist = gson.fromJson(json, ArticleListEntry.class);

            if (articlelist != null)
                addToCache(articlelist);
        }

        return articlelist;
    }


}
