/*
 * Builds one release entry from JSON strings, converting version, release date and product page
 * into typed values. Any parse or check failure throws from the constructor, which Jackson reports
 * as a failed read of that entry.
 */
package com.telteno.common.registration.upgrades;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telteno.commons.java.util.version.FscVersion;

import java.net.URI;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ProductRelease {
    private final String productOid;
    /**
     * Unlike the other properties, "os" is not required, so it may be null.
     */
    private final String os;
    private final FscVersion version;
    private final LocalDate releaseDate;
    private final URI productPage;

    @JsonCreator
    public ProductRelease(
            @JsonProperty(value = "oid", required = true) String productOid,
            @JsonProperty("os") String os,
            @JsonProperty(value = "version", required = true) String version,
            @JsonProperty(value = "released", required = true) String released,
            @JsonProperty(value = "productPage", required = true) String productPage
    ) {
        this.productOid = productOid;
        this.os = os;
        this.version = FscVersion.parseFscVersion(version);
        // ISO_LOCAL_DATE expects the form "2021-03-15"; a value such as "15.03.2021" throws
        // DateTimeParseException.
        this.releaseDate = LocalDate.parse(released, DateTimeFormatter.ISO_LOCAL_DATE);
        this.productPage = URI.create(productPage); // throws possible IllegalArgumentException
        if (this.productPage.getHost() == null
                || !("http".equalsIgnoreCase(this.productPage.getScheme()) || "https".equalsIgnoreCase(this.productPage.getScheme()))
        ) {
            throw new IllegalArgumentException("http or https URI is assumed for product page=\"" + productPage + "\"");
        }
    }

    public String getProductOid() {
        return productOid;
    }

    public String getOs() {
        return os;
    }

    public FscVersion getVersion() {
        return version;
    }

    public LocalDate getReleaseDate() {
        return releaseDate;
    }

    public URI getProductPage() {
        return productPage;
    }
}
