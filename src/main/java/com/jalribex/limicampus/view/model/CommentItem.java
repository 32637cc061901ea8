package com.jalribex.limicampus.view.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One comment of a moment or topic post (the "discuss" list). sex is 男 or 女. user_id must be
 * present: the list compares it with its placeholder id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentItem {
    @JsonProperty("user_id")
    String user_id;
    @JsonProperty("true_name")
    String true_name;
    @JsonProperty("head_pic")
    String head_pic;
    @JsonProperty("sex")
    String sex;
    @JsonProperty("college")
    String college;
    @JsonProperty("school")
    String school;
    @JsonProperty("create_time")
    String create_time;
    @JsonProperty("content")
    String content;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTrue_name() {
        return true_name;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getSex() {
        return sex;
    }

    public String getCollege() {
        return college;
    }

    public String getSchool() {
        return school;
    }

    public String getCreate_time() {
        return create_time;
    }

    public String getContent() {
        return content;
    }
}
