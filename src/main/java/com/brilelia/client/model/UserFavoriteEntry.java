/*
 * Models one article a user saved, read either from JSON or from a cursor row whose user_json
 * column holds that JSON. fromCursor parses each distinct JSON string once and then hands out the
 * cached object, while fromJson always parses anew. Unlike the comment entry it has no Parcel
 * support and no null or empty cursor check.
 */
package com.brilelia.client.model;

import android.database.Cursor;

import com.google.gson.Gson;

import java.util.HashMap;

public class UserFavoriteEntry extends BaseEntry {
    private String user_id;

    private String article_id;

    private String article_title;

    private String article_icon;

    private String created;

    private String article_view;

    private String article_tag;
    /**
     * Static map shared by all callers, stored under the row's user_json and never cleared here.
     */
    private final static HashMap<String, UserFavoriteEntry> COLLECTIONCACHE= new HashMap<String, UserFavoriteEntry>();

    private static void addToCache(String json, UserFavoriteEntry favorite) {
        COLLECTIONCACHE.put(json, favorite);
    }

    private static UserFavoriteEntry getFromCache(String json) {
        return COLLECTIONCACHE.get(json);
    }

    /**
     * No cache involved; each call yields a new object.
     */
    public static UserFavoriteEntry fromJson(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, UserFavoriteEntry.class);
    }

    /**
     * The cursor must be non-null and positioned on a row; a null column value reaches Gson, which
     * returns null, and nothing is cached.
     */
    public static UserFavoriteEntry fromCursor(Cursor cursor) {
        String json = cursor.getString(cursor.getColumnIndex("user_json"));
        // A hit returns the same shared instance given to earlier callers, so changes made through
        // its setters carry over to them.
        UserFavoriteEntry favorite = getFromCache(json);
        if (favorite == null){
            Gson gson = new Gson();
            favorite = gson.fromJson(json,UserFavoriteEntry.class);
            if (favorite != null)
                addToCache(json, favorite);
        }
        return favorite;

    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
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

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getArticle_view() {
        return article_view;
    }

    public void setArticle_view(String article_view) {
        this.article_view = article_view;
    }

    public String getArticle_tag() {
        return article_tag;
    }

    public void setArticle_tag(String article_tag) {
        this.article_tag = article_tag;
    }



}
