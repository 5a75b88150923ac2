/*
 * Tests a round trip of registration tokens. A generator built from two freshly generated RSA
 * private keys issues tokens, and a verifier built from the public halves of the same pairs checks
 * them. Both share a clock lambda that reads the mutable `now` field, so a test moves time by
 * assigning `now`, and the verifier sees the new value on its next call. The cases cover
 * lower-cased customer and installation ids, the notification window before expiry, the generic
 * installation id, tampered input, and the factory verifiers, which refuse these tokens.
 */
package com.telteno.common.registration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.telteno.common.util.time.TimeSource;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;

import org.junit.jupiter.api.Test;

/** Tokens are made with key pairs generated here; no key is kept anywhere. */
class RegistrationTokenTest {

    /**
     * Not final on purpose: the clock lambda below reads the current value on every call, so
     * assigning `now` later moves time for both the generator and the verifier.
     */
    private long now = 1_000_000;
    private final TimeSource clock = () -> now;
    private final KeyPair encryption = keyPair();
    private final KeyPair signing = keyPair();
    /**
     * The generator gets base64 of the encoded private keys, and the verifier below gets the
     * public keys of the same two pairs.
     */
    private final TokenGenerator generator = new RegistrationTokenGenerator(clock,
            base64(encryption.getPrivate().getEncoded()), base64(signing.getPrivate().getEncoded()));
    private final TokenVerifier verifier = new RegistrationTokenVerifier(clock,
            base64(encryption.getPublic().getEncoded()), base64(signing.getPublic().getEncoded()));

    @Test
    void generatedTokenIsVerifiedWithItsKeys() {
        // A lifetime of 1000 and a lead of 100 give expiry at now + 1000 and notification at now +
        // 1000 - 100 = now + 900, as the assertions check. Ids given in upper case are matched and
        // reported in lower case.
        String token = generator.generate("CN-123", "Inst-1", 1000, 100);

        assertTrue(verifier.isValid("cn-123", "inst-1", token));
        // A token with a valid signature is still not "the" token when either the installation id
        // or the customer number differs.
        assertFalse(verifier.isToken("cn-123", "inst-2", token));
        assertFalse(verifier.isToken("cn-999", "inst-1", token));
        assertEquals("cn-123", verifier.getCustomerNumber(token));
        RegistrationTokenDetails details = verifier.getDetails(token);
        assertEquals("inst-1", details.getInstallationId());
        assertEquals(now + 1000, details.getExpirationTime());
        assertEquals(now + 900, details.getNotificationTime());
    }

    @Test
    void notificationWindowAndExpiry() {
        String token = generator.generate("cn", "inst", 1000, 100);
        long start = now;

        // The notification time is start + 900, so 899 falls before it and 901 after it. The token
        // stays valid inside that window.
        now = start + 899;
        assertFalse(verifier.requiresNotification("cn", "inst", token));
        now = start + 901;
        assertTrue(verifier.requiresNotification("cn", "inst", token));
        assertTrue(verifier.isValid("cn", "inst", token));
        // At exactly start + 1000 the token is no longer valid, but it is still recognised and its
        // expiration time can still be read.
        now = start + 1000;
        assertFalse(verifier.isValid("cn", "inst", token));
        assertTrue(verifier.isToken("cn", "inst", token));
        assertEquals(start + 1000, verifier.getExpirationTime("cn", "inst", token));
    }

    @Test
    void genericInstallationIdMatchesAnyInstallation() {
        // A zero notification lead is accepted. The generic id matches any installation id passed
        // in, including null.
        String token = generator.generate("cn", RegistrationTokenConstants.GENERIC_INSTALLATION_ID, 1000, 0);

        assertTrue(verifier.isValid("cn", "any", token));
        assertTrue(verifier.isValid("cn", null, token));
    }

    @Test
    void tamperedTokenHasNoDetails() {
        byte[] bytes = Base64.getDecoder().decode(generator.generate("cn", "inst", 1000, 0));
        // Flipping the lowest bit of the last byte breaks the token. getDetails then returns null
        // instead of throwing, as it also does for plain text.
        bytes[bytes.length - 1] ^= 1;
        String tampered = base64(bytes);

        assertNull(verifier.getDetails(tampered));
        assertFalse(verifier.isToken("cn", "inst", tampered));
        assertNull(verifier.getDetails("not a token"));
    }

    @Test
    void productVerifiersRefuseGeneratedTokens() {
        String token = generator.generate("cn", RegistrationTokenConstants.GENERIC_INSTALLATION_ID, 1000, 0);

        // Both verifiers come from the factory with the same clock. Tokens from this test's
        // generator are not recognised, not valid, and yield no details.
        for (TokenVerifier productVerifier : new TokenVerifier[] {
                VerifierFactory.createRegistrationVerifier(clock), VerifierFactory.createEvaluationVerifier(clock)}) {
            assertFalse(productVerifier.isToken("cn", "inst", token));
            assertFalse(productVerifier.isValid("cn", "inst", token));
            assertNull(productVerifier.getDetails(token));
        }
    }

    private static KeyPair keyPair() {
        // Any provider failure is wrapped in an unchecked exception so that field initializers can
        // call this method.
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
