package com.jalribex.limicampus.http.bean.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A school (the app calls it college). name starts as "", which callers read as "not filled in".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class College {
    @JsonProperty("coid")
    String coid;
    @JsonProperty("name")
    String name = "";

    public String getCoid() {
        return coid;
    }

    public void setCoid(String coid) {
        this.coid = coid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
