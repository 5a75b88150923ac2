/*
 * Writes text to a log file and rotates it by size, keeping older content in numbered siblings
 * such as name.1 and name.2. Every print, write, format and append override follows the same path
 * under the object's lock: open the file lazily in append mode, delegate to an inner PrintStream,
 * fold that stream's error state into the trouble flag, then roll over once the live file has
 * reached the size limit. Rollover closes the inner stream, shifts each numbered file up by one
 * and deletes the one in the last slot, so the next write reopens a new file at the original path.
 * IOExceptions never escape the writing methods; they only set the flag that checkError reports.
 */
package com.telteno.common.util;

import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.AssertUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.apache.commons.io.output.NullOutputStream;

public class RollingPrintStream extends PrintStream {

    /**
     * Limit in bytes; rotation happens after the write that brings the live file to this size or
     * beyond.
     */
    private final long maxFileSize;
    /**
     * Total number of files kept, counting the live file; at least one.
     */
    private final int maxFileCount;
    /**
     * Slot 0 holds the live file path; slot i holds the path of backup name.i, or null while no
     * such backup is known. Slots are filled at construction from files already on disk and then
     * by each rollover.
     */
    private final Path[] files;

    /**
     * True while printStream holds an open file; rollover and close clear it so the next write
     * reopens.
     */
    private boolean opened = false;
    /**
     * Sticky error flag read by checkError; set on any failure and cleared only by clearError.
     */
    private boolean trouble = false;
    private PrintStream printStream;

    public RollingPrintStream(Path logFile, int maxFileSizeInKB, int maxFileCount) {
        // The superclass writes to a discarding stream, so its own buffer is never used and all
        // output goes through printStream.
        super(NullOutputStream.NULL_OUTPUT_STREAM);
        AssertUtils.checkParam(maxFileSizeInKB > 0);
        AssertUtils.checkParam(maxFileCount > 0);

        Objects.requireNonNull(logFile);

        // Kilobytes to bytes, e.g. 10 gives 10240.
        this.maxFileSize = maxFileSizeInKB * 1024;
        this.maxFileCount = maxFileCount;
        this.files = new Path[maxFileCount];

        // Backup slots are filled from numbered files already on disk, so those files take part in
        // the first rotation.
        updateFiles(files, logFile, logFile.getFileName());

        this.files[0] = logFile;
    }

    /**
     * Records a backup path for every number from 1 up to the highest found on disk, capped at
     * maxFileCount - 1. E.g. with backups up to .5 on disk and a count of 3, slots 1 and 2 get
     * name.1 and name.2. Numbers below the highest are recorded even if those files are absent.
     */
    private void updateFiles(Path[] files, Path logFile, Path fileName) {
        // Made absolute first because a bare name like app.log has no parent of its own.
        int maxFileNumber = getMaxFileNumber(logFile.toAbsolutePath().getParent(), fileName);
        if (maxFileNumber != 0) {
            for (int i = 1; i <= maxFileNumber && i < maxFileCount; i++) {
                files[i] = Paths.get(logFile.toAbsolutePath() + "." + i);
            }
        }
    }

    /**
     * Returns the highest N among folder entries named fileName.N, or 0 when there is none or the
     * folder cannot be listed.
     */
    private int getMaxFileNumber(Path folder, Path fileName) {
        Pattern pattern = Pattern.compile(fileName + "\\.(\\d+)");

        try (Stream<Path> files = Files.list(folder)) {
            return files
                    .map(Path::getFileName)
                    .map(Path::toString)
                    .map(pattern::matcher)
                    .filter(Matcher::matches)
                    .map(matcher -> matcher.group(1))
                    .mapToInt(Integer::parseInt)
                    .max()
                    .orElse(0);
        } catch (IOException ignored) {
            return 0;
        }
    }

    /**
     * Each writing override below repeats these steps. The inner stream swallows its own IO
     * errors, so its checkError is polled to carry them into trouble. The size check comes after
     * the write, so the write that crosses the limit still lands whole in the current file.
     */
    @Override
    public synchronized void println(final String x) {
        try {
            ensureFileOpened();
            printStream.println(x);
            if (printStream.checkError()) {
                trouble = true;
            }
            // Files.size throws if the live file is missing, which lands in the catch below and
            // marks trouble.
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void println(final Object x) {
        try {
            ensureFileOpened();
            printStream.println(x);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void println(final char[] x) {
        try {
            ensureFileOpened();
            printStream.println(x);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }

    }

    @Override
    public synchronized void println(final double x) {
        try {
            ensureFileOpened();
            printStream.println(x);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void println(final float x) {
        try {
            ensureFileOpened();
            printStream.println(x);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void println(final long x) {
        try {
            ensureFileOpened();
            printStream.println(x);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void println(final int x) {
        try {
            ensureFileOpened();
            printStream.println(x);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void println(final char x) {
        try {
            ensureFileOpened();
            printStream.println(x);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void println(final boolean x) {
        try {
            ensureFileOpened();
            printStream.println(x);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void println() {
        try {
            ensureFileOpened();
            printStream.println();
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void print(final String s) {
        try {
            ensureFileOpened();
            printStream.print(s);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void print(final Object obj) {
        try {
            ensureFileOpened();
            printStream.print(obj);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void print(final char[] s) {
        try {
            ensureFileOpened();
            printStream.print(s);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void print(final double d) {
        try {
            ensureFileOpened();
            printStream.print(d);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void print(final float f) {
        try {
            ensureFileOpened();
            printStream.print(f);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void print(final long l) {
        try {
            ensureFileOpened();
            printStream.print(l);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void print(final int i) {
        try {
            ensureFileOpened();
            printStream.print(i);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void print(final char c) {
        try {
            ensureFileOpened();
            printStream.print(c);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void print(final boolean b) {
        try {
            ensureFileOpened();
            printStream.print(b);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    /**
     * Raw bytes take the same path; e.g. with a 1024-byte limit and a file at 1000 bytes, a
     * 100-byte write leaves 1100 bytes before the rollover.
     */
    @Override
    public synchronized void write(final byte buf[], final int off, final int len) {
        try {
            ensureFileOpened();
            printStream.write(buf, off, len);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    @Override
    public synchronized void write(int b) {
        try {
            ensureFileOpened();
            printStream.write(b);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
    }

    /**
     * Returns this wrapper rather than the inner stream, so chained calls keep passing through the
     * rotation steps.
     */
    @Override
    public synchronized PrintStream printf(final String format, final Object... args) {
        try {
            ensureFileOpened();
            printStream.printf(format, args);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
        return this;
    }

    @Override
    public synchronized PrintStream printf(final Locale l, final String format, final Object... args) {
        try {
            ensureFileOpened();
            printStream.printf(l, format, args);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
        return this;
    }

    @Override
    public synchronized PrintStream format(final String format, final Object... args) {
        try {
            ensureFileOpened();
            printStream.format(format, args);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
        return this;
    }

    @Override
    public synchronized PrintStream format(final Locale l, final String format, final Object... args) {
        try {
            ensureFileOpened();
            printStream.format(l, format, args);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
        return this;
    }

    /**
     * Each append variant returns this for the same reason as printf.
     */
    @Override
    public synchronized PrintStream append(final CharSequence csq) {
        try {
            ensureFileOpened();
            printStream.append(csq);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
        return this;
    }

    @Override
    public synchronized PrintStream append(final CharSequence csq, final int start, final int end) {
        try {
            ensureFileOpened();
            printStream.append(csq, start, end);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
        return this;
    }

    @Override
    public synchronized PrintStream append(final char c) {
        try {
            ensureFileOpened();
            printStream.append(c);
            if (printStream.checkError()) {
                trouble = true;
            }
            rollOverIfNeeded();
        } catch (IOException e) {
            trouble = true;
        }
        return this;
    }

    /**
     * Before the first write there is no inner stream, so nothing is flushed; this method takes no
     * lock.
     */
    @Override
    public void flush() {
        if (printStream != null) {
            printStream.flush();
        }
    }

    @Override
    public synchronized void close() {
        closeFileIfNeeded();
        super.close();
    }

    /**
     * Overridden so the PrintStream error API reads and writes the same trouble flag as the
     * wrapper's own methods.
     */
    @Override
    protected void setError() {
        trouble = true;
    }

    /**
     * Resets only the wrapper's flag; the inner stream's error state is untouched, so checkError
     * can still report it while the file is open.
     */
    @Override
    protected void clearError() {
        trouble = false;
    }

    @Override
    public boolean checkError() {
        // Flushing first makes buffered write errors show up in the inner stream's error state; a
        // stream closed by a rollover has nothing to report.
        if (opened) {
            printStream.flush();
            return trouble || printStream.checkError();
        } else {
            return trouble;
        }
    }

    /**
     * Callers hold the lock on this stream for the write and for this step.
     */
    private synchronized void rollOverIfNeeded() throws IOException {
        // Only the live file's size is checked; the inner stream is closed first so the file can
        // be moved.
        if (Files.size(files[0]) >= maxFileSize) {
            closeFileIfNeeded();

            // Walks from the last slot down so each target is vacated before it is filled: with
            // three files, name.2 is deleted, name.1 moves to name.2, then name moves to name.1.
            // Slot 0 keeps the original path, which the next write reopens as a new empty file.
            // With a count of one, the only slot is also the last, so the live file is deleted
            // instead of moved.
            for (int fileIndex = maxFileCount - 1; fileIndex >= 0; --fileIndex) {
                if (fileIndex == maxFileCount - 1) {
                    if (files[fileIndex] != null && Files.exists(files[fileIndex])) {
                        deleteFile(fileIndex);
                    }
                } else {
                    if (files[fileIndex] != null) {
                        Path destinationFile = rollOverFile(fileIndex);
                        moveFile(files[fileIndex], destinationFile);
                        // The slot is set even when the move failed, since moveFile ignores
                        // errors.
                        files[fileIndex + 1] = destinationFile;
                    }
                }
            }
        }
    }

    /**
     * Names come from the live path plus the next number, e.g. slot 1 rolls to name.2.
     */
    private Path rollOverFile(int fileIndex) {
        int nextFileIndex = fileIndex + 1;
        return Paths.get(files[0] + "." + nextFileIndex);
    }

    /**
     * A failed move is ignored and rotation goes on with the next slot.
     */
    private void moveFile(Path src, Path dest) {
        try {
            Files.move(src, dest, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException ignored) {
        }
    }

    /**
     * A failed delete leaves the file, and the following move replaces it because moves use
     * REPLACE_EXISTING.
     */
    private void deleteFile(int fileIndex) {
        try {
            Files.deleteIfExists(files[fileIndex]);
        } catch (IOException ignored) {
        }
    }

    /**
     * Opens the live file in append mode, creating missing parent directories, so content already
     * in it is kept. The work runs under AccessController.doPrivileged so file access is checked
     * against this code's own permissions. An IOException is unwrapped and rethrown for the caller
     * to turn into trouble; any other checked exception becomes a RuntimeException, which the
     * writing methods do not catch.
     */
    private void ensureFileOpened() throws IOException {
        if (!opened) {
            try {
                this.printStream = AccessController.doPrivileged(
                        (PrivilegedExceptionAction<PrintStream>) () -> {
                            IOUtils.createDirectoriesIfNeeded(files[0].toAbsolutePath().getParent());
                            return new PrintStream(new FileOutputStream(files[0].toFile(), true));
                        });
            } catch (PrivilegedActionException pex) {
                Exception ex = pex.getException();
                if (ex instanceof IOException) {
                    throw(IOException) ex;
                } else {
                    throw new RuntimeException("unexpected exception: " + ex);
                }
            }
            // Set only after a successful open, so a failed open is retried on the next write.
            opened = true;
        }
    }

    /**
     * Does nothing when no file is open, so rollover and close can both call it.
     */
    void closeFileIfNeeded() {
        if (opened) {
            printStream.close();
            opened = false;
        }
    }
}
