/*
 * Desktop entry point that chooses between batch and wizard operation. main hands a new instance
 * to AppLauncher, which supplies the AppEnvironment passed to run. run applies the configured
 * background colour and then parses the command-line properties. If an action was given,
 * InstallerImpl runs it with console progress output. Otherwise the remote installation wizard
 * opens, and the application exits with OK when its window closes.
 */
package com.telteno.ritool;

import com.telteno.common.awt.UiUtils;
import com.telteno.common.environment.AbstractApplication;
import com.telteno.common.environment.AppEnvironment;
import com.telteno.common.environment.AppLauncher;
import com.telteno.common.environment.ApplicationExecutionException;
import com.telteno.common.environment.ExitCode;
import com.telteno.common.util.FCollections;
import com.telteno.common.util.LocaleUtils;
import com.telteno.common.util.Resources;
import com.telteno.ritool.customizations.Customizations;
import com.telteno.ritool.push.InstallerImpl;
import com.telteno.ritool.ui.RemoteInstallationWizard;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public final class RITool extends AbstractApplication {

	public static void main(String[] args) {
		new AppLauncher(new RITool(), args);
	}

	RITool() {
	}

	public String getAppVisibleName() {
		return Resources.get("visibleAppName");
	}

	public void run(final AppEnvironment appEnvironment) throws ApplicationExecutionException {
		
		appEnvironment.isGuiAvailable();

		UiUtils.customizeBackgroundColor(Customizations.getBackgroundColor());
		
		// Throws for an unknown action or a missing required property, and returns null when no
		// action is set, which selects GUI mode.
		Arguments args = CommandLineArguments.get(appEnvironment.getPropertiesStore());
		if (args != null) {
			createInstaller(appEnvironment).start(args, new ConsoleInstallationObserver());
		} else {
			runInGuiMode(appEnvironment);
		}
	}

	private InstallerImpl createInstaller(AppEnvironment appEnvironment) {

		return new InstallerImpl(appEnvironment.getPropertiesStore());
	}

	private void runInGuiMode(final AppEnvironment appEnvironment) {

		final RemoteInstallationWizard wizard = new RemoteInstallationWizard(null, appEnvironment.getPropertiesStore(), appEnvironment.getSupportedResourceLocale());
		// windowClosed fires after the window is disposed, so the process ends with exit code OK
		// once the wizard is closed.
		wizard.getWindow().addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				appEnvironment.exit(ExitCode.CommonCode.OK);
			}
		});

		wizard.start();
	}

	public List<Locale> getSupportedLocales() {

		// Locale names are in language or language_country form, such as "pt_BR", and are
		// converted by LocaleUtils.NAME_TO_LOCALE_CONVERTER.
		return FCollections.convert(Arrays.asList("cs", "de", "es", "fi", "fr", "hu", "it", "nl", "sv",
												  "da", "el", "et", "ja", "no", "pl", "pt_BR",
												  "pt_PT", "ro", "ru", "sl", "tr", "zh_CN",
												  "zh_HK", "zh_TW"), LocaleUtils.NAME_TO_LOCALE_CONVERTER);
	}
}
