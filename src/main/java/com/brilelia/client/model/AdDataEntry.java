/*
 * Holds one ad's four string fields and lets the ad travel in Intents and Bundles as a Parcelable.
 * CREATOR rebuilds an entry by calling the private Parcel constructor, which reads back exactly
 * what writeToParcel wrote.
 */
package com.brilelia.client.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One banner ad: the article it opens, its banner and icon images and its title.
 */
public class AdDataEntry implements Parcelable {
    private String articleID;
    private String banner_url;
    private String title;
    private String icon_url;

    public AdDataEntry() {
    }

    /**
     * Parcel data is untyped, so the reads must keep writeToParcel's order. Swapping two reads
     * would silently swap, for example, title and banner_url. Any of the strings may come back
     * null.
     */
    private AdDataEntry(Parcel parcel) {
        articleID = parcel.readString();
        banner_url = parcel.readString();
        title = parcel.readString();
        icon_url = parcel.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeString(articleID);
        dest.writeString(banner_url);
        dest.writeString(title);
        dest.writeString(icon_url);
    }

    /**
     * Android looks up this field by the name CREATOR when it unparcels, for example in
     * getParcelable, so it must stay public and static.
     */
    public static final Parcelable.Creator<AdDataEntry> CREATOR = new Creator<AdDataEntry>() {
        @Override
        public AdDataEntry createFromParcel(Parcel source) {
            return new AdDataEntry(source);
        }

        @Override
        public AdDataEntry[] newArray(int size) {
            return new AdDataEntry[size];
        }
    };

    public String getArticleID() {
        return articleID;
    }

    public void setArticleID(String articleID) {
        this.articleID = articleID;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * icon_url has a setter but no getter here. It is still written to and read from the parcel.
     */
    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }
}
