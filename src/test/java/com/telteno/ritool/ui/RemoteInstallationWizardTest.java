/*
 * Drives the Swing installation wizard as a user would, finding components by name, text or type
 * and touching them only on the event dispatch thread through edt. The network is a temporary
 * directory tree chosen by system properties, with WORKGROUP as the current domain. Package
 * scripts write their result into each host's registry folder and their arguments into args.txt.
 * The tests walk the pages to a finished run, plug in an arguments editor carried inside the
 * installer file, block Next for a missing file, and show a domain's browsing error. openWizard
 * builds and shows a new wizard before each test, and closeWizard disposes it.
 */
package com.telteno.ritool.ui;

import com.telteno.common.awt.MultiLineLabel;
import com.telteno.common.awt.table.item.ItemsTable;
import com.telteno.common.util.MapPropertiesStore;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.Resources;
import com.telteno.dapi.InstallerConfigurator;
import com.telteno.ritool.RITool;
import com.telteno.ritool.RIToolCommandLineTest;
import com.telteno.ritool.push.InstallerImpl;
import com.telteno.ritool.push.NullInstallationObserver;

import org.apache.commons.compress.java.util.jar.Pack200;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;
import javax.tools.ToolProvider;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The wizard under Xvfb on a stand-in network: domain WORKGROUP (current) with pc1 and pc2 (password
 * "secret"), OFFICE with pc3, and BROKEN, whose hosts can't be listed.
 */
class RemoteInstallationWizardTest {
    /**
     * The same quoted key path the command-line test uses, taken from its public helper.
     */
    private static final String RESULT_DIR = "\"$RITOOL_REGISTRY/HKEY_LOCAL_MACHINE/" + RIToolCommandLineTest.installerKeyPath() + "\"";

    /**
     * Label of the Next button, read from the bundle of a class loaded by name, so clicks match
     * whatever the label text is.
     */
    private static final String NEXT = nextButtonText();

    private static String nextButtonText() {
        try {
            return Resources.get(Class.forName("com.telteno.common.awt.WizardDialogPanel"), "next");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @TempDir
    Path dir;
    private File network;
    private PropertiesStore store;
    private RemoteInstallationWizard wizard;

    @BeforeEach
    void openWizard() throws Exception {
        network = dir.resolve("network").toFile();
        for (String host : new String[]{"WORKGROUP/pc1", "WORKGROUP/pc2", "OFFICE/pc3"})
            new File(network, host).mkdirs();
        // Only pc2 has a password file; the account page later enters the same password.
        Files.writeString(new File(network, "WORKGROUP/pc2/password").toPath(), "secret");
        // A plain file instead of a folder, so listing BROKEN's hosts fails.
        Files.writeString(new File(network, "BROKEN").toPath(), "not a folder");
        System.setProperty("com.telteno.ritool.winapi.network", network.getPath());
        // Makes WORKGROUP the current domain, whose pc1 and pc2 the host page lists without any
        // domain being selected.
        System.setProperty("com.telteno.ritool.winapi.currentDomain", "WORKGROUP");
        store = new MapPropertiesStore(Resources.getResourceAsProperties(RITool.class, "DefaultPropertyValues.properties", true),
                new HashMap<>(), new HashMap<>());
        // The wizard is built on the EDT. start is queued with invokeLater instead of going
        // through edt, so the test thread doesn't wait on it, and waitFor then polls until the
        // wizard shows.
        wizard = edt(() -> new RemoteInstallationWizard(null, store, Locale.ROOT));
        EventQueue.invokeLater(wizard::start);
        waitFor(wizard::isShowing);
    }

    @AfterEach
    void closeWizard() throws Exception {
        edt(() -> { wizard.dispose(); return null; });
    }

    @Test
    void wizardRunsThroughItsPagesAndShowsEachHostsOwnOutcome() throws Exception {
        File installer = installer("setup.exe");
        // Fields are found by component name; defaultEditor.installerArgsField is the plain
        // arguments field that a configurator's editor replaces.
        setText("installerPathField", installer.getPath());
        setText("defaultEditor.installerArgsField", "/S");
        click(NEXT);

        // The page's tables come in component order: domains first, the selected domain's hosts
        // second, errors third.
        ItemsTable<?> hostTable = tables(page("Hosts")).get(1);
        // Host listing finishes asynchronously, so the test waits until WORKGROUP's two hosts
        // appear.
        waitFor(() -> hostTable.getRowCount() == 2);
        click(Resources.get(HostsPage.class, "selectAll.text"));
        JTextComponent hostsField = (JTextComponent) named("hostsField");
        // pc3 is in OFFICE and is typed by hand, so the host list mixes selected and typed names.
        edt(() -> { hostsField.setText(hostsField.getText() + ", pc3"); return null; });
        assertEquals(List.of("pc1", "pc2", "pc3"), wizard.getHostNames());
        click(NEXT);

        // Switches to another account, whose password "secret" matches pc2's password file.
        click(Resources.get(AccountPage.class, "otherAccount"));
        setText("userNameField", "admin");
        edt(() -> { all(page("InstallationAccount"), JPasswordField.class).get(0).setText("secret"); return null; });
        click(NEXT);
        // Finish on the summary page starts the installation; the progress page enables its own
        // Finish once every host is done.
        click(Resources.get(SummaryPage.class, "finishButton.text"));

        WizardPageBase progressPage = page("Progress");
        waitFor(progressPage::isFinishEnabled);
        JTable table = all(progressPage, JTable.class).get(0);
        // Column 0 holds the host and column 3 its outcome text, read on the EDT.
        Map<String, String> outcomes = edt(() -> {
            Map<String, String> rows = new HashMap<>();
            for (int row = 0; row < table.getRowCount(); row++)
                rows.put((String) table.getValueAt(row, 0), (String) table.getValueAt(row, 3));
            return rows;
        });
        String succeeded = Resources.get(ProgressPage.class, "successful");
        assertEquals(succeeded, outcomes.get("pc1"));
        // pc2's script reports ERR:5 with "Disk full", and its row shows that message; pc1 and pc3
        // report OK:0.
        assertTrue(outcomes.get("pc2").contains("Disk full"), outcomes.get("pc2"));
        assertEquals(succeeded, outcomes.get("pc3"));
        // The script echoes its arguments, so /S in args.txt shows that the plain field's value
        // reached the host.
        assertEquals("/S\n", Files.readString(new File(network, "OFFICE/pc3/args.txt").toPath()));

        click(Resources.get(ProgressPage.class, "finishButton.text"));
        // Finish on the progress page disposes the wizard.
        assertFalse(wizard.isDisplayable());
    }

    @Test
    void installersArgumentsEditorReplacesThePlainFieldAndComposesTheHostsCommandLine() throws Exception {
        File installer = installer("configurable.exe");
        // Appending the ZIP gives the installer an arguments editor, and the page then drops its
        // default editor, as the null lookup below checks.
        Files.write(installer.toPath(), configuratorZip(), StandardOpenOption.APPEND);

        setText("installerPathField", installer.getPath());
        assertNull(named("defaultEditor"));
        // pluginField is the JTextField the compiled configurator names, and its text becomes part
        // of the command line.
        setText("pluginField", "quick");
        setText("hostsField", "pc1");

        CountDownLatch finished = new CountDownLatch(1);
        // The wizard itself serves as the installation settings, so the later pages are skipped,
        // and only the finish event is observed.
        new InstallerImpl(store).start(wizard, new NullInstallationObserver() {
            public void installationFinished() {
                finished.countDown();
            }
        });
        assertTrue(finished.await(30, TimeUnit.SECONDS));
        // composeCommandLine turned "quick" into "-mode quick", which replaced the plain
        // arguments.
        assertEquals("-mode quick\n", Files.readString(new File(network, "WORKGROUP/pc1/args.txt").toPath()));
    }

    @Test
    void nextIsBlockedForAMissingInstallerFile() throws Exception {
        File missing = dir.resolve("missing.exe").toFile();
        setText("installerPathField", missing.getPath());
        // next is queued instead of going through edt, because it opens an error dialog that the
        // test must find and close while it is showing.
        EventQueue.invokeLater(wizard::next);

        JOptionPane error = waitForOptionPane();
        assertEquals(Resources.get(SoftwareInstallerPage.class, "installerNotFound", missing.getAbsolutePath()),
                edt(() -> ((MultiLineLabel) error.getMessage()).getText()));
        // Setting the value closes the option pane, after which the wizard must still be on the
        // installer page.
        edt(() -> { error.setValue(JOptionPane.OK_OPTION); return null; });
        assertSame(page("SoftwareInstaller"), edt(wizard::getCurrentPage));
    }

    @Test
    void aDomainThatFailsBrowsingShowsItsErrorInsteadOfHosts() throws Exception {
        setText("installerPathField", installer("setup.exe").getPath());
        click(NEXT);
        List<ItemsTable<?>> tables = tables(page("Hosts"));
        ItemsTable<?> domainTable = tables.get(0);
        ItemsTable<?> errorTable = tables.get(2);
        // Three domains are expected; selecting row 0 browses BROKEN, as the checks below show.
        waitFor(() -> domainTable.getRowCount() == 3);
        edt(() -> { domainTable.setRowSelectionInterval(0, 0); return null; });

        waitFor(() -> errorTable.getRowCount() == 1);
        assertTrue(edt(() -> (String) errorTable.getValueAt(0, 0)).contains("BROKEN"));
        assertEquals(Resources.get(HostsPage.class, "domainFailedBrowsing"), edt(() -> domainTable.getValueAt(0, 1)));
        // The error table takes the host table's place rather than appearing beside it.
        assertTrue(edt(() -> errorTable.isShowing() && !tables.get(1).isShowing()));
    }

    /** A package script that reports OK:0, or ERR:5 on pc2, and keeps its arguments in args.txt. */
    private File installer(String name) throws Exception {
        // The working directory's name picks the outcome, so each host gets its own result. The
        // exit status stays 0 in both cases.
        File file = dir.resolve(name).toFile();
        Files.writeString(file.toPath(), "mkdir -p " + RESULT_DIR + "\necho \"$*\" > args.txt\n"
                + "case \"$(basename \"$PWD\")\" in pc2) printf 'ERR:5,\"Disk full\"' ;; *) printf OK:0 ;; esac > "
                + RESULT_DIR + "/Result\nexit 0\n");
        return file;
    }

    /**
     * The ZIP appended to an installer with an arguments editor: package.hdr and a gzipped Pack200
     * image of a configurator class, compiled for Java 8 (the packer reads no newer class files).
     */
    private byte[] configuratorZip() throws Exception {
        Path src = dir.resolve("src/demo/Configurator.java");
        Files.createDirectories(src.getParent());
        // The class implements both InstallerConfigurator and InstallerArguments, returns itself
        // as the arguments, and names its field so the test can find it.
        Files.writeString(src, "package demo;\nimport com.telteno.dapi.*;\nimport javax.swing.*;\n"
                + "public class Configurator implements InstallerConfigurator, InstallerArguments {\n"
                + "  private final JTextField field = new JTextField();\n"
                + "  public InstallerArguments createInstallerArguments(DeploymentEnvironment e, DeploymentPackage p, String a) {\n"
                + "    field.setName(\"pluginField\");\n    return this;\n  }\n"
                + "  public String getCommandLineHelpText(DeploymentEnvironment e, DeploymentPackage p) { return null; }\n"
                + "  public JComponent getEditorComponent() { return field; }\n"
                + "  public String composeCommandLine() { return \"-mode \" + field.getText(); }\n}\n");
        Path classes = dir.resolve("classes");
        // The compile class path is the location the dapi classes used by this test were loaded
        // from.
        String dapi = Path.of(InstallerConfigurator.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        // Exit code 0 means the compile succeeded. getSystemJavaCompiler needs a full JDK and
        // returns null without one.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
                "--release", "8", "-cp", dapi, "-d", classes.toString(), src.toString()));

        File jar = dir.resolve("configurator.jar").toFile();
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
            out.putNextEntry(new JarEntry("demo/Configurator.class"));
            out.write(Files.readAllBytes(classes.resolve("demo/Configurator.class")));
        }
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // Packs the one-class jar into a gzipped Pack200 image held in memory.
        try (JarFile in = new JarFile(jar); GZIPOutputStream out = new GZIPOutputStream(image)) {
            Pack200.newPacker().pack(in, out);
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("package.hdr"));
            // The header names the image entry and the class to load, matching the entry and class
            // written here.
            out.write("[InstallerConfigurator]\nImagePath=configurator.pack.gz\nClassName=demo.Configurator\n".getBytes());
            out.putNextEntry(new ZipEntry("configurator.pack.gz"));
            out.write(image.toByteArray());
        }
        return zip.toByteArray();
    }

    private WizardPageBase page(String name) {
        return (WizardPageBase) wizard.getWizardPage(name);
    }

    private Component named(String name) throws Exception {
        // Searches the whole wizard tree on the EDT and returns the first component with that
        // name, or null; the defaultEditor check relies on the null.
        return edt(() -> all(wizard, Component.class).stream().filter(c -> name.equals(c.getName())).findFirst().orElse(null));
    }

    private void setText(String name, String text) throws Exception {
        JTextComponent field = (JTextComponent) named(name);
        edt(() -> { field.setText(text); return null; });
    }

    /** Clicks the showing, enabled button or link with that text. */
    private void click(String text) throws Exception {
        // Only showing buttons count, since pages that aren't current may hold buttons with the
        // same text. orElseThrow fails at once when none matches.
        AbstractButton button = edt(() -> all(wizard, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText()) && b.isShowing()).findFirst().orElseThrow());
        // Waits for the button to be enabled first, because some buttons are enabled only after
        // background work ends.
        waitFor(button::isEnabled);
        edt(() -> { button.doClick(); return null; });
    }

    @SuppressWarnings("unchecked")
    private static List<ItemsTable<?>> tables(Container page) throws Exception {
        // The double cast turns the raw ItemsTable list into the wildcard element type.
        return edt(() -> (List<ItemsTable<?>>) (List<?>) all(page, ItemsTable.class));
    }

    /**
     * Walks the tree depth-first, root before children and in each container's component order;
     * the table indexes used above rely on that order.
     */
    private static <T> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof Container)
            for (Component child : ((Container) root).getComponents())
                found.addAll(all(child, type));
        return found;
    }

    private JOptionPane waitForOptionPane() throws Exception {
        List<JOptionPane> panes = new ArrayList<>();
        // Looks in every showing window other than the wizard and stops once any JOptionPane is
        // found.
        waitFor(() -> {
            for (Window window : Window.getWindows())
                if (window != wizard && window.isShowing())
                    panes.addAll(all(window, JOptionPane.class));
            return !panes.isEmpty();
        });
        return panes.get(0);
    }

    /**
     * Polls up to 300 times at 100 ms, about 30 seconds, evaluating the condition on the EDT. It
     * then asserts the condition once more, so a timeout fails as a plain assertion.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300 && !edt(condition); i++)
            Thread.sleep(100);
        assertTrue(edt(condition));
    }

    /**
     * Runs the task on the EDT and waits; future.get rethrows a failure wrapped in
     * ExecutionException. Calling it from the EDT itself fails, because invokeAndWait refuses
     * that.
     */
    private static <T> T edt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        EventQueue.invokeAndWait(future);
        return future.get();
    }
}
