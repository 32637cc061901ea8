/*
 * Models one post inside a topic, which Jackson binds from snake_case JSON in the same shape as
 * MomentItem. It is keyed by "topic_action_id" and carries a single picture URL instead of a list.
 * Besides the JSON fields it holds local-only state: the delete and defriend flags, plus isTitle
 * with title and content strings that start as "". The setInfoFrom methods fill the author fields
 * from a comment or message item, as MomentItem's do.
 */
package com.jalribex.limicampus.view.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TopicItem implements Serializable{
    @JsonProperty("topic_action_id")
    String topicActionId;

    @JsonProperty("user_id")
    String userId;

    @JsonProperty("head_pic")
    String head_pic;

    @JsonProperty("true_name")
    String name;

    @JsonProperty("sex")
    String gender;

    @JsonProperty("college")
    String college;

    @JsonProperty("school")
    String major;

    @JsonProperty("create_time")
    String time;

    @JsonProperty("content")
    String detail;

    @JsonProperty("view_num")
    String watch;

    @JsonProperty("click_num")
    String favor;

    @JsonProperty("discuss_num")
    String comment;

    /**
     * A single URL string from "pic", unlike MomentItem's list of pictures.
     */
    @JsonProperty("pic")
    String photoUrl;

    @JsonProperty("is_click")
    String isFavored;


    /**
     *  topic item is deleted
     */
    @JsonIgnore
    boolean delete=false;

    //the user who send the topic item be defriend
    @JsonIgnore
    boolean defriend=false;

    /**
     * Set through setTitle and read through isTitle(). Jackson neither reads nor writes this field
     * or the two strings below, and the strings start as "" rather than null.
     */
    @JsonIgnore
    boolean isTitle=false;

    @JsonIgnore
    String topicTitle="";

    @JsonIgnore
    String topicContent="";



    /**
     * Copies only the author fields and clears topicActionId to "". Content, time and counts are
     * not touched.
     */
    public void setInfoFromCommentItem(CommentItem commentItem){
        this.userId=commentItem.getUser_id();
        this.head_pic=commentItem.getHead_pic();
        this.name=commentItem.getTrue_name();
        this.college=commentItem.getCollege();
        this.major=commentItem.getSchool();
        this.gender=commentItem.getSex();
        this.topicActionId="";
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getTopicContent() {
        return topicContent;
    }

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }

    public boolean isTitle() {
        return isTitle;
    }

    /**
     * Named setTitle rather than setIsTitle so that it pairs with the isTitle() getter as one bean
     * property "title".
     */
    public void setTitle(boolean title) {
        isTitle = title;
    }

    public String getTopicActionId() {
        return topicActionId;
    }

    public void setTopicActionId(String topicActionId) {
        this.topicActionId = topicActionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }

    public String getCollege() {
        // Only null is changed, to "". Unlike MomentItem.getCollege, the text "null" is returned
        // unchanged.
        return college!=null&&!"".equals(college)?college:"";
    }

    public void setCollege(String college) {
        this.college = college;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getWatch() {
        return watch;
    }

    public void setWatch(String watch) {
        this.watch = watch;
    }

    public String getFavor() {
        return favor;
    }

    public void setFavor(String favor) {
        this.favor = favor;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public String getIsFavored() {
        return isFavored;
    }

    public void setIsFavored(String isFavored) {
        this.isFavored = isFavored;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isDefriend() {
        return defriend;
    }

    public void setDefriend(boolean defriend) {
        this.defriend = defriend;
    }

    /**
     * topicActionId takes the comment's "type_id" value as text, so a missing id becomes "0".
     * gender gets the display literal from getGander(). College and major are left as they were.
     */
    public void setInfoFromCommentMsgItem(CommentMsgItem commentMsgItem){
        this.userId=String.valueOf(commentMsgItem.getUserId());
        this.head_pic=commentMsgItem.getProtrait();
        this.name=commentMsgItem.getName();
        this.gender=commentMsgItem.getGander();
        this.topicActionId=String.valueOf(commentMsgItem.getMomentId());
    }

    /**
     * Mirrors the comment-message copy for a favor item, writing its moment id into topicActionId
     * as text.
     */
    public void setInfoFromFavorMsgItem(FavorMsgItem favorMsgItem){
        this.userId=String.valueOf(favorMsgItem.getUserId());
        this.head_pic=favorMsgItem.getProtrait();
        this.name=favorMsgItem.getName();
        this.gender=favorMsgItem.getGander();
        this.topicActionId=String.valueOf(favorMsgItem.getMomentId());
    }

}
