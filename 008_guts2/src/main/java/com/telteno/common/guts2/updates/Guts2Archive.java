/*
 * Reads and writes a flat binary container of files. wrap() walks a source folder,
 * bzip2-compresses each file listed in the hash map once per distinct hash, names the entry by
 * that hash and replaces the target through a temporary sibling; extract() writes the entries into
 * a folder and returns each path with its resulting encoding. Each entry is the 8-byte magic, an
 * 8-byte big-endian payload size, an 8-byte encoding name, a 4-byte name length, the name and the
 * payload; a final magic with nothing after it marks the end.
 */
package com.telteno.common.guts2.updates;

import com.telteno.common.guts2.exception.UncheckedEofException;
import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.io.LimitedInputStream;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.FileFormatException;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

public class Guts2Archive {

    private static final String MAGIC = "GUTS2AR1";

    private final Path archive;

    /**
     * Values of the 8-byte encoding field; wrap writes only BZIP2, while extract also accepts
     * PLAIN and BSDIFF40.
     */
    enum Encoding {

        BZIP2("BZIP2"), BSDIFF40("BSDIFF40"), PLAIN("PLAIN");

        String encoding;

        Encoding(String encoding) {
            this.encoding = encoding;
        }
    }

    /**
     * Scratch buffer shared by every read, so calls on one instance must not overlap and a name
     * can be at most 4096 bytes.
     */
    private final byte[] data = new byte[4096];

    public Guts2Archive(Path archive) {
        this.archive = archive;
    }

    public Map<Path, Encoding> extract(Path destFolder) throws IOException {
        Map<Path, Encoding> extractedFiles = new HashMap<>();
        try (InputStream inArchive = new BufferedInputStream(Files.newInputStream(archive))) {
            IOUtils.createDirectoriesIfNeeded(destFolder);
            // Each pass reads a magic, then one entry; readFile returns false when the stream ends
            // right after a magic, as after the terminator wrap writes.
            do {
                readMagic(inArchive);
            } while (readFile(inArchive, destFolder, extractedFiles));
            return extractedFiles;
        }
    }

    public Path wrap(Path sourceFolder, Map<Path, String> hashesOfFiles) throws IOException {
        if (Files.notExists(sourceFolder))
            throw new FileNotFoundException(sourceFolder + " does not exist");

        // Output goes to archive.tmp beside the target and is moved over it only after a complete
        // write, so a failed wrap leaves any existing archive untouched.
        Path tempArchive = archive.resolveSibling("archive.tmp");
        Files.deleteIfExists(tempArchive);

        // headerBasedFiles tracks listed paths not yet met in the walk; uniqueHashes lets each
        // hash be written once, so identical files share one entry.
        Set<Path> headerBasedFiles = new HashSet<>(hashesOfFiles.keySet());
        Set<String> uniqueHashes = new HashSet<>(hashesOfFiles.values());

        try (FileOutputStream outArchive = new FileOutputStream(tempArchive.toFile());
                Stream<Path> files = walkThrough(sourceFolder)) {

            files.filter(Files::isRegularFile).forEach(path -> {
                Path relativePath = sourceFolder.relativize(path);
                headerBasedFiles.remove(relativePath);
                String fileHash = hashesOfFiles.get(relativePath);
                // remove returns true only for the first file with a given hash, so later
                // duplicates are not written again.
                if (uniqueHashes.remove(fileHash))
                    writeFileEntry(path, outArchive, fileHash);
            });

            // A listed path never met in the walk aborts the wrap; the message names one such
            // path.
            if (!headerBasedFiles.isEmpty()) {
                Path skipped = headerBasedFiles.iterator().next();
                throw new FileNotFoundException("File required by header.json but not found, path:" + skipped);
            }

            writeMagic(outArchive);
        } catch (UncheckedIOException e) {
            throw new IOException(e.getCause());
        }
        Files.move(tempArchive, archive, StandardCopyOption.REPLACE_EXISTING);
        return archive;
    }

    private Stream<Path> walkThrough(Path path) {
        try {
            return Files.walk(path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void writeFileEntry(Path path, FileOutputStream outArchive, String fileHash) {
        try {
            writeMagic(outArchive);
            writeFile(outArchive, path, fileHash);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private void readMagic(InputStream inArchive) throws IOException {
        read(inArchive, 8);
        if (!new String(data, 0, 8).contentEquals(MAGIC))
            throw new FileFormatException("Magic string expected");
    }

    private void writeMagic(FileOutputStream outArchive) throws IOException {
        outArchive.write(StringUtils.getAsciiBytes(MAGIC));
    }

    private boolean readFile(InputStream inArchive, Path destFolder,
            Map<Path, Encoding> extractedFiles) throws IOException {
        long fileSize;
        try {
            // End of stream here is the clean end after the trailing magic; end of stream at any
            // later read propagates as UncheckedEofException.
            fileSize = readLong(inArchive);
        } catch (UncheckedEofException e) {
            return false;
        }
        Encoding fileEncoding = readFileEncoding(inArchive);
        String fileName = readFileName(inArchive);
        Path extractedFile = destFolder.resolve(fileName);
        // Both sides are made absolute and normalized, so a name like "../x" that resolves outside
        // destFolder, or "." that resolves to destFolder itself, is rejected.
        Path baseFolder = destFolder.toAbsolutePath().normalize();
        Path targetFile = extractedFile.toAbsolutePath().normalize();
        if (!targetFile.startsWith(baseFolder) || targetFile.equals(baseFolder))
            throw new FileFormatException(
                    String.format("Invalid file name=\"%s\"", fileName));

        // Bzip2 entries are decompressed and reported as PLAIN; other encodings are copied
        // unchanged and reported with their own encoding.
        if (fileEncoding == Encoding.BZIP2) {
            // Left open: closing it would also close the shared archive stream
            BZip2CompressorInputStream in = new BZip2CompressorInputStream(
                    new LimitedInputStream(inArchive, fileSize));
            try (FileOutputStream out = new FileOutputStream(extractedFile.toFile())) {
                IOUtils.copyStream(in, out, IOUtils.DEFAULT_BUFFER_SIZE);
            }
            extractedFiles.put(extractedFile, Encoding.PLAIN);
        } else {
            // The stream is bounded by fileSize and not closed, which leaves the archive stream at
            // the next magic.
            InputStream in = new LimitedInputStream(inArchive, fileSize);
            try (FileOutputStream out = new FileOutputStream(extractedFile.toFile())) {
                IOUtils.copyStream(in, out, IOUtils.DEFAULT_BUFFER_SIZE);
            }
            extractedFiles.put(extractedFile, fileEncoding);
        }
        return true;
    }

    private void writeFile(FileOutputStream outArchive, Path filePath, String fileHash)
            throws IOException {
        // The whole file is compressed in memory first because its compressed length must be
        // written ahead of the payload.
        ByteArray compressed = new ByteArray();
        try (InputStream file = new FileInputStream(filePath.toFile());
                OutputStream compressor = new BZip2CompressorOutputStream(compressed)) {
            IOUtils.copyStream(file, compressor, IOUtils.DEFAULT_BUFFER_SIZE);
        }
        outArchive.write(longToBytes(compressed.contentLength()));
        writeFileEncoding(outArchive, Encoding.BZIP2);
        // The entry is named by the file's hash, not its path, so extraction writes files named by
        // hash directly under destFolder.
        writeFileName(outArchive, fileHash);
        IOUtils.copyStream(compressed.getInputStream(), outArchive, IOUtils.DEFAULT_BUFFER_SIZE);
    }

    private String readFileName(InputStream inArchive) {
        int size = readInt(inArchive);
        // Decoded with the platform default charset.
        read(inArchive, size);
        return new String(data, 0, size);
    }

    private void writeFileName(FileOutputStream outArchive, String fileHash) throws IOException {
        byte[] hashBytes = StringUtils.getAsciiBytes(fileHash);
        outArchive.write(intToBytes(hashBytes.length));
        outArchive.write(hashBytes);
    }

    private Encoding readFileEncoding(InputStream inArchive) {
        read(inArchive, 8);
        String fileEncoding = new String(data, 0, 8);
        for (Encoding encoding : Encoding.values()) {
            // Matched by prefix because shorter names carry NUL padding, e.g. "PLAIN" plus three
            // NULs starts with "PLAIN".
            if (fileEncoding.startsWith(encoding.encoding))
                return encoding;
        }
        throw new FileFormatException(
                String.format("Unsupported file encoding=\"%s\"", fileEncoding));
    }

    private void writeFileEncoding(FileOutputStream outArchive, Encoding value)
            throws IOException {
        // Encoding names are NUL-padded to a fixed 8-byte field
        final String encoding = value.encoding + StringUtils.repeat('\0', 8 - value.encoding.length());
        outArchive.write(StringUtils.getAsciiBytes(encoding));
    }

    private long readLong(InputStream inArchive) {
        read(inArchive, 8);
        // data[0] needs no mask, since the 56-bit shift discards its sign-extended bits.
        return ((long) data[0] << 56)
                | ((long) (data[1] & 0xff) << 48)
                | ((long) (data[2] & 0xff) << 40)
                | ((long) (data[3] & 0xff) << 32)
                | ((long) (data[4] & 0xff) << 24)
                | ((long) (data[5] & 0xff) << 16)
                | ((long) (data[6] & 0xff) << 8)
                | ((long) (data[7] & 0xff));
    }

    private int readInt(InputStream inArchive) {
        read(inArchive, 4);
        return ((data[0] & 0xff) << 24)
                | ((data[1] & 0xff) << 16)
                | ((data[2] & 0xff) << 8)
                | ((data[3] & 0xff));
    }

    /**
     * A single read must return exactly length bytes; -1 (end before any byte) becomes
     * UncheckedEofException so readFile can detect the end, and a short read is a format error.
     */
    private void read(InputStream inArchive, int length) {
        try {
            int read = inArchive.read(data, 0, length);
            if (read == -1) {
                throw new UncheckedEofException();
            } else if (read != length) {
                throw new FileFormatException("Insufficient bytes read");
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Big-endian, matching readLong: 1000 becomes six zero bytes, then 03 E8.
     */
    public static byte[] longToBytes(long val) {
        return new byte[]{
                (byte) ((val >> 56) & 0xff),
                (byte) ((val >> 48) & 0xff),
                (byte) ((val >> 40) & 0xff),
                (byte) ((val >> 32) & 0xff),
                (byte) ((val >> 24) & 0xff),
                (byte) ((val >> 16) & 0xff),
                (byte) ((val >> 8) & 0xff),
                (byte) (val & 0xff)
        };
    }

    /**
     * Big-endian, matching readInt: 300 becomes 00 00 01 2C.
     */
    public static byte[] intToBytes(int val) {
        return new byte[]{
                (byte) ((val >> 24) & 0xff),
                (byte) ((val >> 16) & 0xff),
                (byte) ((val >> 8) & 0xff),
                (byte) (val & 0xff)
        };
    }
}
