/*
 * Models one forum list item that is cached as JSON. fromCursor reads the JSON column of
 * ForumListDataHelper's table, and Gson rebuilds the object from it. The field names here must
 * therefore match the JSON keys.
 */
package com.brilelia.client.model;

import android.database.Cursor;

import com.google.gson.Gson;
import com.brilelia.client.dao.ForumListDataHelper;

public class ForumListEntry extends BaseEntry {
    private String forum_id;
    private String user_id;
    /**
     * Gson reads a JSON number into this long. When the key is missing it stays 0.
     */
    private long published;
    private String title;
    private String views;
    private String avatar_url;

    /**
     * Rebuilds the entry of the current row, which the caller must position, from the JSON column.
     */
    public static ForumListEntry fromCursor(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor's projection left
        // out the JSON column.
        String json = cursor.getString(cursor.getColumnIndexOrThrow(ForumListDataHelper.ForumListDBEntry.JSON));
        // A null column value makes Gson return null instead of an entry. Keys the JSON lacks
        // leave their fields null.
        return new Gson().fromJson(json, ForumListEntry.class);
    }

    public String getForum_id() {
        return forum_id;
    }

    public void setForum_id(String forum_id) {
        this.forum_id = forum_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public long getPublished() {
        return published;
    }

    public void setPublished(long published) {
        this.published = published;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
}
