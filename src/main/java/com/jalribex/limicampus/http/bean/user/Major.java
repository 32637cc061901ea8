package com.jalribex.limicampus.http.bean.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A department of a college (the app calls it major; the server calls it school, id scid).
 * collegeID is kept by the app: the lists do not carry it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Major {
    @JsonProperty("scid")
    String scid;
    @JsonProperty("name")
    String name = "";

    String collegeID;

    public String getScid() {
        return scid;
    }

    public void setScid(String scid) {
        this.scid = scid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCollegeID() {
        return collegeID;
    }

    public void setCollegeID(String collegeID) {
        this.collegeID = collegeID;
    }
}
