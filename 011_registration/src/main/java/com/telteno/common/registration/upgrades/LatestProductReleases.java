/*
 * Holds the latest product releases as read from JSON by Jackson: an "updated" number plus a list
 * of ProductRelease entries, each built and checked by its own constructor. Unknown JSON
 * properties are skipped rather than failing the read.
 */
package com.telteno.common.registration.upgrades;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LatestProductReleases {
    private final long updated;
    private final List<ProductRelease> latestProducts;

    @JsonCreator
    public LatestProductReleases(@JsonProperty("updated") final long updated,
                                 @JsonProperty("latestProducts") final List<ProductRelease> latestProducts
    ) {
        this.updated = updated;
        // The list reference is kept as given, so it is null when the JSON has no "latestProducts"
        // field.
        this.latestProducts = latestProducts;
    }

    public long getUpdated() {
        return updated;
    }

    public List<ProductRelease> getLatestProducts() {
        return latestProducts;
    }
}
