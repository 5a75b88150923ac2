/*
 * Parses a comma-separated distinguished name into trimmed components, orders names component by
 * component ignoring case, and renders them as braced text or as a comma-joined name. The parent
 * container is the same name with its first component dropped.
 */
package com.telteno.common.util.ad;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;

/**
 * Distinguished name utility for getting Container DNs, DN comparing and
 * conversion to string suitable for exclusions.
 */
public final class DistinguishedName {

    private final List<String> components;

    public static DistinguishedName parseDN(String dnString) {
        // Splits only on commas not preceded by a backslash, so an escaped comma stays inside its
        // component; blank pieces are dropped.
        return new DistinguishedName(Stream.of(dnString.split("(?<!\\\\),")).map(String::trim).filter(StringUtils::isNotEmpty));
    }

    public static int compare(DistinguishedName dn1, DistinguishedName dn2) {
        for (int i = 0;; i++) {
            boolean dn1Ended = i >= dn1.components.size();
            boolean dn2Ended = i >= dn2.components.size();
            if (dn1Ended || dn2Ended) { //at least one of the DNs has ended
                // The name that runs out first sorts after the longer one, so comparing "a,b" with
                // "a,b,c" returns 1.
                return dn1Ended && dn2Ended ? 0 : dn1Ended ? 1 : -1;
            }
            final int componentComparison = dn1.components.get(i).compareToIgnoreCase(dn2.components.get(i));
            if (componentComparison != 0) {
                return componentComparison;
            }
        }
    }


    private DistinguishedName(Stream<String> components) {
        this.components = components.collect(Collectors.toList());
    }

    @Override
    public String toString() {
        if (components.isEmpty()) {
            return "";
        }
        // For components CN=x and DC=y this yields {CN=x}{DC=y}.
        return components.stream().collect(Collectors.joining("}{", "{", "}"));
    }


    public String toDnString() {
        return String.join(",", components);
    }

    public DistinguishedName getContainerDn() {
        return new DistinguishedName(components.stream().skip(1));
    }

    public List<String> getComponents() {
        return new ArrayList<>(components);
    }
}
