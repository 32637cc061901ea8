/*
 * Jackson fills it from "id" and "name", while CacheUtils.loadCacheFromDB fills it through the
 * setters from the stored row.
 */
package com.jalribex.limicampus.http.bean.user;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * An entrance year.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Grade {
    @JsonProperty("id")
    String id;
    /**
     * Starts as "" so an unset grade reads as empty, not null.
     */
    @JsonProperty("name")
    String name = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
