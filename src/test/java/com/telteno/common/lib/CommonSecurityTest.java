/*
 * Checks jar signing and verification, key files, certificate inspection, triple-DES key parity
 * and key-store writes done as transactions. One helper streams entries into a zip while feeding
 * the same bytes to a JarSignature, which writes its own files after the entries. A second helper
 * splices one jar's signature files onto another jar's entries. Verification reads each result
 * back with a named signer and a public key. Certificates are built in memory with Bouncy Castle,
 * and key files and key stores live in the JUnit temporary folder.
 */
package com.telteno.common.lib;

import NortaZo.TelteNo.Administrator.EncryptedPrivateKey;

import com.telteno.common.security.CertificateExtensionsKtKt;
import com.telteno.common.security.CertificateUtils;
import com.telteno.common.security.KeyLoadingException;
import com.telteno.common.security.KeyStoreSpec;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.security.SignatureAlgorithm;
import com.telteno.common.security.crypto.DESedeUtils;
import com.telteno.common.security.crypto.DesEdeUtils;
import com.telteno.common.security.keys.KeyPairGeneratorTool;
import com.telteno.common.util.jar.FscJarSignature;
import com.telteno.common.util.jar.FscSignedJarVerifier;
import com.telteno.common.util.jar.JarSignature;
import com.telteno.common.util.jar.JarVerificationException;
import com.telteno.common.util.jar.NullJarSignature;
import com.telteno.common.util.jar.UnsignedJarException;
import com.telteno.common.util.zip.FZipOutputStream;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Map;
import java.util.zip.ZipEntry;

import static org.junit.jupiter.api.Assertions.*;

/** Signed jars, keys, certificates and key stores of the common library. */
class CommonSecurityTest {

    @TempDir
    Path dir;

    /** Writes the entries as a jar through the given signature, as its callers do. */
    static byte[] jar(JarSignature signature, Map<String, String> entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (FZipOutputStream zip = new FZipOutputStream(bytes)) {
            for (Map.Entry<String, String> entry : entries.entrySet()) {
                byte[] content = entry.getValue().getBytes(StandardCharsets.UTF_8);
                // Each entry is written to the zip, and then the same bytes go through the
                // signature's start, process and end calls, named by the entry path.
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(content);
                signature.startSigningEntry();
                signature.processEntryBytes(content, 0, content.length);
                signature.endSigningEntry(entry.getKey());
            }
            // The signature's files are written after all the entries, before the stream closes.
            signature.write(zip);
        }
        return bytes.toByteArray();
    }

    static boolean verify(byte[] jar, PublicKey key, boolean allowUnsigned) throws Exception {
        // allowUnsigned decides whether a jar without signature files throws or returns false.
        try (FscSignedJarVerifier verifier = new FscSignedJarVerifier(new ByteArrayInputStream(jar), "signer", key, allowUnsigned)) {
            return verifier.verifySignature();
        }
    }

    @Test
    void signedJarVerifiesAndTamperedOrUnsignedJarIsRefused() throws Exception {
        File pub = dir.resolve("k.pub").toFile();
        File prv = dir.resolve("k.prv").toFile();
        // Writes a key pair to the two files, with the private one protected by the password
        // secret.
        KeyPairGeneratorTool.generate(pub, prv, "secret");
        PublicKey publicKey = SecurityUtils.loadPublicKey(SignatureAlgorithm.DSA, pub);
        // The password given here must be the one used to write the file.
        PrivateKey privateKey = EncryptedPrivateKey.loadEncryptedPrivateKey(prv).getPrivateKey("secret".toCharArray());
        Map<String, String> entries = Map.of("a.txt", "alpha", "dir/b.txt", "beta");

        byte[] signed = jar(new FscJarSignature(privateKey, "signer"), entries);
        // The intact jar verifies as true under the matching public key.
        assertTrue(verify(signed, publicKey, false));

        // The signed META-INF files put beside entries whose text was changed after signing.
        byte[] forged = jar(NullJarSignature.INSTANCE, Map.of("a.txt", "alphA", "dir/b.txt", "beta"));
        // One changed letter in a.txt must break verification, even though the signature files
        // themselves are genuine.
        assertThrows(JarVerificationException.class, () -> verify(spliceSignature(signed, forged), publicKey, false));

        KeyPair other = SecurityUtils.getStandardKeyPairGenerator(SignatureAlgorithm.DSA).generateKeyPair();
        // A key other than the signer's is refused.
        assertThrows(JarVerificationException.class, () -> verify(signed, other.getPublic(), false));

        byte[] unsigned = jar(NullJarSignature.INSTANCE, entries);
        // Without allowUnsigned, a jar that lacks signature files throws; with it, verify returns
        // false.
        assertThrows(UnsignedJarException.class, () -> verify(unsigned, publicKey, false));
        assertFalse(verify(unsigned, publicKey, true));
    }

    /** The forged jar's entries followed by the signed jar's META-INF files. */
    private static byte[] spliceSignature(byte[] signedJar, byte[] forgedJar) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (FZipOutputStream zip = new FZipOutputStream(bytes)) {
            // The forged jar is read first, so its entries come before the signature files.
            for (byte[] source : new byte[][] {forgedJar, signedJar}) {
                try (java.util.zip.ZipInputStream in = new java.util.zip.ZipInputStream(new ByteArrayInputStream(source))) {
                    for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                        // The forged jar's side is false, which keeps its entries outside
                        // META-INF; the signed jar's side is true, which keeps only its META-INF
                        // entries; the arrays are compared by identity.
                        if (e.getName().startsWith("META-INF/") == (source == signedJar)) {
                            zip.putNextEntry(new ZipEntry(e.getName()));
                            // Copies the current entry's bytes up to the end of that entry.
                            in.transferTo(zip);
                        }
                    }
                }
            }
        }
        return bytes.toByteArray();
    }

    @Test
    void keysCertificatesAndDesEdeKeys() throws Exception {
        KeyPair dsa = SecurityUtils.getStandardKeyPairGenerator(SignatureAlgorithm.DSA).generateKeyPair();
        File pub = dir.resolve("dsa.pub").toFile();
        SecurityUtils.storePublicKey(dsa.getPublic(), pub);
        // Keys that are stored and loaded again must still pair with the private key.
        assertTrue(SecurityUtils.keysMatch(SecurityUtils.loadPublicKey(SignatureAlgorithm.DSA, pub), dsa.getPrivate()));
        // Three bytes replace the key file, so loading it must fail.
        Files.write(pub.toPath(), new byte[] {1, 2, 3});
        KeyLoadingException bad = assertThrows(KeyLoadingException.class, () -> SecurityUtils.loadPublicKey(SignatureAlgorithm.DSA, pub));
        assertTrue(bad.getMessage().startsWith("Cannot load the key: "), bad.getMessage());

        X509Certificate cert = selfSigned(true);
        // Only the certificate whose basic constraints mark a CA counts as one.
        assertTrue(CertificateUtils.isCertificateAuthority(cert));
        assertFalse(CertificateUtils.isCertificateAuthority(selfSigned(false)));
        assertNotNull(CertificateUtils.getSubjectKeyIdentifier(cert));
        // Reading the identifier twice gives equal values.
        assertEquals(CertificateUtils.getSubjectKeyIdentifier(cert), CertificateUtils.getSubjectKeyIdentifier(cert));
        // No authority key identifier extension was added, so null is expected.
        assertNull(CertificateUtils.getAuthorityKeyIdentifier(cert));
        String text = CertificateExtensionsKtKt.toStringWithoutSignature(cert);
        // The text keeps the subject but leaves out the signature algorithm block.
        assertTrue(text.contains("CN=Test") && !text.contains("Algorithm: ["), text);
        assertTrue(CertificateUtils.getLocalHostSubjectName().startsWith("CN="));

        // 24 bytes hold three 8-byte DES keys.
        byte[] key = new byte[24];
        for (int i = 0; i < key.length; i++) {
            // The bytes follow i * 37 + 2 modulo 256 after the cast: 2, 39, 76 and so on, with i =
            // 7 giving 261, stored as 5.
            key[i] = (byte) (i * 37 + 2);
        }
        byte[] copy = key.clone();
        // 39 has four set bits, an even count, so under DES odd parity the raw key is not yet
        // adjusted.
        assertFalse(DesEdeUtils.isKeyParityAdjusted(key));
        DesEdeUtils.adjustKeyParity(key);
        // The two helper classes must adjust the same input to identical bytes.
        DESedeUtils.adjustKeyParity(copy);
        assertArrayEquals(key, copy);
        assertTrue(DesEdeUtils.isKeyParityAdjusted(key) && DESedeUtils.isKeyParityAdjusted(key));
        assertFalse(DesEdeUtils.isWeakKey(key) || DESedeUtils.isWeakKey(key));
        byte[] weak = new byte[24];
        java.util.Arrays.fill(weak, (byte) 0x01);
        // A key made only of 0x01 bytes must count as weak in both classes.
        assertTrue(DesEdeUtils.isWeakKey(weak) && DESedeUtils.isWeakKey(weak));
    }

    private static X509Certificate selfSigned(boolean ca) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        X500Name name = new X500Name("CN=Test");
        // Issuer and subject are the same name, and the certificate is valid for one day,
        // 86,400,000 ms.
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
                new Date(), new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic());
        // A non-critical subject key identifier derived from the public key.
        builder.addExtension(Extension.subjectKeyIdentifier, false,
                new JcaX509ExtensionUtils().createSubjectKeyIdentifier(pair.getPublic()));
        if (ca) {
            // Critical basic constraints with the CA flag set.
            builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
        }
        // The certificate is signed with its own private key, which makes it self-signed.
        return new JcaX509CertificateConverter().getCertificate(
                builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
    }

    @Test
    void keyStoreWritesThroughNewFileAndKeepsOldOneOnFailure() throws Exception {
        Path path = dir.resolve("ks/store.jks");
        // The store's folder does not exist yet, so the first transaction must create it; the
        // createDirectory call below needs that parent.
        KeyStoreSpec spec = new KeyStoreSpec(path, "pw".toCharArray());
        X509Certificate cert = selfSigned(false);
        // Sets the certificate entry inside a transaction, and the check after it finds the entry
        // in a freshly loaded store.
        spec.doInTransaction(ks -> ks.setCertificateEntry("one", cert));
        assertTrue(spec.loadKeyStore().containsAlias("one"));
        // Saved so the file can be compared byte for byte after the failed transaction.
        byte[] before = Files.readAllBytes(path);

        // The ".new" file cannot be written (a folder stands in its place): the store stays as it was.
        Files.createDirectory(dir.resolve("ks/store.jks.new"));
        assertThrows(Exception.class, () -> spec.doInTransaction(ks -> ks.setCertificateEntry("two", cert)));
        assertArrayEquals(before, Files.readAllBytes(path));
        KeyStore kept = spec.loadKeyStore();
        assertTrue(kept.containsAlias("one") && !kept.containsAlias("two"));
        // No backup file is left behind after the failure.
        assertFalse(Files.exists(dir.resolve("ks/store.jks.bak")));
    }
}
