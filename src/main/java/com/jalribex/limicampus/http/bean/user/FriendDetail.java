package com.jalribex.limicampus.http.bean.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "user" node of another user's moment lists ("myActionList"). college, school and grade
 * are names; sex is 男 or 女.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class FriendDetail {
    @JsonProperty("head_pic")
    String portrait;
    @JsonProperty("true_name")
    String name;
    @JsonProperty("sex")
    String gender;
    @JsonProperty("college")
    String college;
    @JsonProperty("school")
    String major;
    @JsonProperty("grade")
    String grade;

    public String getPortrait() {
        return portrait;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getCollege() {
        return college;
    }

    public String getMajor() {
        return major;
    }

    public String getGrade() {
        return grade;
    }
}
