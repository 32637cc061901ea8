package com.jalribex.limicampus.http.bean.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The "data" of "User/infolist": the user's own details. sex is 男 or 女; school is the
 * major.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserDetailReturn {
    @JsonProperty("true_name")
    String true_name;
    @JsonProperty("sex")
    String sex;
    @JsonProperty("head_pic")
    String head_pic;
    @JsonProperty("college")
    College college;
    @JsonProperty("school")
    Major school;
    @JsonProperty("grade")
    Grade grade;

    public String getTrue_name() {
        return true_name;
    }

    public String getSex() {
        return sex;
    }

    public String getHead_pic() {
        return head_pic;
    }

    public College getCollege() {
        return college;
    }

    public Major getSchool() {
        return school;
    }

    public Grade getGrade() {
        return grade;
    }
}
