/*
 * Models one feed post that Jackson binds from snake_case JSON, keeping ids, counts and flags as
 * strings and ignoring unknown keys. Several getters normalise missing values for display: an
 * empty video, skill or college becomes "", and an empty red-envelope type becomes the literal
 * "null". getDetail depends on getSkill to decide whether to indent the text. The delete and
 * defriend flags never come from JSON and hold local state only. Three setInfoFrom methods fill
 * the author fields from a comment or message item.
 */
package com.jalribex.limicampus.view.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MomentItem implements Serializable {
    @JsonProperty("action_id")
    String momentId;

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

    @JsonProperty("action_pic")
    List<String> photolist;

    @JsonProperty("is_click")
    String isFavored;

    @JsonProperty("skill")
    String skill;

    @JsonProperty("action_pic_num")
    String photoNum;

    @JsonProperty("action_video")
    String videoUrl;

    /**
     * Defaults to "0", so a payload without "red_type" still reports a type. An explicit null or
     * empty value is turned into "null" by the getter.
     */
    @JsonProperty("red_type")
    String redEnvelopType="0";

    /**
     * Defaults to "0" when the payload lacks "is_over". The getter returns it unchanged, null
     * included.
     */
    @JsonProperty("is_over")
    String redEnvelopIsOver="0";


    /**
     *  moment is deleted
     */
    @JsonIgnore
    boolean delete=false;

    //the user who send the moment be defriend
    @JsonIgnore
    boolean defriend=false;

    @JsonProperty("red_token")
    String redEnvelopToken;

    public String getVideoUrl() {
        // Null and "" both come back as "", so one equality check tells whether there is a video.
        return videoUrl==null||"".equals(videoUrl)?"":videoUrl;
    }

    public String getRedEnvelopIsOver() {
        return redEnvelopIsOver;
    }
    public void setRedEnvelopIsOver(String redEnvelopIsOver) {
        this.redEnvelopIsOver = redEnvelopIsOver;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

   public String getRedEnvelopToken() {
        return redEnvelopToken;
    }
    public void setRedEnvelopToken(String redEnvelopToken) {
        this.redEnvelopToken = redEnvelopToken;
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
    public String getPhotoNum() {
        return photoNum;
    }
    public void setPhotoNum(String photoNum) {
        this.photoNum = photoNum;
    }
    public String getRedEnvelopType() {
        // Returns the text "null", not a null reference, when the field is null or empty, so
        // comparisons must use that string.
        return redEnvelopType!=null&&!"".equals(redEnvelopType)?redEnvelopType:"null";
    }
    public void setRedEnvelopType(String redEnvelopType) {
        this.redEnvelopType = redEnvelopType;
    }
    public String getUserId() {
        return userId;
    }
    public void setUserId(String userId) {
        this.userId = userId;
    }
    public String getSkill() {
        return skill!=null&&!"".equals(skill)?skill:"";
    }
    public void setSkill(String skill) {
        this.skill = skill;
    }
    public String getMomentId() {
        return momentId;
    }
    public void setMomentId(String momentId) {
        this.momentId = momentId;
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
    public String getCollege() {
        // Treats both null and the literal text "null" as missing and returns "" for them. An
        // empty string passes through as "".
        return college!=null&&!college.equals("null")?college:"";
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
    public String getTime() {
        return time;
    }
    public void setTime(String time) {
        this.time = time;
    }
    public String getDetail() {
        // When getSkill() is non-empty, the text is prefixed with a fixed run of spaces, so skill
        // "x" with detail "hi" gives the spaces followed by "hi". With a skill, a null detail
        // becomes the spaces plus "null" through string concatenation. Without a skill, null is
        // returned as is.
        return !"".equals(getSkill())?"                  "+detail:detail;
    }
    public void setDetail(String detail) {
        this.detail = detail;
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
    public String getComment() {
        return comment;
    }
    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getHead_pic() {
        return head_pic;
    }
    public void setHead_pic(String head_pic) {
        this.head_pic = head_pic;
    }
    public List<String> getPhotolist() {
        return photolist;
    }
    public void setPhotolist(List<String> photolist) {
        this.photolist = photolist;
    }


    /**
     * Copies only the author fields and clears momentId to "". Time, content, counts and photos
     * keep whatever this object already held.
     */
    public void setInfoFromCommentItem(CommentItem commentItem){
        this.userId=commentItem.getUser_id();
        this.head_pic=commentItem.getHead_pic();
        this.name=commentItem.getTrue_name();
        this.college=commentItem.getCollege();
        this.major=commentItem.getSchool();
        this.gender=commentItem.getSex();
        this.momentId="";
    }

    /**
     * userId is converted from int to text, so a missing id shows as "0". gender receives the
     * display literal from getGander(), not the raw "sex" code. momentId comes from the comment's
     * "type_id" value. College and major are left unchanged.
     */
    public void setInfoFromCommentMsgItem(CommentMsgItem commentMsgItem){
        this.userId=String.valueOf(commentMsgItem.getUserId());
        this.head_pic=commentMsgItem.getProtrait();
        this.name=commentMsgItem.getName();
        this.gender=commentMsgItem.getGander();
        this.momentId=String.valueOf(commentMsgItem.getMomentId());
    }

    /**
     * Uses the same mapping as the comment-message copy, taking the author fields and the moment
     * id, as text, from the favor item. College and major are left unchanged.
     */
    public void setInfoFromFavorMsgItem(FavorMsgItem favorMsgItem){
        this.userId=String.valueOf(favorMsgItem.getUserId());
        this.head_pic=favorMsgItem.getProtrait();
        this.name=favorMsgItem.getName();
        this.gender=favorMsgItem.getGander();
        this.momentId=String.valueOf(favorMsgItem.getMomentId());
    }
}
