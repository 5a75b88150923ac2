/*
 * Reports installation progress on standard output as localized lines, one for each start, host
 * start, host success or failure, and finish event; all other callbacks keep the
 * NullInstallationObserver behaviour.
 */
package com.telteno.ritool;

import com.telteno.common.util.Resources;
import com.telteno.ritool.push.InstallationFailedException;
import com.telteno.ritool.push.NullInstallationObserver;

import java.util.List;

final class ConsoleInstallationObserver extends NullInstallationObserver {

	public void installationStarted(List<String> hostNames) {
		System.out.println(Resources.get("installationStarted"));
	}

	public void installationToHostStarted(String hostName) {
		System.out.println(Resources.get("installationForHostStarted", hostName));
	}

	/**
	 * The message argument is not printed; only the host name goes into the success line.
	 */
	public void installationToHostSuccessful(String hostName, String message) {
		System.out.println(Resources.get("installationSuccessful", hostName));
	}

	public void installationToHostFailed(String hostName, InstallationFailedException ex) {
		// The failure line includes the exception's localized message.
		System.out.println(Resources.get("installationFailed", hostName, ex.getLocalizedMessage()));
	}

	public void installationFinished() {
		System.out.println(Resources.get("installationFinished"));
	}
}
