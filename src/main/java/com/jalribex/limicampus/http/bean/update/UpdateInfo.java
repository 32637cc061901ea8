package com.jalribex.limicampus.http.bean.update;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The latest version offered by "Update/appStart". content is the change list, one line an entry,
 * and must hold at least one line.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateInfo {
    @JsonProperty("version")
    String version;
    @JsonProperty("content")
    List<String> content;
    @JsonProperty("update_url")
    String update_url;

    public String getVersion() {
        return version;
    }

    public List<String> getContent() {
        return content;
    }

    public String getUpdate_url() {
        return update_url;
    }
}
