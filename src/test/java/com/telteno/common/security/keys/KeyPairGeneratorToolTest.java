/*
 * Tests the key pair generator tool both as a child process and through its static generate
 * method. The public key is loaded as DSA through SecurityUtils, and the private key is decrypted
 * from its file through EncryptedPrivateKey with the passphrase. keysMatch then confirms that the
 * two belong together. The cases cover a given and a generated passphrase, a wrong passphrase, a
 * corrupted key file, a usage error, and the shipped TestKeys.
 */
package com.telteno.common.security.keys;

import NortaZo.TelteNo.Administrator.EncryptedPrivateKey;

import com.telteno.common.ToolProcess;
import com.telteno.common.security.InvalidPassphraseException;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.security.SignatureAlgorithm;
import com.telteno.common.security.keys.test.TestKeys;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class KeyPairGeneratorToolTest {
    private static final String TOOL = KeyPairGeneratorTool.class.getName();

    @TempDir
    Path dir;

    /**
     * A wrong passphrase throws from getPrivateKey rather than making this return false.
     */
    private static boolean loadsAndMatches(Path pub, Path prv, String passphrase) throws Exception {
        PublicKey publicKey = SecurityUtils.loadPublicKey(SignatureAlgorithm.DSA, pub.toFile());
        PrivateKey privateKey = EncryptedPrivateKey.loadEncryptedPrivateKey(prv.toFile()).getPrivateKey(passphrase.toCharArray());
        return SecurityUtils.keysMatch(publicKey, privateKey);
    }

    @Test
    void toolWritesKeysThatLoadAndSign() throws Exception {
        // The relative file names are resolved in dir, where the test then reads them.
        ToolProcess given = ToolProcess.run(dir, List.of(), TOOL, "a.pub", "a.prv", "secret");
        assertEquals(0, given.exitCode(), given.output());
        assertTrue(loadsAndMatches(dir.resolve("a.pub"), dir.resolve("a.prv"), "secret"));

        // Without a passphrase the tool makes one and prints it.
        ToolProcess random = ToolProcess.run(dir, List.of(), TOOL, "b.pub", "b.prv");
        // A generated passphrase is printed after "Passphrase: " as exactly 20 word characters.
        // The captured group is what decrypts b.prv.
        Matcher printed = Pattern.compile("Passphrase: (\\w{20})").matcher(random.output());
        assertTrue(printed.find(), random.output());
        assertTrue(loadsAndMatches(dir.resolve("b.pub"), dir.resolve("b.prv"), printed.group(1)));
    }

    @Test
    void wrongPassphraseCorruptedKeyAndWrongArguments() throws Exception {
        File pub = dir.resolve("c.pub").toFile();
        File prv = dir.resolve("c.prv").toFile();
        KeyPairGeneratorTool.generate(pub, prv, "secret");
        assertThrows(InvalidPassphraseException.class,
                () -> EncryptedPrivateKey.loadEncryptedPrivateKey(prv).getPrivateKey("wrong".toCharArray()));

        // The file ends with the 16-byte passphrase digest after a 10-byte array header; the two cipher blocks
        // before it are zeroed, so the last block decrypts (with the fixed passphrase) to bytes with bad padding.
        byte[] bytes = Files.readAllBytes(prv.toPath());
        // The end index is exclusive, so the 32 bytes from length - 58 through length - 27 are
        // zeroed, which is two 16-byte blocks ending right before the last 26 bytes.
        Arrays.fill(bytes, bytes.length - 58, bytes.length - 26, (byte) 0);
        Files.write(prv.toPath(), bytes);
        // Corruption surfaces as a format error, distinct from the passphrase error above.
        assertThrows(EncryptedPrivateKey.InvalidFormatException.class,
                () -> EncryptedPrivateKey.loadEncryptedPrivateKey(prv).getPrivateKey("secret".toCharArray()));

        // A single argument is too few. The tool exits with 1 and prints a usage line showing that
        // the passphrase is optional.
        ToolProcess usage = ToolProcess.run(dir, List.of(), TOOL, "only-one");
        assertEquals(1, usage.exitCode());
        assertTrue(usage.output().contains("<public-key-file> <private-key-file> [<passphrase>]"), usage.output());
    }

    @Test
    void shippedTestKeysLoad() {
        // The shipped test pair must be a matching public and private key.
        assertTrue(SecurityUtils.keysMatch(TestKeys.TEST_KEY_PAIR.getPublic(), TestKeys.TEST_KEY_PAIR.getPrivate()));
    }
}
