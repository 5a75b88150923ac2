/*
 * Identifies an update by channel name and version number and carries a cookie and a title;
 * Jackson binds the first three from the keys type, version and cookie. equals and hashCode use
 * only name and version, so instances that differ in cookie count as equal in sets and maps.
 * versionAndCookieEqual compares the cookie as well, through a nested value object that is built
 * lazily and cached.
 */
package com.telteno.common.guts2.updates;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.telteno.common.lang.ObjectUtils;

import java.io.Serializable;
import java.util.Objects;

/**
 * Extra keys in the JSON are skipped rather than rejected.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateVersion implements Serializable {

    private static final long serialVersionUID = -3132010817726868257L;

    @JsonProperty(value = "type", required = true)
    private final String name;

    @JsonProperty(value = "version", required = true)
    private final long version;

    @JsonProperty(value = "cookie", required = true)
    private final String cookie;

    /**
     * Not read from or written to JSON.
     */
    @JsonIgnore
    private final String title;

    /**
     * Built on first use by cookieComparableVersion and reused afterwards.
     */
    @JsonIgnore
    private CookieComparableUpdateVersion cookieComparableVersion;

    public static UpdateVersion version(String name, long version, String cookie) {
        return version(name, version, cookie, "");
    }

    public static UpdateVersion version(String name, long version, String cookie, String title) {
        return new UpdateVersion(name, version, cookie, title);
    }

    /**
     * Private, so it serves only this class or reflective creation; it starts from empty strings
     * and version 0.
     */
    private UpdateVersion() {
        this("", 0, "", "");
    }

    protected UpdateVersion(String name, long version, String cookie) {
        this(name, version, cookie, "");
    }

    protected UpdateVersion(String name, long version, String cookie, String title) {
        this.name = name;
        this.version = version;
        this.cookie = cookie;
        this.title = title;
    }

    public String getName() {
        return this.name;
    }

    public long getVersion() {
        return this.version;
    }

    public String getCookie() {
        return this.cookie;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Null gives false; otherwise name, version and cookie must all match, so (a, 3, x) and (a, 3,
     * y) are equal but not versionAndCookieEqual.
     */
    public boolean versionAndCookieEqual(UpdateVersion thatVersion) {
        if (thatVersion == null) {
            return false;
        }
        return cookieComparableVersion().equals(thatVersion.cookieComparableVersion());
    }

    public CookieComparableUpdateVersion cookieComparableVersion() {
        if (cookieComparableVersion == null) {
            cookieComparableVersion = new CookieComparableUpdateVersion(name, version, cookie);
        }
        return cookieComparableVersion;
    }

    /**
     * Its equals and hashCode cover all three fields, unlike those of UpdateVersion.
     */
    public static final class CookieComparableUpdateVersion {

        private final String name;
        private final long version;
        private final String cookie;

        private CookieComparableUpdateVersion(String name, long version, String cookie) {
            this.name = name;
            this.version = version;
            this.cookie = cookie;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof CookieComparableUpdateVersion)) return false;
            CookieComparableUpdateVersion that = (CookieComparableUpdateVersion) o;
            return version == that.version &&
                Objects.equals(name, that.name) &&
                Objects.equals(cookie, that.cookie);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, version, cookie);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires the exact same class, so a subclass instance never equals a plain
        // UpdateVersion, even with the same name and version.
        if (o == null || getClass() != o.getClass()) return false;
        UpdateVersion that = (UpdateVersion) o;
        return version == that.version && Objects.equals(name, that.name);
        // do not compare title
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields equals compares, keeping the two consistent.
        return Objects.hash(name, version);
    }

    @Override
    public String toString() {
        return ObjectUtils.reflectionToString(this);
    }

}
