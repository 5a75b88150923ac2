/*
 * Stand-in for a remote Windows host, which can't be had here. The host is its folder in the
 * stand-in network (see WindowsNetworkImpl): a host without a folder can't be connected to, and a
 * file named "password" in it, if present, must hold the password given. %SystemRoot% is the
 * host's Windows folder, other paths are taken from the host folder. Each registry value is a file
 * registry/<hive>/<key path>/<value name>. A started command is the uploaded file, run with sh in
 * the background in the host folder, with RITOOL_REGISTRY naming the host's registry folder.
 */
package com.telteno.ritool.winapi;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class WindowsHostImpl implements WindowsHost {
    private final String name;
    private File hostDir;

    public WindowsHostImpl(String hostName) {
        this.name = hostName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void connect(String userName, char[] password) throws WindowsHostException {
        File dir = WindowsNetworkImpl.findHostDir(name);
        if (dir == null)
            throw new WindowsHostException("The host " + name + " cannot be reached.");
        File passwordFile = new File(dir, "password");
        if (passwordFile.isFile()
                && (password == null || !read(passwordFile).trim().equals(new String(password))))
            throw new WindowsHostException("Logon to the host " + name + " failed: wrong user name or password.");
        hostDir = dir;
    }

    @Override
    public void disconnect() {
        hostDir = null;
    }

    @Override
    public String getRegistryValue(RegistryValueId id) throws WindowsHostException {
        File file = getRegistryFile(id);
        // A script's "> file" creates the file before it writes, so an empty file is a value
        // not written yet; a registry write is never seen half done.
        return file.isFile() && file.length() > 0 ? read(file) : null;
    }

    @Override
    public void setRegistryValue(RegistryValueId id, String value) throws WindowsHostException {
        File file = getRegistryFile(id);
        file.getParentFile().mkdirs();
        try {
            Files.write(file.toPath(), value.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new WindowsHostException("Cannot write the registry value " + id.getValueName() + " on " + name + ".", ex);
        }
    }

    @Override
    public void deleteRegistryValue(RegistryValueId id) throws WindowsHostException {
        File file = getRegistryFile(id);
        if (file.exists() && !file.delete())
            throw new WindowsHostException("Cannot delete the registry value " + id.getValueName() + " on " + name + ".");
    }

    @Override
    public OutputStream createFile(String path) throws WindowsHostException {
        File file = getLocalFile(path);
        file.getParentFile().mkdirs();
        try {
            return new FileOutputStream(file);
        } catch (IOException ex) {
            throw new WindowsHostException("Cannot create " + path + " on " + name + ".", ex);
        }
    }

    @Override
    public void startProcess(String command, String commandLine) throws WindowsHostException {
        File file = getLocalFile(command);
        if (!file.isFile())
            throw new WindowsHostException("Cannot start " + command + " on " + name + ": no such file.");
        List<String> args = new ArrayList<String>(Arrays.asList("sh", file.getAbsolutePath()));
        if (commandLine != null && !commandLine.trim().isEmpty())
            args.addAll(Arrays.asList(commandLine.trim().split("\\s+")));
        ProcessBuilder builder = new ProcessBuilder(args).directory(hostDir)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD);
        builder.environment().put("RITOOL_REGISTRY", new File(hostDir, "registry").getAbsolutePath());
        try {
            builder.start();
        } catch (IOException ex) {
            throw new WindowsHostException("Cannot start " + command + " on " + name + ".", ex);
        }
    }

    private File getRegistryFile(RegistryValueId id) throws WindowsHostException {
        return new File(getHostDir(), "registry/" + id.getHive() + "/"
                + id.getKeyPath().replace('\\', '/') + "/" + id.getValueName());
    }

    private File getLocalFile(String path) throws WindowsHostException {
        String localPath = path.replace('\\', '/');
        if (localPath.regionMatches(true, 0, "%SystemRoot%", 0, "%SystemRoot%".length()))
            localPath = "Windows" + localPath.substring("%SystemRoot%".length());
        return new File(getHostDir(), localPath);
    }

    private File getHostDir() throws WindowsHostException {
        if (hostDir == null)
            throw new WindowsHostException("The host " + name + " is not connected.");
        return hostDir;
    }

    private String read(File file) throws WindowsHostException {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new WindowsHostException("Cannot read " + file.getName() + " on " + name + ".", ex);
        }
    }
}
