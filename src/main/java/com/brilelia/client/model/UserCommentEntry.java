/*
 * Models one comment a user left on an article, built from JSON or a cursor row and written to an
 * Android Parcel. fromCursor takes the JSON string stored in the row's user_json column and goes
 * through a static cache so a given string is parsed only once; fromJson parses without touching
 * the cache. writeToParcel and the Parcel constructor share one fixed field order.
 */
package com.brilelia.client.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.brilelia.client.dao.UserCommentHelpter;

import java.util.HashMap;

public class UserCommentEntry extends BaseEntry implements Parcelable {
    private String user_id;
    private String article_id;
    private String article_title;
    private String article_icon;
    private String comment;
    private String created;
    /**
     * Keyed by the row's user_json, so each stored comment gets its own entry, parsed once.
     */
    private final static HashMap<String, UserCommentEntry> USERCOMMENTCACHE = new HashMap<String, UserCommentEntry>();

    /**
     * Cached objects are returned to every caller with the same JSON, so setter changes on one are
     * seen by all of them.
     */
    private static void addToCache(String json, UserCommentEntry comment) {
        USERCOMMENTCACHE.put(json, comment);
    }

    private static UserCommentEntry getFromCache(String json) {
        return USERCOMMENTCACHE.get(json);
    }

    /**
     * Builds a fresh object on every call, even for a string already held in the cache.
     */
    public static UserCommentEntry fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, UserCommentEntry.class);
    }

    public static UserCommentEntry fromCursor(Cursor cursor) {
        // A null or empty cursor yields null; otherwise the cursor must already be on a row, and a
        // missing user_json column throws IllegalArgumentException.
        if (cursor == null || cursor.getCount() <= 0) {
            return null;

        }
        String json = cursor.getString(cursor.getColumnIndexOrThrow("user_json"));


        // On a cache hit the row's JSON is not parsed again.
        UserCommentEntry comment = getFromCache(json);

        if (comment == null) {
            Gson gson = new Gson();
            comment = gson.fromJson(json, UserCommentEntry.class);

            // A null parse result is not stored, so the same string is parsed again on the next
            // call.
            if (comment != null)
                addToCache(json, comment);
        }

        return comment;
    }

    public String getArticle_id() {
        return article_id;
    }

    public void setArticle_id(String article_id) {
        this.article_id = article_id;
    }

    public String getArticle_title() {
        return article_title;
    }

    public void setArticle_title(String article_title) {
        this.article_title = article_title;
    }

    public String getArticle_icon() {
        return article_icon;
    }

    public void setArticle_icon(String article_icon) {
        this.article_icon = article_icon;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public UserCommentEntry() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below reads these six strings back in exactly this order.
        dest.writeString(user_id);
        dest.writeString(article_id);
        dest.writeString(article_title);
        dest.writeString(article_icon);
        dest.writeString(comment);
        dest.writeString(created);
    }

    public UserCommentEntry(Parcel parcel) {
        user_id = parcel.readString();
        article_id = parcel.readString();
        article_title = parcel.readString();
        article_icon = parcel.readString();
        comment = parcel.readString();
        created = parcel.readString();
    }
}
