/*
 * Checks that JSON with an update timestamp and a list of latest products reads into
 * LatestProductReleases. The version string, ISO date and URL come back as typed values. It also
 * checks that the request body writes out as a single customerNumber field.
 */
package com.telteno.common.registration.upgrades;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.telteno.common.json.util.JsonUtils;

import java.net.URI;
import java.time.LocalDate;

import org.junit.jupiter.api.Test;

class LatestProductReleasesTest {

    @Test
    void latestReleasesAreReadFromJson() throws Exception {
        // The input carries an unknown "extra" property, so reading must tolerate fields the class
        // does not declare.
        LatestProductReleases releases = JsonUtils.fromJson("{\"updated\": 1709251200000, \"extra\": 1, \"latestProducts\": ["
                + "{\"oid\": \"1.3.6.1.4.1.2213.59\", \"os\": \"windows\", \"version\": \"16.2.1234\","
                + " \"released\": \"2024-03-01\", \"productPage\": \"https://example.com/product\"}]}", LatestProductReleases.class);

        assertEquals(1709251200000L, releases.getUpdated());
        ProductRelease release = releases.getLatestProducts().get(0);
        assertEquals("windows", release.getOs());
        assertEquals("16.2.1234", release.getVersion().toString());
        assertEquals(LocalDate.of(2024, 3, 1), release.getReleaseDate());
        assertEquals(URI.create("https://example.com/product"), release.getProductPage());
        // Only the customer number is written, under the key customerNumber.
        assertEquals("{\"customerNumber\":\"CN-1\"}", JsonUtils.toJson(new LatestProductsRequestBody("CN-1")));
    }
}
