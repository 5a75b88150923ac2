/*
 * JSON body whose single mapped property carries the archive descriptor; any other properties in
 * the body are ignored.
 */
package com.telteno.common.guts2.download;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telteno.common.guts2.updates.Archive;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DownloadOptionsResponse {
    @JsonProperty("guts2ar1")
    public Archive archive;
}
