/*
 * Holds one comment-notification record that Jackson reads from JSON, binding each field to a
 * snake_case key and skipping unknown keys. Most accessors pass values straight through. The sex
 * getter turns the raw code into a display literal. topicId keeps a sentinel default when the
 * payload has no topic key.
 */
package com.jalribex.limicampus.view.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CommentMsgItem {
    @JsonProperty("true_name")
    String name;
    @JsonProperty("user_id")
    int userId;
    @JsonProperty("type")
    int type;
    @JsonProperty("sex")
    String gander;
    @JsonProperty("time")
    String time;
    @JsonProperty("head_pic")
    String protrait;
    @JsonProperty("msg")
    String comments;
    @JsonProperty("img")
    String momentPic;
    @JsonProperty("text")
    String momentText;
    @JsonProperty("type_id")
    int momentId;
    @JsonProperty("video")
    String momentVideo;
    @JsonProperty("topic_id")
    int topicId=NOT_TOPIC_ID;

    /**
     * Sentinel stored in topicId when no topic id arrives. Without it, a missing int key would
     * read as 0.
     */
    @JsonIgnore
    public static final int NOT_TOPIC_ID=-5345;

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGander() {
        // Returns the first literal only when the raw value is exactly "1". Any other code,
        // including null or an absent key, yields the second literal, so the raw sex code cannot
        // be read back through this getter.
        return "1".equals(gander)?"男":"女";
    }

    public void setGander(String gander) {
        this.gander = gander;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getProtrait() {
        return protrait;
    }

    public void setProtrait(String protrait) {
        this.protrait = protrait;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getMomentPic() {
        return momentPic;
    }

    public void setMomentPic(String momentPic) {
        this.momentPic = momentPic;
    }

    public String getMomentText() {
        return momentText;
    }

    public void setMomentText(String momentText) {
        this.momentText = momentText;
    }

    /**
     * Bound from the "type_id" key. The copy methods in MomentItem and TopicItem write it out as
     * the target post's id.
     */
    public int getMomentId() {
        return momentId;
    }

    public void setMomentId(int momentId) {
        this.momentId = momentId;
    }

    public String getMomentVideo() {
        return momentVideo;
    }

    public void setMomentVideo(String momentVideo) {
        this.momentVideo = momentVideo;
    }
}
