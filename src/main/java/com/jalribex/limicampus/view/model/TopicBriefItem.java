/*
 * Jackson fills the fields from a topic's JSON by property name, skipping unknown keys. Only title
 * and detail have setters, so they can be changed after parsing.
 */
package com.jalribex.limicampus.view.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * One topic of "allTopicList", handed to TopicDetailActivity as a Serializable extra. status is
 * numeric text: "3" for a system topic, "1" for a user's (HttpParam.TOPIC_STATUS).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicBriefItem implements Serializable {
    @JsonProperty("topic_id")
    String topicId;
    @JsonProperty("user_id")
    String userId;
    @JsonProperty("true_name")
    String name;
    @JsonProperty("head_pic")
    String head_pic;
    @JsonProperty("title")
    String title;
    @JsonProperty("content")
    String detail;
    /**
     * status stays text, so compare it with equals rather than as a number.
     */
    @JsonProperty("status")
    String status;
    /**
     * topic_pic is read as a JSON array of strings. An absent key leaves the list null, so readers
     * must check it before iterating.
     */
    @JsonProperty("topic_pic")
    List<String> photolist;

    public String getTopicId() {
        return topicId;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getStatus() {
        return status;
    }

    public List<String> getPhotolist() {
        return photolist;
    }
}
