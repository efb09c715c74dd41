/*
 * Models the signed-in user as cached in UserDataHelpter's table. fromCursor reads the user_json
 * column of the current row, and Gson fills the fields by name. token has a getter but no setter,
 * so in this class it gets its value only from that parsing.
 */
package com.brilelia.client.model;

import android.database.Cursor;

import com.google.gson.Gson;
import com.brilelia.client.dao.UserDataHelpter;

public class UserEntry extends BaseEntry {
    private String token;
    private String user_id;
    private String nickName;
    private String avatar_url;
    private String email;
    private String bio;

    /**
     * Rebuilds the entry of the current row, which the caller must position, from the user_json
     * column.
     */
    public static UserEntry fromCursor(Cursor cursor) {
        // Throws IllegalArgumentException when the cursor's projection lacks the user_json column.
        String json = cursor.getString(cursor.getColumnIndexOrThrow(UserDataHelpter.UserDBEntry.USER_JSON));
        // A new Gson is built for each call. A null JSON value yields null, and fields the JSON
        // lacks stay null.
        return new Gson().fromJson(json, UserEntry.class);
    }

    public String getToken() {
        return token;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }
}
