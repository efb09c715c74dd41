/*
 * Holds an id and text pair; both setters return this, so calls chain, as in new
 * SearchAutoEntry().setId("1").setContent("abc").
 */
package com.brilelia.client.model;

public class SearchAutoEntry {
    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public SearchAutoEntry setId(String id) {
        this.id = id;
        return this;
    }

    public String getContent() {
        return content;
    }

    public SearchAutoEntry setContent(String content) {
        this.content = content;
        return this;
    }
}
