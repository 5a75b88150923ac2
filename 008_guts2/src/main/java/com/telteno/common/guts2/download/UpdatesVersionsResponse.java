/*
 * JSON body listing update versions; "updates" is required, and any other properties in the body
 * are ignored.
 */
package com.telteno.common.guts2.download;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telteno.common.guts2.updates.UpdateVersion;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdatesVersionsResponse {
    @JsonProperty(value = "updates", required = true)
    public List<UpdateVersion> updates;
}
