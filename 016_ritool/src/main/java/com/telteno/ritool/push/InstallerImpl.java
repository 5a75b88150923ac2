/*
 * Installs on many hosts in parallel: start reports the host list, then a background thread
 * submits one task per host to a fixed-size pool, shuts the pool down, waits and reports the end.
 * Each task builds a host object, runs the shared action chain and reports success, failure or
 * cancellation. The pool is shared with cancel and shut down after the first run, so tasks of a
 * later start are rejected and reported canceled.
 */
package com.telteno.ritool.push;

import com.telteno.common.util.PropertiesStore;
import com.telteno.ritool.Arguments;
import com.telteno.ritool.winapi.WindowsHost;
import com.telteno.ritool.winapi.WindowsHostImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Installer implementation that uses limited thread pooling.
 */
public final class InstallerImpl implements Installer {
    private final ExecutorService executor;

    public InstallerImpl(PropertiesStore propertiesStore) {
        int maxThreadCount = propertiesStore.getIntProperty("com.telteno.ritool.maxInstallationThreadCount");
        // Pool size comes from a property; hosts beyond that count queue until a thread frees up.
        executor = Executors.newFixedThreadPool(maxThreadCount);
    }

    @Override
    public void start(final Arguments args, final InstallationObserver observer) {
        // Runs on the caller's thread before any task starts; later callbacks come from pool
        // threads, possibly at the same time.
        observer.installationStarted(args.getHostNames());

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (InstallationTask task : createTasks(args, observer)) {
                    try {
                        executor.execute(task);
                    } catch (RejectedExecutionException ex) {
                        task.notifyCanceled();
                    }
                }
                executor.shutdown();
                try {
                    // Waits with no practical limit; if interrupted, installationFinished is still
                    // reported.
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
                } catch (InterruptedException ignore) { }
                observer.installationFinished();
            }
        }, "Installer Thread").start();
    }

    private Collection<InstallationTask> createTasks(Arguments args, InstallationObserver observer) {
        Collection<InstallationTask> tasks = new ArrayList<InstallationTask>();
        for (String hostName : args.getHostNames())
            tasks.add(new InstallationTask(hostName, args.getAction(), observer));
        return tasks;
    }

    @Override
    public void cancel() {
        // Interrupts running tasks and returns queued ones; the cast holds because only
        // InstallationTask objects are submitted.
        List<Runnable> neverRunTasks = executor.shutdownNow();
        for (Runnable runnable : neverRunTasks) {
            InstallationTask task = (InstallationTask) runnable;
            task.notifyCanceled();
        }
    }

    private static final class InstallationTask implements Runnable {
        private final String hostName;
        private final InstallationAction action;
        private final InstallationObserver observer;

        InstallationTask(String hostName, InstallationAction action, InstallationObserver observer) {
            this.hostName = hostName;
            this.action = action;
            this.observer = observer;
        }

        @Override
        public void run() {
            try {
                observer.installationToHostStarted(hostName);
                final WindowsHost host = new WindowsHostImpl(hostName);
                String result = action.run(host, observer);
                observer.installationToHostSuccessful(hostName, result);
            } catch (InstallationFailedException ex) {
                observer.installationToHostFailed(hostName, ex);
            } catch (InterruptedException ignore) {
                notifyCanceled();
            }
        }

        void notifyCanceled() {
            observer.installationToHostCanceled(hostName);
        }
    }
}
