/*
 * Holds one trip's full data as Jackson builds it: each field is set straight from the JSON key
 * named in its @JsonProperty, so no setters are needed, and keys not listed are skipped because of
 * ignoreUnknown. After that the object is only read through its getters, including after it
 * reaches another screen as a serialized extra.
 */
package com.jalribex.limicampus.http.bean.around;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * One trip as read from "weekendinfo". Passed on to the order screen as a Serializable extra.
 * images must hold at least one URL: the order screen shows images.get(0).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TripDetail implements Serializable {
    @JsonProperty("id")
    String id;
    @JsonProperty("name")
    String name;
    @JsonProperty("feature")
    String feature;
    /**
     * A JSON number is narrowed to float, so a price like 19.9 is held as the nearest float value,
     * and a missing key leaves 0.
     */
    @JsonProperty("price")
    float price;
    @JsonProperty("time")
    String time;
    @JsonProperty("departure")
    String departure;
    @JsonProperty("destination")
    String destination;
    @JsonProperty("detail")
    String detail;
    @JsonProperty("procedure")
    String procedure;
    /**
     * The snake_case key "price_description" reaches this camelCase field only through the
     * annotation, so a change to the key must also be made here.
     */
    @JsonProperty("price_description")
    String priceDescription;
    @JsonProperty("seller_name")
    String sellerName;
    @JsonProperty("seller_phone")
    String sellerPhone;
    @JsonProperty("seller_logo")
    String sellerLogo;
    @JsonProperty("seller_address")
    String sellerAddress;
    /**
     * If the key is absent, this field stays null rather than becoming an empty list.
     */
    @JsonProperty("images")
    List<String> images;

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

    public String getTime() {
        return time;
    }

    public String getDeparture() {
        return departure;
    }

    public String getDestination() {
        return destination;
    }

    public String getDetail() {
        return detail;
    }

    public String getProcedure() {
        return procedure;
    }

    public String getPriceDescription() {
        return priceDescription;
    }

    public String getSellerName() {
        return sellerName;
    }

    public String getSellerPhone() {
        return sellerPhone;
    }

    public String getSellerLogo() {
        return sellerLogo;
    }

    public String getSellerAddress() {
        return sellerAddress;
    }

    public List<String> getImages() {
        return images;
    }
}
