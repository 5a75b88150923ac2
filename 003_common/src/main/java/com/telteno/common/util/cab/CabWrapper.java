/*
 * Writes an uncompressed cabinet archive of the given files or resources to a stream, with one
 * folder holding all their bytes. wrap first sums the file-entry sizes into contentSize, which the
 * header and folder entry need for their offsets. It then writes the header, the folder entry, one
 * file entry per resource and the data blocks, in that order. The data of all resources is
 * concatenated and cut into blocks of at most 32768 bytes, each led by a checksum, and every
 * multi-byte value is written little-endian.
 */
package com.telteno.common.util.cab;

import com.telteno.common.io.IOUtils;
import com.telteno.common.util.UnicodeUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.io.UncheckedIOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.collections4.iterators.IteratorEnumeration;
import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;

public final class CabWrapper {

    private static final long CAB_SIGNATURE = 0x4643534D;
    private static final short CAB_MAJOR_VERSION = 1;
    private static final short CAB_MINER_VERSION = 3;
    /**
     * The header written by writeHeader is exactly this size: six 4-byte ints, two version bytes
     * and five shorts.
     */
    public static final int CAB_HEADER_SIZE = 36;
    private static final int FOLDER_ENTRY_SIZE = 8;
    private static final int FILE_ENTRY_SIZE_WITHOUT_NAME = 16;
    private static final int DATA_ENTRY_HEADER_SIZE = 8;
    private static final short NAME_IS_UTF_ATTRIBUTE = 0x80;

    public static final int MAX_CDATA_BLOCK_SIZE = 32768;

    private final OutputStream out;

    /**
     * Total bytes of all file entries, each 16 fixed bytes plus the UTF-8 name and its terminating
     * zero; must be set before writeHeader runs.
     */
    private int contentSize = 0;

    public CabWrapper(OutputStream out) {
        Objects.requireNonNull(out);
        this.out = out;
    }


    public void wrap(File... files) throws IOException {
        wrap(Stream.of(files).map(FileSystemResource::new).toArray(Resource[]::new));
    }

    public void wrap(Resource... resources) throws IOException {

        // The output stream is closed when wrap ends, even on failure.
        try (Closeable ignored = out) {
            // A resource named a.txt adds 16 + 5 + 1 = 22 bytes.
            contentSize = Stream.of(resources).map(Resource::getFilename)
                    .filter(Objects::nonNull)
                    .mapToInt(fileName -> FILE_ENTRY_SIZE_WITHOUT_NAME + UnicodeUtils.getUtf8Length(fileName) + 1)
                    .sum();
            writeHeader(resources);
            writeFolderEntry(getExpectedDataBlocksCount(resources));

            int offset = 0;
            for (Resource resource : resources) {
                writeFileEntry(resource, offset);
                // Offsets are positions in the concatenated data of the single folder, so each
                // file starts where the previous one ended.
                offset += resource.contentLength();
            }
            writeFileData(resources);
        }
    }

    private int getExpectedDataBlocksCount(Resource... resources) {
        long length = Stream.of(resources).mapToLong(this::contentLength).sum();
        // Rounds up: 70000 bytes give 2 full blocks and a remainder of 4464, so 3 blocks.
        int fullBlocks = (int) (length / MAX_CDATA_BLOCK_SIZE);
        if (length % MAX_CDATA_BLOCK_SIZE != 0) {
            return fullBlocks + 1;
        }
        return fullBlocks;
    }

    private void writeHeader(Resource... resources) throws IOException {
        writeInt(CAB_SIGNATURE);
        writeInt(0x00000000);
        writeInt(calcFileSize(resources)); //size of cab file
        writeInt(0x00000000);
        writeInt(CAB_HEADER_SIZE + FOLDER_ENTRY_SIZE); //offset to file entries
        writeInt(0x00000000);
        writeByte(CAB_MINER_VERSION); //version
        writeByte(CAB_MAJOR_VERSION); //version
        writeShort(1); //folders amount
        writeShort(resources.length); //file amount
        writeShort(0); //flags
        writeShort(0); //set id
        writeShort(0); //cabinet number
    }

    private long calcFileSize(Resource... resources) {
        // Header and folder entry, then all file entries, then an 8-byte header per data block,
        // then the raw data.
        return (CAB_HEADER_SIZE + FOLDER_ENTRY_SIZE) + contentSize
                + (long) DATA_ENTRY_HEADER_SIZE * getExpectedDataBlocksCount(resources) +
                Stream.of(resources).mapToLong(this::contentLength).sum();
    }

    private void writeFolderEntry(int dataBlocksCount) throws IOException {
        // Data blocks start right after the header, the single folder entry and all file entries.
        writeInt(CAB_HEADER_SIZE + FOLDER_ENTRY_SIZE + contentSize); //offset to data blocks
        writeShort(dataBlocksCount);
        // Zero compression type, which matches writeCdataBlock writing equal compressed and
        // uncompressed sizes.
        writeShort(0);
    }

    private void writeFileEntry(Resource resource, long offset) throws IOException {
        writeInt(resource.contentLength());
        writeInt(offset);
        writeShort(0); //folder number

        Calendar calendar = Calendar.getInstance();
        Date lastModified = new Date(resource.lastModified());
        calendar.setTime(lastModified);

        // Packs the last-modified time in DOS form in the default time zone: years since 1980 in
        // the top bits, month in bits 5 to 8, day in the low five bits.
        int dosDate = ((calendar.get(Calendar.YEAR) - 1980) << 9 |
                (calendar.get(Calendar.MONTH) + 1) << 5 | calendar.get(Calendar.DAY_OF_MONTH)) & 0xFFFF;
        // Seconds are halved to fit five bits; 13:45:30 packs as (13 << 11) | (45 << 5) | 15 =
        // 28079.
        int dosTime = (calendar.get(Calendar.HOUR_OF_DAY) << 11 |
                calendar.get(Calendar.MINUTE) << 5 | (calendar.get(Calendar.SECOND) / 2)) & 0xFFFF;

        writeShort(dosDate);
        writeShort(dosTime);

        // Marks the name as UTF-8, matching how writeUtf8 encodes it.
        writeShort(NAME_IS_UTF_ATTRIBUTE);
        UnicodeUtils.writeUtf8(resource.getFilename(), out);
        writeByte((short) 0x00); //end of name
    }

    private void writeFileData(Resource... resources) throws IOException {
        long leftToWrite = Stream.of(resources).mapToLong(this::contentLength).sum();
        // SequenceInputStream joins the resources so blocks span file boundaries; 70000 bytes
        // become blocks of 32768, 32768 and 4464.
        try (InputStream in = new SequenceInputStream(
                new IteratorEnumeration<>(Stream.of(resources).map(this::inputStream).iterator()))) {

            while (leftToWrite > 0) {
                int bytesToWrite = leftToWrite > MAX_CDATA_BLOCK_SIZE ? MAX_CDATA_BLOCK_SIZE : (int) leftToWrite;
                writeCdataBlock(in, bytesToWrite);
                leftToWrite -= bytesToWrite;
            }
        }
    }

    private void writeCdataBlock(InputStream in, int length) throws IOException {
        if (length > MAX_CDATA_BLOCK_SIZE) {
            throw new IllegalArgumentException("CDATA block size must be less than " + MAX_CDATA_BLOCK_SIZE +
                    "bytes but was " + length);
        }
        byte[] readBuffer = new byte[length];
        // The whole buffer is filled before anything is written, so the checksum covers exactly
        // the bytes that follow it.
        IOUtils.readFully(in, readBuffer);
        writeInt(checksum(readBuffer)); //checksum
        writeShort(length); //compressed size
        writeShort(length); //uncompressed size
        out.write(readBuffer);
    }

    private int checksum(byte[] bytes) {
        byte[] cfData = new byte[4];
        int length = bytes.length;

        // The seed covers four bytes built from the block length; a length of 4464 (0x1170) gives
        // 0x70, 0x11, 0x70, 0x11.
        cfData[0] = (byte) (length & 0xFF);
        cfData[1] = (byte) (length >>> 8 & 0xFF);
        cfData[2] = (byte) (length & 0xFF);
        cfData[3] = (byte) (length >>> 8 & 0xFF);

        return checksum(bytes, length, checksum(cfData, 4, 0));
    }

    /**
     * Treats the seed as four byte lanes, XORs the data into them four bytes at a time, then
     * reassembles the lanes into one int.
     */
    private int checksum(byte[] bytes, int length, int seed) {
        //split the seed

        int c1 = (byte) (seed & 0xFF);
        int c2 = (byte) (seed >>> 8 & 0xFF);
        int c3 = (byte) (seed >>> 16 & 0xFF);
        int c4 = (byte) (seed >>> 24 & 0xFF);

        int j = 0;

        //loop over the size and xor each
        int sizeOfBlock = length >>> 2;
        while (sizeOfBlock-- > 0) {
            c1 = (byte) (c1 ^ bytes[j++]);
            c2 = (byte) (c2 ^ bytes[j++]);
            c3 = (byte) (c3 ^ bytes[j++]);
            c4 = (byte) (c4 ^ bytes[j++]);
        }

        // Cases fall through: with length 6, one full group is folded first, then bytes[4] goes
        // into c2 and bytes[5] into c1.
        switch (length & 0x03) {
            case 3:
                c3 = (byte) (c3 ^ bytes[j++]);
            case 2:
                c2 = (byte) (c2 ^ bytes[j++]);
            case 1:
                c1 = (byte) (c1 ^ bytes[j]);
        }

        return ((c1 & 0xFF) | (c2 & 0xFF) << 8 | ((c3 & 0xFF) << 16) | ((c4 & 0xFF) << 24));
    }

    private void writeByte(short value) throws IOException {
        out.write(value & 0xFF);
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xFF);
        out.write((value >>> 8) & 0xFF);
    }

    /**
     * Only the low 32 bits are written, low byte first.
     */
    private void writeInt(long value) throws IOException {
        out.write((int) (value & 0xFF));
        out.write((int) (value >>> 8 & 0xFF));
        out.write((int) (value >>> 16 & 0xFF));
        out.write((int) (value >>> 24 & 0xFF));
    }

    /**
     * Rewraps IOException as UncheckedIOException so the helper can be used inside stream lambdas.
     */
    private long contentLength(Resource resource) {
        try {
            return resource.contentLength();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private InputStream inputStream(Resource resource) {
        try {
            return resource.getInputStream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
