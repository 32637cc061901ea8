package com.jalribex.limicampus.view.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One person near the user ("nearUserList"). gender 1 is a boy, anything else a girl. distance
 * is shown as it comes, so it is text such as "1.2km".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AroundPeopleItem {
    @JsonProperty("user_id")
    String userId;
    @JsonProperty("true_name")
    String name;
    @JsonProperty("sex")
    int gender;
    @JsonProperty("head_pic")
    String protrait;
    @JsonProperty("distance")
    String distance;
    @JsonProperty("content")
    String sign;

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public String getProtrait() {
        return protrait;
    }

    public String getDistance() {
        return distance;
    }

    public String getSign() {
        return sign;
    }
}
