/*
 * Wraps an action that starts an installer on the host. Before it, clears the installer's result
 * and acknowledgement registry values in both the plain and the Wow6432Node locations. After it,
 * polls both locations for a result, writes an acknowledgement beside the one found and turns the
 * result into success or an InstallationFailedException. The wait is bounded by a timeout in
 * seconds read from the properties store.
 */
package com.telteno.ritool.push;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.Resources;
import com.telteno.ritool.winapi.RegistryValue;
import com.telteno.ritool.winapi.RegistryValueId;
import com.telteno.ritool.winapi.WindowsHost;
import com.telteno.ritool.winapi.WindowsHostException;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Waits for the installer to signal that installation has finished by writing the result to the registry
 * and reads the result.
 */
public final class InstallPackageAction extends InstallationActionDecorator {
    private final PropertiesStore propertiesStore;

    public InstallPackageAction(PropertiesStore propertiesStore, InstallationAction delegate) {
        super(delegate);
        this.propertiesStore = propertiesStore;
    }

    /**
     * Stale values from an earlier run would otherwise be read as this run's result.
     */
    @Override
    protected void init(WindowsHost host, InstallationObserver observer) throws InstallationFailedException {
        try {
            observer.installationToHostStepStarted(host.getName(),
                    InstallationObserver.InstallationStep.CLEANING_REGISTRY_KEYS);
            host.deleteRegistryValue(getInstallerResultRegValue32());
            host.deleteRegistryValue(getInstallerAckRegValue32());
            host.deleteRegistryValue(getInstallerResultRegValue64());
            host.deleteRegistryValue(getInstallerAckRegValue64());
            observer.installationToHostStepFinished(host.getName());
        } catch (WindowsHostException ex) {
            throw new InstallationFailedException(ex);
        }
    }

    /**
     * delegateResult is ignored and null is returned on success. The acknowledgement is written
     * before the check, so a failure result is acknowledged too; after a timeout nothing is
     * written.
     */
    @Override
    protected String runAction(WindowsHost host, InstallationObserver observer, String delegateResult)
            throws InstallationFailedException, InterruptedException {
        try {
            observer.installationToHostStepStarted(host.getName(),
                    InstallationObserver.InstallationStep.WAITING_FOR_INSTALLATION_RESULT);
            RegistryValue result = waitForResult(host,
                    getInstallerResultRegValue32(), getInstallerResultRegValue64());
            if (result != null)
                writeAck(host, getAckIdCorrespondingToResult(result.getId()));
            checkResult(result);
            observer.installationToHostStepFinished(host.getName());

            return null;
        } catch (WindowsHostException ex) {
            throw new InstallationFailedException(ex);
        }
    }

    /**
     * Reads once, then every 500 ms for twice the configured seconds: a timeout of 60 gives 120
     * further reads, about 60 seconds plus read time, and 0 or less gives only the first read.
     * Returns null if nothing appeared.
     */
    private RegistryValue waitForResult(WindowsHost host, RegistryValueId... regValues)
            throws WindowsHostException, InterruptedException {
        RegistryValue result = getAnyRegistryValue(host, regValues);
        int timeoutInSeconds = propertiesStore.getIntProperty("com.telteno.ritool.installPackageTimeout");
        int waitCycles = timeoutInSeconds * 2;
        while (result == null && waitCycles > 0) {
            Thread.sleep(500);
            result = getAnyRegistryValue(host, regValues);
            --waitCycles;
        }
        return result;
    }

    /**
     * Uses equals because each getter builds a new RegistryValueId; any id other than the
     * plain-location result maps to the Wow6432Node acknowledgement.
     */
    private RegistryValueId getAckIdCorrespondingToResult(RegistryValueId resultId) {
        return (resultId.equals(getInstallerResultRegValue32())) ?
                getInstallerAckRegValue32() : getInstallerAckRegValue64();
    }

    /**
     * Checks ids in order and returns the first one holding a value, so the plain location wins
     * when both are set.
     */
    private RegistryValue getAnyRegistryValue(WindowsHost host, RegistryValueId[] regValueIds)
            throws WindowsHostException {
        for (RegistryValueId regValueId : regValueIds) {
            String value = host.getRegistryValue(regValueId);
            if (value != null)
                return new RegistryValue(regValueId, value);
        }
        return null;
    }

    private void writeAck(WindowsHost host, RegistryValueId regValueId) throws WindowsHostException {
        // The acknowledgement value is the current time as text.
        host.setRegistryValue(regValueId, Calendar.getInstance().getTime().toString());
    }

    private void checkResult(RegistryValue result) throws InstallationFailedException {
        if (result == null)
            throw new InstallationFailedException(Resources.getDefaultString("installer.timeoutElapsed"),
                    Resources.get("installer.timeoutElapsed"));

        String resultString = result.getValue();
        // Newlines become spaces so the single-line pattern below can match a multi-line message.
        resultString = resultString.replaceAll("\\n", " ");   // leave just one line

        // Accepts a word, a colon and a signed integer, followed either by an optional comma and
        // spaces or by a comma and a double-quoted message. Example: Setup:0 succeeds;
        // Setup:5,"Disk full" fails with code 5 and message Disk full.
        Matcher matcher =
                Pattern.compile("^(\\w+):(-?\\d+)(?:,?\\s*|,\"(.*)\")$").
                matcher(resultString);
        if (! matcher.matches())
            throw new InstallationFailedException(Resources.getDefaultString("installer.invalidResultFormat"),
                    Resources.get("installer.invalidResultFormat"));

        // The leading word is not checked; only the code decides, and any non-zero code, negatives
        // included, is a failure.
        int installerCode = Integer.parseInt(matcher.group(2));
        if (installerCode != 0) {
            String errorMessage = matcher.group(3);
            if (errorMessage != null)
                errorMessage = errorMessage.trim();
            // A missing or blank quoted message falls back to a localized unknown-error text.
            if (StringUtils.isNullOrEmpty(errorMessage))
                errorMessage = Resources.get("installer.unknownError");
            throw new InstallationFailedException(
                    Resources.getDefaultString(
                            "installer.installationFailed",
                            errorMessage,
                            installerCode),
                    Resources.get(
                            "installer.installationFailed",
                            errorMessage,
                            installerCode));
        }
    }

    /**
     * Each getter returns a fresh id; the 32 and 64 variants differ only in the Wow6432Node path
     * segment.
     */
    private RegistryValueId getInstallerResultRegValue32() {
        return new RegistryValueId(RegistryValueId.Hive.HKEY_LOCAL_MACHINE,
                "Software\\Data Fellows\\F-Secure\\FsInstaller",
                "Result");
    }

    private RegistryValueId getInstallerAckRegValue32() {
        return new RegistryValueId(RegistryValueId.Hive.HKEY_LOCAL_MACHINE,
                "Software\\Data Fellows\\F-Secure\\FsInstaller",
                "ACK");
    }

    private RegistryValueId getInstallerResultRegValue64() {
        return new RegistryValueId(RegistryValueId.Hive.HKEY_LOCAL_MACHINE,
                "Software\\Wow6432Node\\Data Fellows\\F-Secure\\FsInstaller",
                "Result");
    }

    private RegistryValueId getInstallerAckRegValue64() {
        return new RegistryValueId(RegistryValueId.Hive.HKEY_LOCAL_MACHINE,
                "Software\\Wow6432Node\\Data Fellows\\F-Secure\\FsInstaller",
                "ACK");
    }
}
