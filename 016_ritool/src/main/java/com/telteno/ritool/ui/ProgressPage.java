package com.telteno.ritool.ui;

import com.telteno.common.awt.EventQueueUtilities;
import com.telteno.common.awt.FScrollPane;
import com.telteno.common.awt.FTable;
import com.telteno.common.lang.FException;
import com.telteno.common.util.PropertiesStore;
import com.telteno.common.util.Resources;
import com.telteno.ritool.Arguments;
import com.telteno.ritool.push.InstallationFailedException;
import com.telteno.ritool.push.InstallationObserver;
import com.telteno.ritool.push.Installer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

/**
 * Last page: starts the installation once and shows, per host, the current step, its progress and
 * the outcome.
 */
final class ProgressPage extends WizardPageBase
{
    private static final int STEP_COLUMN = 1;
    private static final int PROGRESS_COLUMN = 2;
    private static final int RESULT_COLUMN = 3;

    private final Arguments arguments;
    private final Installer installer;
    private final DefaultTableModel model;
    private final List<String> hostNames = new ArrayList<String>();
    private long[] maxProgress;
    private long[] progress;
    private boolean started = false;
    private boolean finished = false;

    ProgressPage(Arguments arguments, Installer installer, PropertiesStore properties)
    {
        super(Resources.get("title"), properties);
        this.arguments = arguments;
        this.installer = installer;
        model = new DefaultTableModel(new Object[]{Resources.get("host"), Resources.get("step"),
                Resources.get("progress"), Resources.get("result")}, 0)
        {
            @Override
            public boolean isCellEditable(int row, int column)
            {
                return false;
            }
        };
        addPagePanel(new FScrollPane(new FTable(model)));
    }

    @Override
    public void becameCurrentPage()
    {
        if (started)
            return;
        started = true;
        installer.start(arguments, new EdtObserver());
    }

    @Override
    public boolean isBackEnabled()
    {
        return false;
    }

    @Override
    public boolean isNextEnabled()
    {
        return false;
    }

    @Override
    public boolean isFinishEnabled()
    {
        return finished;
    }

    @Override
    public boolean cancel()
    {
        if (started && !finished)
            installer.cancel();
        return true;
    }

    private void setCell(String hostName, Object value, int column)
    {
        model.setValueAt(value, hostNames.indexOf(hostName), column);
    }

    private void showProgress(String hostName)
    {
        int row = hostNames.indexOf(hostName);
        if (maxProgress[row] > 0)
            model.setValueAt(Resources.get("percent", progress[row] * 100 / maxProgress[row]), row, PROGRESS_COLUMN);
    }

    /**
     * Hands each event from the installer's worker threads to the event thread.
     */
    private final class EdtObserver implements InstallationObserver
    {
        public void installationStarted(final List<String> names)
        {
            EventQueueUtilities.invokeInEDT(new Runnable()
            {
                public void run()
                {
                    hostNames.addAll(names);
                    maxProgress = new long[names.size()];
                    progress = new long[names.size()];
                    for (String hostName : names)
                        model.addRow(new Object[]{hostName, "", "", ""});
                }
            });
        }

        public void installationToHostStarted(String hostName)
        {
        }

        public void installationToHostStepStarted(final String hostName, final InstallationStep step)
        {
            EventQueueUtilities.invokeInEDT(new Runnable()
            {
                public void run()
                {
                    int row = hostNames.indexOf(hostName);
                    maxProgress[row] = 0;
                    progress[row] = 0;
                    setCell(hostName, Resources.get("step." + step.name()), STEP_COLUMN);
                    setCell(hostName, "", PROGRESS_COLUMN);
                }
            });
        }

        public void installationToHostStepMaxProgressAvailable(final String hostName, final long maximumProgress)
        {
            EventQueueUtilities.invokeInEDT(new Runnable()
            {
                public void run()
                {
                    maxProgress[hostNames.indexOf(hostName)] = maximumProgress;
                    showProgress(hostName);
                }
            });
        }

        public void installationToHostStepProgressed(final String hostName, final long delta)
        {
            EventQueueUtilities.invokeInEDT(new Runnable()
            {
                public void run()
                {
                    progress[hostNames.indexOf(hostName)] += delta;
                    showProgress(hostName);
                }
            });
        }

        public void installationToHostStepFinished(String hostName)
        {
        }

        public void installationToHostSuccessful(final String hostName, String message)
        {
            showResult(hostName, Resources.get("successful"));
        }

        public void installationToHostFailed(final String hostName, InstallationFailedException ex)
        {
            showResult(hostName, FException.getMessage(ex, true));
        }

        public void installationToHostCanceled(final String hostName)
        {
            showResult(hostName, Resources.get("canceled"));
        }

        public void installationFinished()
        {
            EventQueueUtilities.invokeInEDT(new Runnable()
            {
                public void run()
                {
                    finished = true;
                    updateWizardState();
                }
            });
        }

        private void showResult(final String hostName, final String result)
        {
            EventQueueUtilities.invokeInEDT(new Runnable()
            {
                public void run()
                {
                    setCell(hostName, "", STEP_COLUMN);
                    setCell(hostName, "", PROGRESS_COLUMN);
                    setCell(hostName, result, RESULT_COLUMN);
                }
            });
        }
    }
}
