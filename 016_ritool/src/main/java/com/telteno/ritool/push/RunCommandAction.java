/*
 * Runs two observer-reported steps per host: uploading every listed local file, then starting the
 * command, which is not awaited. The byte sizes of all files are summed before any upload, so the
 * observer gets the step's maximum before the first progress event, and each written chunk then
 * reports its size. Host and I/O errors become InstallationFailedException, while an interruption
 * between chunks passes through as InterruptedException.
 */
package com.telteno.ritool.push;

import com.telteno.common.util.PropertiesStore;
import com.telteno.ritool.winapi.WindowsHost;
import com.telteno.ritool.winapi.WindowsHostException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Uploads files to the host's %SystemRoot%\fspushinst\ directory and starts a command there. One
 * instance serves all hosts at once, so it keeps no per-run state.
 */
public final class RunCommandAction implements InstallationAction {
    /**
     * Ends in a backslash so the bare local file name can be appended; the host expands
     * %SystemRoot%.
     */
    private static final String UPLOAD_DIR = "%SystemRoot%\\fspushinst\\";

    private final String command;
    private final String commandLine;
    private final List<String> uploadedFiles;

    public RunCommandAction(String command, String commandLine, List<String> uploadedFiles,
            PropertiesStore propertiesStore) {
        this.command = command;
        this.commandLine = commandLine;
        this.uploadedFiles = uploadedFiles;
    }

    @Override
    public String run(WindowsHost host, InstallationObserver observer)
            throws InstallationFailedException, InterruptedException {
        try {
            observer.installationToHostStepStarted(host.getName(), InstallationObserver.InstallationStep.UPLOADING_FILES);
            long totalBytes = 0;
            for (String fileName : uploadedFiles)
                totalBytes += new File(fileName).length();
            observer.installationToHostStepMaxProgressAvailable(host.getName(), totalBytes);
            for (String fileName : uploadedFiles)
                uploadFile(host, observer, new File(fileName));
            observer.installationToHostStepFinished(host.getName());

            observer.installationToHostStepStarted(host.getName(), InstallationObserver.InstallationStep.STARTING_INSTALLER);
            host.startProcess(command, commandLine);
            observer.installationToHostStepFinished(host.getName());
            return null;
        } catch (WindowsHostException ex) {
            throw new InstallationFailedException(ex);
        } catch (IOException ex) {
            throw new InstallationFailedException(ex);
        }
    }

    private void uploadFile(WindowsHost host, InstallationObserver observer, File file)
            throws WindowsHostException, IOException, InterruptedException {
        try (InputStream in = new FileInputStream(file);
             OutputStream out = host.createFile(UPLOAD_DIR + file.getName())) {
            // Each read chunk is one progress event: a 20,000-byte file usually arrives as 8192,
            // 8192 and 3616 bytes.
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                // Checked once per chunk; Thread.interrupted clears the flag, and
                // try-with-resources closes both streams as the exception leaves.
                if (Thread.interrupted())
                    throw new InterruptedException();
                out.write(buffer, 0, count);
                observer.installationToHostStepProgressed(host.getName(), count);
            }
        }
    }
}
