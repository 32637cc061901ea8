package com.jalribex.limicampus.view.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A like received, read from the same message shape as CommentMsgItem. topic_id is left out for
 * a moment, and then keeps -5345, the value the list checks for.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FavorMsgItem {
    @JsonProperty("true_name")
    String name;
    @JsonProperty("user_id")
    int userId;
    @JsonProperty("sex")
    String gander;
    @JsonProperty("time")
    String time;
    @JsonProperty("head_pic")
    String protrait;
    @JsonProperty("msg")
    String comment;
    @JsonProperty("img")
    String momentPic;
    @JsonProperty("text")
    String momentText;
    @JsonProperty("type_id")
    int momentId;
    @JsonProperty("video")
    String momentVideo;
    @JsonProperty("topic_id")
    int topicId = CommentMsgItem.NOT_TOPIC_ID;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    /**
     * Only "1" maps to 男; anything else to 女.
     */
    public String getGander() {
        return "1".equals(gander) ? "男" : "女";
    }

    public String getTime() {
        return time;
    }

    public String getProtrait() {
        return protrait;
    }

    public String getComment() {
        return comment;
    }

    public String getMomentPic() {
        return momentPic;
    }

    public String getMomentText() {
        return momentText;
    }

    public int getMomentId() {
        return momentId;
    }

    public String getMomentVideo() {
        return momentVideo;
    }

    public int getTopicId() {
        return topicId;
    }
}
