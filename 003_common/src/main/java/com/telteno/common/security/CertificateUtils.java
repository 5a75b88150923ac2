/*
 * Static helpers for X.509 certificates. They read key identifier extensions, print and encode
 * certificates, build subject, organisational unit and alternative names for the local host, and
 * use dates and name markers to decide when a certificate needs renewal or replacement. The local
 * host helpers fall back step by step through system property overrides, the Active Directory
 * distinguished name on Windows, the host name or IP address from IOUtils, and fixed defaults. The
 * extension getters unwrap the DER octet string returned by getExtensionValue before BouncyCastle
 * parses it, and they yield null when the extension is absent.
 */
package com.telteno.common.security;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.net.ActiveDirectoryUtils;
import com.telteno.common.util.Platform;
import com.telteno.common.util.ad.DistinguishedName;

import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.HexDump;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.x509.AuthorityKeyIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.SubjectKeyIdentifier;

public abstract class CertificateUtils {
    /**
     * Obsolete subject name text indicates that certificate was self signed/unsigned copy of server certificate
     */
    private static final String DEPRECATED_TLS_SUBJECT = "F-Secure Policy Manager automatically generated self-signed certificate";

    /**
     * Old self-created signed CA certificated, can be indicated by the issuer/subject name
     */
    private static final String FSPM_CA = "F-Secure Policy Manager CA";

    /**
     * Returns the DER encoding, and rethrows the checked encoding exception unchecked so callers
     * need no try block.
     */
    public static byte[] getBody(X509Certificate certificate) {
        try {
            return certificate.getEncoded();
        } catch (CertificateEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Null when the certificate has no authority key identifier extension; otherwise the raw key
     * id bytes are wrapped so they compare by content.
     */
    public static KeyIdentifier getAuthorityKeyIdentifier(X509Certificate certificate) {
        final AuthorityKeyIdentifier extension = getAuthorityKeyIdentifierExtension(certificate);

        return extension != null
            ? new KeyIdentifier(extension.getKeyIdentifier())
            : null;
    }

    public static AuthorityKeyIdentifier getAuthorityKeyIdentifierExtension(X509Certificate certificate) {
        return AuthorityKeyIdentifier.getInstance(getExtensionValueBytes(certificate, Extension.authorityKeyIdentifier));
    }

    public static KeyIdentifier getSubjectKeyIdentifier(X509Certificate certificate) {
        SubjectKeyIdentifier extension = getSubjectKeyIdentifierExtension(certificate);

        return extension != null
            ? new KeyIdentifier(extension.getKeyIdentifier())
            : null;
    }

    public static SubjectKeyIdentifier getSubjectKeyIdentifierExtension(X509Certificate certificate) {
        return SubjectKeyIdentifier.getInstance(getExtensionValueBytes(certificate, Extension.subjectKeyIdentifier));
    }

    /**
     * getExtensionValue returns the extension value still wrapped in a DER OCTET STRING, or null
     * when the extension is absent. Unwrapping gives the inner encoding that the getInstance calls
     * above parse, and a null is passed back so the key identifier getters can return null.
     */
    private static byte[] getExtensionValueBytes(X509Certificate certificate, ASN1ObjectIdentifier extensionIdentifier) {
        byte[] valueAsDerOctetString = certificate.getExtensionValue(extensionIdentifier.getId());

        return valueAsDerOctetString != null ? ASN1OctetString.getInstance(valueAsDerOctetString).getOctets() : null;
    }

    /**
     * Value holder for key identifier bytes. equals and hashCode work on the array contents, so
     * identifiers read from separate certificates are equal when their bytes match.
     */
    public static final class KeyIdentifier {
        private final byte[] identifier;

        /**
         * Private, so instances come only from the two getters above; the array is kept as given,
         * not copied.
         */
        private KeyIdentifier(byte[] identifier) {
            this.identifier = identifier;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof KeyIdentifier)) {
                return false;
            }

            KeyIdentifier that = (KeyIdentifier) o;

            return Arrays.equals(identifier, that.identifier);
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(identifier);
        }

        /**
         * Writes a hex dump into an in-memory ByteArray used as the output stream, then prints it
         * after the simple class name; an IOException from the dump is rethrown unchecked.
         */
        @Override
        public String toString() {
            try {
                ByteArray hexDump = new ByteArray();

                HexDump.dump(identifier, 0, hexDump, 0);

                return getClass().getSimpleName() + " [\n" + hexDump.toAsciiString() + "]";
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Drops a leading '[' and cuts everything from the first 'Algorithm: [' onward, including the
     * whitespace before it. DOTALL lets the match span line breaks, so text ending 'Key: X\n
     * Algorithm: [SHA1withRSA]\n  Signature: ...' is cut right after 'Key: X'.
     */
    public static String toStringWithoutSignature(X509Certificate certificate) {
        String s = certificate.toString();

        if (s.startsWith("[")) {
            s = s.substring(1);
        }

        final Matcher matcher = Pattern.compile("\\s*Algorithm\\s*:\\s*\\[.*]", Pattern.DOTALL | Pattern.CASE_INSENSITIVE).matcher(s);

        if (matcher.find()) {
            s = s.substring(0, matcher.start());
        }

        return s;
    }

    /**
     * Order: a non-empty certForceSubject system property, then the Active Directory distinguished
     * name on Windows, then 'CN=' plus the host name, IP address or 'localhost'; e.g. host 'pc1'
     * gives 'CN=pc1'.
     */
    public static String getLocalHostSubjectName() {
        String subject = getForceLocalhostSubject().filter(it -> !it.isEmpty()).orElse(null);

        if (subject == null && Platform.currentPlatform().isWindows()) {
                subject = ActiveDirectoryUtils.getWithCom(ActiveDirectoryUtils::getActiveDirectoryDistinguishedName);
        }

        if (subject == null) {
            IOUtils.LocalHost localHost = IOUtils.getLocalHost();

            String name = localHost.getHostName();
            if (name == null) {
                name = localHost.getIpAddress();
            }
            if (name == null) {
                name = "localhost";
            }

            subject = "CN=" + name;
        }

        return subject;
    }

    /**
     * The host name becomes a DNS entry and the IP address an IP entry; loopback defaults are used
     * only when both are null. Entries from the certAdditionalDns and certAdditionalIp properties
     * are appended in every case.
     */
    public static List<GeneralName> getLocalHostSubjectAlternativeNames() {
        IOUtils.LocalHost localHost = IOUtils.getLocalHost();

        String hostName = localHost.getHostName();
        String ipAddress = localHost.getIpAddress();

        List<GeneralName> names = new ArrayList<>();

        if (hostName != null) {
            names.add(new GeneralName(GeneralName.dNSName, hostName));
        }

        if (ipAddress != null) {
            names.add(new GeneralName(GeneralName.iPAddress, ipAddress));
        }

        if (names.isEmpty()) {
            names.add(new GeneralName(GeneralName.dNSName, "localhost"));
            names.add(new GeneralName(GeneralName.iPAddress, "127.0.0.1"));
            names.add(new GeneralName(GeneralName.iPAddress, "::1"));
        }

        names.addAll(getAdditionalLocalhostDnsNames());
        names.addAll(getAdditionalLocalhostIpAddresses());

        return names;
    }

    /**
     * On Windows the container part of the Active Directory distinguished name is used. Otherwise
     * the domain is the host name after its first dot, e.g. 'pc1.corp.local' gives
     * 'OU=corp.local'; a name with no dot, or ending at its first dot, is kept whole, and a null
     * host name gives 'OU=localdomain'.
     */
    public static String getLocalHostOrganizationUnit() {
        String unit = null;

        if (Platform.currentPlatform().isWindows()) {
            String adDn = ActiveDirectoryUtils.getWithCom(ActiveDirectoryUtils::getActiveDirectoryDistinguishedName);
            if (adDn != null) {
                DistinguishedName dn = DistinguishedName.parseDN(adDn);
                unit = dn.getContainerDn().toDnString();
            }
        }

        if (unit == null) {
            IOUtils.LocalHost localHost = IOUtils.getLocalHost();

            String domainName = localHost.getHostName();
            if (domainName != null) {
                int i = domainName.indexOf('.');
                if (i != -1 && domainName.length() > i + 1) {
                    domainName = domainName.substring(i + 1);
                }
            }

            if (domainName == null) {
                domainName = "localdomain";
            }

            unit = "OU=" + domainName;
        }

        return unit;
    }

    /**
     * Return true if this certificate should already be renewed
     *
     * @param cert Existing certificate
     * @return true if we should renew certificate this possibly early
     */
    public static boolean isItTimeToRenew(X509Certificate cert, long now, long renewalPeriod) {
        // Times are in milliseconds, as getNotAfter().getTime() is. E.g. expiry 1000, period 200
        // and now 850 give 1050 > 1000, so true; now 800 gives 1000, which is false because the
        // test is strict.
        long expirationTime = cert.getNotAfter().getTime();

        return now + renewalPeriod > expirationTime;
    }

    /**
     * Return true if this certificate is self-signed from an older version and should be replaced even if not yet expired
     */
    public static boolean isDeprecatedSelfSigned(X509Certificate existingCert) {
        // True when the subject carries the old generated-certificate marker or the validity span
        // exceeds 99 * 365 = 36135 days.
        return existingCert.getSubjectX500Principal().getName().contains(DEPRECATED_TLS_SUBJECT)
            || Duration.between(existingCert.getNotBefore().toInstant(), existingCert.getNotAfter().toInstant()).toDays() > 99 * 365;
    }

    public static boolean isItTimeToReissueCaCertificate(X509Certificate existingCert) {
        // Both must hold: the issuer name contains the CA marker, and the certificate expires
        // within 365 days of the current clock.
        return existingCert.getIssuerX500Principal().getName().contains(FSPM_CA)
                && existingCert.getNotAfter().before(Date.from(Instant.now().plus(365, ChronoUnit.DAYS)));
    }

    /**
     * @return true if cert signed by FSPM CA based on name
     */
    public static boolean isFspmCaSigned(X509Certificate cert) {
        // Matches on issuer name text only; no signature is checked.
        return cert.getIssuerDN().getName().contains(FSPM_CA);
    }

    /**
     * Calculate expiration days with leap year handling for day values that correspond to full years
     */
    public static ZonedDateTime expirationTime(ZonedDateTime now, long certificateValidity) {
        // certificateValidity is in milliseconds. An exact multiple of 365 days (31,536,000,000
        // ms) is added as whole years with plusYears, so a span crossing a leap day ends on the
        // same calendar date; e.g. 63,072,000,000 ms adds 2 years. Any other value, such as 30
        // days, is added as plain milliseconds, and 0 counts as zero years and returns now.
        final long oneYear = Duration.ofDays(365).toMillis();

        if (certificateValidity % oneYear == 0) {
            long certificateValidityYears = certificateValidity / oneYear;

            return now.plusYears(certificateValidityYears);
        } else {
            return now.plus(certificateValidity, ChronoUnit.MILLIS);
        }
    }

    public static boolean isCertificateAuthority(X509Certificate cert) {
        // getBasicConstraints is -1 for a non-CA certificate and the path length limit, zero or
        // more, for a CA.
        return cert.getBasicConstraints() >= 0;
    }

    /**
     * Reads certAdditionalDns as a comma-separated list and trims each entry; an unset property
     * gives an empty list.
     */
    private static List<GeneralName> getAdditionalLocalhostDnsNames() {
        return Optional.ofNullable(System.getProperty("certAdditionalDns")).map(it ->
                Arrays.stream(it.split(",")).map(String::trim).map(name -> new GeneralName(GeneralName.dNSName, name)).collect(Collectors.toList())
        ).orElse(Collections.emptyList());
    }

    /**
     * Same parsing as the DNS list, but each entry becomes an IP address name.
     */
    private static List<GeneralName> getAdditionalLocalhostIpAddresses() {
        return Optional.ofNullable(System.getProperty("certAdditionalIp")).map(it ->
                Arrays.stream(it.split(",")).map(String::trim).map(name -> new GeneralName(GeneralName.iPAddress, name)).collect(Collectors.toList())
        ).orElse(Collections.emptyList());
    }

    /**
     * The caller filters out an empty value, so only a non-empty setting overrides the subject.
     */
    private static Optional<String> getForceLocalhostSubject() {
        return Optional.ofNullable(System.getProperty("certForceSubject"));
    }
}
