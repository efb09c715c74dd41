/*
 * Holds one comment's text, creation time, avatar URL and author name as plain strings, each with
 * a getter and setter. Nothing here parses or checks the values, so created keeps whatever form it
 * was given in.
 */
package com.brilelia.client.model;

/**
 * One comment on an article as the comment list shows it.
 */
public class CommentEntry {
    private String content;
    private String created;
    private String sns_avatar;
    private String name;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getSns_avatar() {
        return sns_avatar;
    }

    public void setSns_avatar(String sns_avatar) {
        this.sns_avatar = sns_avatar;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
