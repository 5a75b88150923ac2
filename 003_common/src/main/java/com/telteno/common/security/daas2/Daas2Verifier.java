/*
 * Verifies a package folder's manifest signature through a native DAAS2 library called via JNA.
 * The constructor creates a native context and sets its namespace. checkSignature then finds a .mf
 * file, builds a manifest context on that context, verifies, and on failure copies invalid,
 * missing and extra entries into instance lists before throwing. close releases the context, so
 * the verifier belongs in try-with-resources. Native calls return pointers whose numeric value is
 * a status code, where zero is success. The entry lists only grow, so getFailedEntries reports
 * everything gathered over the verifier's lifetime.
 */
package com.telteno.common.security.daas2;

import com.sun.jna.Pointer;
import com.sun.jna.WString;
import com.sun.jna.ptr.PointerByReference;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class Daas2Verifier implements AutoCloseable {
    private final static long DAAS2_SUCCESS = 0;
    /**
     * Status returned by daas2_next_item_wchar once a native list has no more items.
     */
    private final static long DAAS2_ERR_END_OF_FILE = 77;

    private final List<Daas2Entry> daas2InvalidEntries = new ArrayList<>();
    private final List<Daas2Entry> daas2MissingEntries = new ArrayList<>();
    private final List<Daas2Entry> daas2ExtraEntries = new ArrayList<>();

    private final Daas2Library daas2Library;
    private final Path localAclPath;

    /**
     * Native context created once per verifier, and every manifest context is built from it until
     * close destroys it.
     */
    private final Pointer daas2Context;
    /**
     * Scratch holder reused by successive native calls that return their status directly.
     */
    private Pointer resultPtr;
    /**
     * Out-parameter that the create calls write their status through, since they return the
     * created object instead.
     */
    private final PointerByReference resultRef = new PointerByReference();

    public Daas2Verifier(Path localAclPath) {
        this.localAclPath = localAclPath;

        daas2Library = Daas2LibraryInstance.INSTANCE.getLibrary();

        daas2Context = daas2Library.daas2_create(resultRef);
        if (errorsOccurred(resultRef)) {
            throw new Daas2InternalVerificationException("Failed to initialize DAAS2 library: " + getMessage(resultRef));
        }

        // Runs only after the context was created successfully, because the namespace is set on
        // that context.
        resultPtr = daas2Library.daas2_set_namespace_wchar(daas2Context, new WString("Daas2Verifier"));
        if (errorsOccurred(resultPtr)) {
            throw new Daas2InternalVerificationException("Failed to set namespace: " + getMessage(resultPtr));
        }
    }


    /**
     * Checks the signature of a product on the file system.
     *
     * @param packagePath path to the folder on file system
     * @param daas2ManifestAuth DaaS2 manifest authority
     * @throws Daas2VerificationException - if the signature or product contents are incorrect
     * @throws Daas2InternalVerificationException - if some internal error occurred
     */
    public void checkSignature(Path packagePath, String daas2ManifestAuth) throws Daas2VerificationException {
        Objects.requireNonNull(packagePath);

        final Optional<Path> foundMfPath;
        // Depth 1 searches packagePath itself and its direct children only. The lambda matches any
        // path ending in ".mf", and the first found wins. try-with-resources closes the directory
        // stream.
        try (Stream<Path> allManifestPaths = Files.find(packagePath, 1,
                (path, attributes) -> path.toString().endsWith(".mf")))
        {
            foundMfPath = allManifestPaths.findFirst();
        } catch (IOException e) {
            throw new Daas2InternalVerificationException("Failed to search for *.mf in \"" + packagePath + "\"", e);
        }

        // An absent manifest counts as bad package content, not an internal failure.
        Path mfPath = foundMfPath.orElseThrow(() ->
                new Daas2InvalidContentException("Could not find any *.mf in \"" +  packagePath + "\""));

        Pointer mfContext = daas2Library.daas2_manifest_context_create_wchar(daas2Context,
                new WString(packagePath.toString()),
                new WString(mfPath.toString()),
                new WString(daas2ManifestAuth),
                resultRef);
        if (errorsOccurred(resultRef)) {
            throw new Daas2InternalVerificationException("Failed to create manifest context: " + getMessage(resultRef));
        }

        // The extra ACL directory is optional, and a null path skips it.
        if (localAclPath != null) {
            resultPtr = daas2Library.daas2_set_extra_acl_directory_wchar(mfContext, new WString(localAclPath.toString()));
            if (errorsOccurred(resultPtr)) {
                throw new Daas2InternalVerificationException("Failed to set extra acl directory: " + getMessage(resultPtr));
            }
        }
        // Names the manifest's own file for the library to ignore. This call's status is not
        // checked.
        daas2Library.daas2_ignore_filename_wchar(mfContext, new WString(foundMfPath.get().getFileName().toString()));

        // The finally block destroys the manifest context both after success and when the failure
        // exception is thrown.
        try {
            // Passes DAAS2_SUCCESS, which is 0, for both trailing arguments.
            Pointer verificationResult = daas2Library.daas2_verify_manifest(mfContext, DAAS2_SUCCESS, DAAS2_SUCCESS);
            if (errorsOccurred(verificationResult)) {
                resultPtr = daas2Library.daas2_invalid_entries(mfContext);
                if (errorsOccurred(resultPtr)) {
                    daas2InvalidEntries.addAll(getDaas2Entries(resultPtr));
                }

                resultPtr = daas2Library.daas2_missing_entries(mfContext);
                if (errorsOccurred(resultPtr)) {
                    daas2MissingEntries.addAll(getDaas2Entries(resultPtr));
                }

                resultPtr = daas2Library.daas2_extra_entries(mfContext);
                if (errorsOccurred(resultPtr)) {
                    daas2ExtraEntries.addAll(getDaas2Entries(resultPtr));
                }

                // The message holds every entry collected so far by this verifier, not only those
                // from this call.
                throw new Daas2SignatureVerificationException(
                        "Signature verification failed: " + getMessage(verificationResult) + "\n" + getFailedEntries());
            }
        }
        finally {
            daas2Library.daas2_manifest_context_destroy(mfContext);
        }
    }


    @Override
    public void close() {
        if (daas2Context != null) {
            daas2Library.daas2_destroy(daas2Context);
        }
    }

    public String getFailedEntries() {
        // Each empty list adds an empty string, so with no entries the result is "". With one
        // invalid entry e, it is "Invalid entries: {e}\n".
        String invalidEntries = !daas2InvalidEntries.isEmpty() ? "Invalid entries: " + getDaas2EntriesString(daas2InvalidEntries) : "";
        String missingEntries = !daas2MissingEntries.isEmpty() ? "Missing entries: " + getDaas2EntriesString(daas2MissingEntries) : "";
        String extraEntries = !daas2ExtraEntries.isEmpty() ? "Extra entries: " + getDaas2EntriesString(daas2ExtraEntries) : "";
        return invalidEntries + missingEntries + extraEntries;
    }

    private boolean errorsOccurred(PointerByReference error) {
        // Reads the pointer stored in the reference's memory and compares its address value to
        // zero.
        return Pointer.nativeValue(error.getPointer().getPointer(0)) != DAAS2_SUCCESS;
    }

    private boolean errorsOccurred(Pointer error) {
        return Pointer.nativeValue(error) != DAAS2_SUCCESS;
    }

    private String getMessage(PointerByReference error) {
        return daas2Library.daas2_error_string(error.getPointer().getPointer(0));
    }

    private String getMessage(Pointer error) {
        return daas2Library.daas2_error_string(error);
    }

    private String getDaas2EntriesString(List<Daas2Entry> daas2Entries) {
        // Joins entries inside braces, so entries a and b give "{a\nb}\n".
        return daas2Entries.stream().map(Daas2Entry::toString).collect(Collectors.joining("\n", "{", "}\n"));
    }

    /**
     * Pulls items until the end-of-file status. Pointer.nativeValue(null) is 0, so the first pass
     * always runs. The list is rewound afterwards so it can be read again from the start.
     */
    private List<Daas2Entry> getDaas2Entries(Pointer daas2List) {
        List<Daas2Entry> entries = new ArrayList<>();
        Pointer result = null;
        while (Pointer.nativeValue(result) != DAAS2_ERR_END_OF_FILE) {
            PointerByReference nameRef = new PointerByReference();
            PointerByReference timestampRef = new PointerByReference();

            result = daas2Library.daas2_next_item_wchar(daas2List, nameRef, timestampRef, 0L);
            if (!errorsOccurred(result)) {
                // A null native string gives a null name rather than failing, and the same holds
                // for the timestamp below.
                String name = nameRef.getPointer().getPointer(0) == null ? null :
                        nameRef.getPointer().getPointer(0).getWideString(0);

                String timestamp = timestampRef.getPointer().getPointer(0) == null ? null :
                        timestampRef.getPointer().getPointer(0).getWideString(0);

                entries.add(new Daas2Entry(name, timestamp));
            }
        }
        daas2Library.daas2_list_rewind(daas2List);
        return entries;
    }
}
