package com.jalribex.limicampus.http.bean.moment;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A skill label. id starts as "" because a moment posted without a label sends it through
 * FormBody, which refuses null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Skill {
    @JsonProperty("id")
    String id = "";
    @JsonProperty("name")
    String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
