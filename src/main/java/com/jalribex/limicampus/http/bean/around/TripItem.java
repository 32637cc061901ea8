package com.jalribex.limicampus.http.bean.around;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One row of the trip lists ("CircleList", "WeekendIndex"). getId() is what the rows hand to
 * TripDetailActivity as its "tripId" extra.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TripItem {
    @JsonProperty("id")
    String id;
    @JsonProperty("name")
    String name;
    @JsonProperty("feature")
    String feature;
    @JsonProperty("price")
    float price;
    @JsonProperty("image")
    String image;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFeature() {
        return feature;
    }

    public float getPrice() {
        return price;
    }

    public String getImage() {
        return image;
    }
}
