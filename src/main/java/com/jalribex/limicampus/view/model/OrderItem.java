/*
 * Jackson fills the fields from an order's JSON by property name and ignores unknown keys. The
 * class exposes them only through getters, with no setters. status is the one numeric field; the
 * count and the amount stay as the text they arrive as.
 */
package com.jalribex.limicampus.view.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One trip order ("myOrderList"). status: 0 unpaid, 1 paid, 2 done, 3 closed, 4 refunded.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class OrderItem {
    /**
     * An absent status stays at the int default of 0, so it reads as unpaid.
     */
    @JsonProperty("status")
    int status;
    @JsonProperty("time")
    String time;
    @JsonProperty("goods_id")
    String tripId;
    @JsonProperty("name")
    String tripName;
    @JsonProperty("feature")
    String feature;
    @JsonProperty("goods_num")
    String num;
    @JsonProperty("amount")
    String amount;
    @JsonProperty("image")
    String image;

    public int getStatus() {
        return status;
    }

    public String getTime() {
        return time;
    }

    public String getTripId() {
        return tripId;
    }

    public String getTripName() {
        return tripName;
    }

    public String getFeature() {
        return feature;
    }

    public String getNum() {
        return num;
    }

    public String getAmount() {
        return amount;
    }

    public String getImage() {
        return image;
    }
}
