/*
 * Supplies two preconfigured verifiers, one for registration tokens and one for evaluation tokens.
 * Both run the same RegistrationTokenVerifier logic and differ only in the pair of public keys
 * handed to it.
 */
package com.telteno.common.registration;

import com.telteno.common.util.time.TimeSource;

import java.util.Objects;

/**
 * Holds only static factory methods; being abstract keeps it from being instantiated directly.
 */
public abstract class VerifierFactory {

    /**
     * Base64 X.509 RSA public keys that decrypt and verify tokens made with the matching private
     * keys; the verifier decodes them on each use, so a broken string fails only then.
     */
    private static final String REG_DECRYPTION_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCI4yanqfjhnuivEpLRoQVoZEyA/Hk1etTzCt3NY6ndMpmmm95FK6oPExpGc2XGx+1nIA3Q2NMYZ5iz9T0CEzyl4IO+rNXJ14s+NiMVauPB2EpojrRDdnxSVjnO55ivJ2TZDGj3YDBu/lyc9j3j8pcfgbryMh46vQz0dIPuelodWwIDAQAB";
    private static final String REG_SIGNATURE_VERIFICATION_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCPR5RhC+R8dOSznKlZuytBSeAMkchFnfc1/5TOVvb38svH18Ix6OYOuFulx08kynp0kGXx6tDonBwyJOqDd4kGqGwe6QwkaO7OoKxSeUfDOlc5LPt2RtFASQ2LUPEtZDhzzkU+YNM1EsHVv4/YLKTtvEqC8bixc0PWt5H7jcyZMQIDAQAB";

    /**
     * A separate key pair, so a token made for one kind fails signature verification under the
     * other kind's verifier.
     */
    private static final String EV_DECRYPTION_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCY2Go4lt1YaMHOWiOKYQntO9Conok+Mk8ZX3aRaLJpfUWi+cs2EsIRVB1RV0taClM8I7PX3U5TpBkV+ex4XVtzCiviRNPbicTBJwAhUySnboqqLy2RqFpBC6+0kepaas5kaVQQHgfYOw31sWPCCvL0lX9NEu9uAwXOcrF+L71zswIDAQAB";
    private static final String EV_SIGNATURE_VERIFICATION_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCOwY6lBkQJqImWUWLKygB8i66TVEe3TuM0THBiFKW3EyG1Qrz4TAx4ltfVFIzEIb91/mYrlJ2GqgVeXnvgLUKmTyc5nSj9YVc1oPuc2dD4UUUuvj8BVY63iH1IHJ4SwXigQQnkvCDiynhZZa/I69Y0YtU7ZfvQspMlbM5k0C9iiQIDAQAB";

    /**
     * Creates a verifier for registration tokens.
     *
     * @param timeSource the source of the current time
     * @return verifier for registration tokens
     */
    public static TokenVerifier createRegistrationVerifier(TimeSource timeSource) {
        // Checked here so the failure points at the factory call; the verifier's constructor
        // rejects null as well.
        Objects.requireNonNull(timeSource);
        return new RegistrationTokenVerifier(timeSource, REG_DECRYPTION_PUBLIC_KEY, REG_SIGNATURE_VERIFICATION_PUBLIC_KEY);
    }

    /**
     * Creates a verifier for evaluation tokens.
     *
     * @param timeSource the source of the current time
     * @return verifier for evaluation tokens
     */
    public static TokenVerifier createEvaluationVerifier(TimeSource timeSource) {
        Objects.requireNonNull(timeSource);
        return new RegistrationTokenVerifier(timeSource, EV_DECRYPTION_PUBLIC_KEY, EV_SIGNATURE_VERIFICATION_PUBLIC_KEY);
    }
}
