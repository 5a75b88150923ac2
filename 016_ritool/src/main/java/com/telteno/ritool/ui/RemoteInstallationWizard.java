/*
 * Builds the remote-installation dialog from five pages in a fixed order: installer, hosts,
 * account, summary and progress. It also serves the user's choices through the Arguments
 * interface, and the dialog itself is passed to the summary and progress pages. Each getter reads
 * the current state of the installer, hosts or account page, so values always reflect the latest
 * edits. getAction combines the chosen installer, command line and credentials into nested
 * actions: connect to the host, install the package, then run the command.
 */
package com.telteno.ritool.ui;

import com.telteno.common.awt.WizardDialog;
import com.telteno.common.util.PropertiesStore;
import com.telteno.dapi.InstallerArgumentsException;
import com.telteno.ritool.Arguments;
import com.telteno.ritool.customizations.Customizations;
import com.telteno.ritool.push.HostConnectionAction;
import com.telteno.ritool.push.InstallPackageAction;
import com.telteno.ritool.push.InstallationAction;
import com.telteno.ritool.push.InstallerImpl;
import com.telteno.ritool.push.RunCommandAction;
import com.telteno.ritool.winapi.WindowsNetworkImpl;

import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class RemoteInstallationWizard extends WizardDialog implements Arguments
{
    /**
     * Both sizes are applied together as the dialog's preferred size of 640 by 480, and the dialog
     * stays resizable.
     */
    private static final int MINIMUM_DIALOG_WIDTH = 640;
    private static final int MINIMUM_DIALOG_HEIGHT = 480;

    private final PropertiesStore propertiesStore;
    private SoftwareInstallerPage softwareInstallerPage;
    private HostsPage hostsPage;
    private AccountPage accountPage;
    private final Locale supportedResourceLocale;

    public RemoteInstallationWizard(Window parent, PropertiesStore propertiesStore, Locale supportedResourceLocale)
    {
        super(parent, Customizations.getApplicationTitle(), false, Customizations.getDividerColor());
        setIconImage(Customizations.getApplicationIcon());
        this.propertiesStore = propertiesStore;
        this.supportedResourceLocale = supportedResourceLocale;
        // Must run after both fields are assigned, because every page is built from
        // propertiesStore and several from the locale.
        initPages();
        setPreferredSize(new Dimension(MINIMUM_DIALOG_WIDTH, MINIMUM_DIALOG_HEIGHT));
        setResizable(true);
    }

    private void initPages()
    {
        softwareInstallerPage = new SoftwareInstallerPage(propertiesStore, supportedResourceLocale);
        hostsPage = new HostsPage(new WindowsNetworkImpl(), createBrowsingExecutor(), propertiesStore);
        accountPage = new AccountPage(propertiesStore);
        SummaryPage summaryPage = new SummaryPage(this, propertiesStore);
        ProgressPage progressPage = new ProgressPage(this, new InstallerImpl(propertiesStore), propertiesStore);

        // The order of addPage calls is the order in which the wizard steps through the pages.
        addPage(softwareInstallerPage, "SoftwareInstaller");
        addPage(hostsPage, "Hosts");
        addPage(accountPage, "InstallationAccount");
        addPage(summaryPage, "Summary");
        addPage(progressPage, "Progress");
    }

    /**
     * Creates a fixed pool of maxBrowsingThreadCount threads with an unbounded queue, so extra
     * tasks wait instead of being rejected. Core threads may time out, so all threads end after 10
     * seconds idle. A count of zero or less makes the ThreadPoolExecutor constructor throw
     * IllegalArgumentException.
     */
    private ExecutorService createBrowsingExecutor()
    {
        int maxThreadCount = propertiesStore.getIntProperty("com.telteno.ritool.maxBrowsingThreadCount");

        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                maxThreadCount,
                maxThreadCount,
                10,
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /**
     * For an installer path such as C:\pkgs\setup.exe, uploads that single file and runs
     * %SystemRoot%\fspushinst\setup.exe with the page's arguments. The connect action wraps the
     * install action, which wraps the run action.
     */
    public InstallationAction getAction()
    {
        final String appName = getAppName();
        List<String> uploadFiles = Collections.singletonList(appName);
        String command = "%SystemRoot%\\fspushinst\\" + new File(appName).getName();
        return new HostConnectionAction(
                accountPage.getUserName(),
                accountPage.getPassword(),
                new InstallPackageAction(propertiesStore, new RunCommandAction(command, getCommandLine(), uploadFiles, propertiesStore)));
    }

    public String getAppName()
    {
        return softwareInstallerPage.getInstaller();
    }

    /**
     * Wraps the checked exception as unchecked; SoftwareInstallerPage.next validates the arguments
     * before the wizard moves past that page.
     */
    public String getCommandLine()
    {
        try
        {
            return softwareInstallerPage.getInstallerArguments();
        }
        catch (InstallerArgumentsException ex)
        {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Same single-file list that getAction uploads.
     */
    public List<String> getUploadedFiles()
    {
        return Collections.singletonList(softwareInstallerPage.getInstaller());
    }

    public String getEffectiveUserName()
    {
        return accountPage.getEffectiveUserName();
    }

    public List<String> getHostNames()
    {
        return hostsPage.getHostNames();
    }
}
