package com.jalribex.limicampus.http.bean.cash;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One share taken from a red envelope, or the user's own share ("self"). money is numeric text
 * such as "2.50": callers parse it with Double.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RedEnvelopDetail {
    @JsonProperty("money")
    String money;
    @JsonProperty("true_name")
    String true_name;
    @JsonProperty("head_pic")
    String head_pic;

    public String getMoney() {
        return money;
    }

    public String getTrue_name() {
        return true_name;
    }

    public String getHead_pic() {
        return head_pic;
    }
}
