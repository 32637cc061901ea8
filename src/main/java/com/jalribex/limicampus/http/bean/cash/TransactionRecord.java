package com.jalribex.limicampus.http.bean.cash;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One line of the balance records ("myrecord"): what it was, the signed amount as text and when.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TransactionRecord {
    @JsonProperty("title")
    String title;
    @JsonProperty("money")
    String money;
    @JsonProperty("time")
    String time;

    public String getTitle() {
        return title;
    }

    public String getMoney() {
        return money;
    }

    public String getTime() {
        return time;
    }
}
