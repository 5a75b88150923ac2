package com.telteno.common;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a command-line tool's main class in a new JVM on the test class path, since the tools end with System.exit.
 */
public record ToolProcess(int exitCode, String output) {

    public static ToolProcess run(Path workDir, List<String> jvmArgs, String mainClass, String... args)
            throws IOException, InterruptedException {
        // Starts the same java binary with the same class path as the running test JVM.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path")));
        command.addAll(jvmArgs);
        command.add(mainClass);
        command.addAll(List.of(args));
        Process process = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true).start();
        // Output is read to the end before waitFor, so a tool that writes more than the pipe
        // buffer cannot block; stderr is merged into it.
        String output = new String(process.getInputStream().readAllBytes());
        return new ToolProcess(process.waitFor(), output);
    }
}
