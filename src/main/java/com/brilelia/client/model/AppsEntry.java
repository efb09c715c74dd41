/*
 * Holds one app record as six string fields with getters and setters and no logic. Gson matches
 * JSON keys to field names, so the underscored names such as app_id are the keys that the
 * inherited toJson writes.
 */
package com.brilelia.client.model;

public class AppsEntry extends BaseEntry {
    private String app_id;
    private String app_name;
    private String app_platform;
    /**
     * Kept as text, so any unit or formatting travels inside the value itself and nothing here
     * parses it.
     */
    private String app_size;
    private String icon_url;
    private String app_url;

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_platform() {
        return app_platform;
    }

    public void setApp_platform(String app_platform) {
        this.app_platform = app_platform;
    }

    public String getApp_size() {
        return app_size;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getApp_url() {
        return app_url;
    }

    public void setApp_url(String app_url) {
        this.app_url = app_url;
    }


}
