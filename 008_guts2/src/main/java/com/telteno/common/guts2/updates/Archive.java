package com.telteno.common.guts2.updates;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The archive entry of the download options; its id names the archive to fetch.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Archive {
    /**
     * Reading fails when id is missing; unknown fields are ignored.
     */
    @JsonProperty(value = "id", required = true)
    private String id;

    public String getId() {
        return id;
    }
}
