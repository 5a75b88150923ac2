package com.telteno.common.io;

import com.telteno.common.lang.AssertionUtils;
import com.telteno.common.lang.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Provides dynamic byte array with input and output stream.
 */
public final class ByteArray extends OutputStream {

    // -------------------------------------------------------------------------
    // Variables
    // -------------------------------------------------------------------------

    private byte[] array;
    /**
     * Number of valid bytes; the array beyond this index is spare capacity.
     */
    private int size;

    // -------------------------------------------------------------------------
    // Constructors
    // -------------------------------------------------------------------------

    /**
     * A constructor for creating a byte array.
     */
    public ByteArray() {
        this(32);
    }

    /**
     * A constructor for creating a byte array with given initial capacity.
     * @param capacity The initial capacity of the array.
     */
    public ByteArray(int capacity) {
        AssertionUtils.checkParam(capacity >= 0, "Negative capacity: " + capacity);
        this.array = new byte[capacity];
        this.size = 0;
    }

    /**
     * A constructor for creating a byte array.
     * @param array The byte array.
     */
    public ByteArray(byte[] array) {
        // Wraps the given array without copying it, so later changes to either are shared until a
        // growth reallocates.
        this(array, array.length);
    }

    /**
     * A constructor for creating a byte array.
     * @param array The byte array.
     * @param size The size of the array.
     */
    public ByteArray(byte[] array, int size) {
        AssertionUtils.checkParamIsNotNull(array);
        this.array = array;
        // The size is not checked against the array length, so the caller must keep it within
        // bounds.
        this.size = size;
    }

    // -------------------------------------------------------------------------
    // ByteArray Methods
    // -------------------------------------------------------------------------

    /**
     * Returns the byte array.
     * @return The byte array.
     */
    public byte[] getBytes() {
        // Returns the internal array itself, which may be longer than getSize(); callers must read
        // only up to the size.
        return array;
    }

    /**
     * Returns the copy of the byte array.
     * @return The byte array.
     */
    public byte[] getBytesCopy() {
        byte[] newBytes = new byte[size];
        System.arraycopy(array, 0, newBytes, 0, size);
        return newBytes;
    }

    /**
     * Returns the size of the byte array.
     * @return The size of the byte array.
     */
    public int getSize() {
        return size;
    }

    /**
     * Add a byte to the byte array.
     * @param byteValue The byte to be added.
     */
    public void addByte(int byteValue) {
        int newSize = this.size + 1;
        ensureCapacity(newSize);
        this.array[this.size] = (byte) byteValue;
        this.size = newSize;
    }

    /**
     * Adds byte array to the byte array.
     * @param byteValues The byte array to be added.
     */
    public void addBytes(byte[] byteValues) {
        addBytes(byteValues, 0, byteValues.length);
    }

    /**
     * Adds byte array to the byte array.
     * @param byteValues The byte array to be added.
     * @param offset The offset in the byte array.
     * @param length The length in the byte array.
     */
    public void addBytes(byte[] byteValues, int offset, int length) {
        AssertionUtils.checkParamIsNotNull(byteValues);
        // The last test catches int overflow, for example offset 10 with length Integer.MAX_VALUE
        // wraps to a negative sum.
        if (offset < 0 || offset > byteValues.length
                || length < 0 || offset + length > byteValues.length
                || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (length == 0) {
            return;
        }
        int newSize = this.size + length;
        ensureCapacity(newSize);
        System.arraycopy(byteValues, offset, this.array, this.size, length);
        this.size = newSize;
    }

    /**
     * Adds byte array to the byte array.
     * @param byteArray The byte array to be added.
     */
    public void addBytes(ByteArray byteArray) {
        addBytes(byteArray.array, 0, byteArray.size);
    }

    /**
     * Adds a stream to the byte array.
     * @param in The stream to be added.
     * @return The bytearray.
     * @throws IOException If i/o-error occurs.
     */
    public ByteArray addAllStreamBytes(InputStream in) throws IOException {
        return addAllStreamBytes(in, 8192);
    }

    /**
     * Adds a stream to the byte array.
     * @param in The stream to be added.
     * @param chunkSize The size of the chunk read.
     * @return The added byte array.
     * @throws IOException If i/o-error occurs.
     */
    public ByteArray addAllStreamBytes(InputStream in, int chunkSize)
            throws IOException
    {
        while (true) {
            // Room for a whole chunk is reserved before each read, so the stream can write
            // straight into the array.
            ensureCapacity(this.size+chunkSize);
            // A zero-byte read keeps the loop going; only -1 ends it.
            int bytesRead = in.read(array, size, chunkSize);

            if (bytesRead == -1) {
                return this;
            }

            size += bytesRead;
        }
    }

    /**
     * Adds string to the byte array.
     * @param asciiString The string to be added.
     */
    public void addStringBytes(String asciiString) {
        addStringBytes(asciiString, 0, asciiString.length());
    }

    /**
     * Adds string to the byte array.
     * @param asciiString The string to be added.
     * @param offset The offset in the string.
     * @param length The length in the string
     */
    public void addStringBytes(String asciiString, int offset, int length) {
        AssertionUtils.checkParamIsNotNull(asciiString);
        int strLength = asciiString.length();
        if (offset < 0 || offset > strLength
                || length < 0 || offset + length > strLength
                || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (length == 0) {
            return;
        }
        int size = this.size;
        int newSize = size + length;
        ensureCapacity(newSize);
        byte[] array = this.array;
        int i = length;
        while (--i >= 0) {
            // Each char is cut to its low 8 bits, so this is exact only for characters up to 0xFF.
            array[size+i] = (byte) asciiString.charAt(offset+i);
        }
        this.size = newSize;
    }

    /**
     * Adds n bytes of the same value to the byte array.
     * @param byteValue The byte to be added.
     * @param count The counts of bytes added.
     */
    public void addSameBytes(int byteValue, int count) {
        // A negative count is not checked; it lowers the size without writing anything.
        int newSize = this.size + count;
        ensureCapacity(newSize);
        byte[] array = this.array;
        for (int i = this.size; i < newSize; i++) {
            array[i] = (byte) byteValue;
        }
        this.size = newSize;
    }

    /**
     * Sets a byte in the byte array.
     * @param index The index where byte is set.
     * @param byteValue To byte to be set.
     */
    public void setByte(int index, int byteValue) {
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(
                    index + ", size=" + this.size);
        }
        this.array[index] = (byte) byteValue;
    }

    /**
     * Sets a byte array to the byte array.
     * @param index The index where bytes are added.
     * @param byteValues The byte array to be set.
     */
    public void setBytes(int index, byte[] byteValues) {
        setBytes(index, byteValues, 0, byteValues.length);
    }

    /**
     * Sets a byte array to the byte array.
     * @param index The index where bytes are added.
     * @param byteValues The byte array to be set.
     * @param offset The offset in the byte array.
     * @param length The length in the byte array.
     */
    public void setBytes(int index, byte[] byteValues, int offset, int length) {
        AssertionUtils.checkParamIsNotNull(byteValues);
        if (offset < 0 || offset > byteValues.length
                || length < 0 || offset + length > byteValues.length
                || offset + length < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (length == 0) {
            return;
        }
        // The target index is not checked against the size, and writing past it does not grow the
        // size, so only bytes already present should be overwritten.
        System.arraycopy(byteValues, offset, this.array, index, length);
    }

    /**
     * Removes a byte from the bytearray.
     * @param index The index where removed.
     */
    public void removeByte(int index) {
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException(
                    index + ", size=" + this.size);
        }
        int length = this.size-index-1;
        if (length > 0) {
            // Shifts the tail left by one; arraycopy handles overlapping ranges within the same
            // array.
            System.arraycopy(array, index+1, array, index, length);
        }
        this.size--;
    }

    /**
     * Removes bytes from the bytearray.
     * @param index The index where removed.
     * @param length The length of bytes to be removed.
     */
    public void removeBytes(int index, int length) {
        if (index < 0 || length < 0 || index+length > this.size) {
            throw new IndexOutOfBoundsException();
        }
        if (length > 0) {
            System.arraycopy(array, index+length, array, index, this.size-index-length);
        }
        this.size -= length;
    }

    /**
     * Clears bytearray.
     */
    public void clear() {
        // Only the size is reset; capacity and the old bytes are kept for reuse.
        this.size = 0;
    }

    /**
     * Returns the byte array as an ascii string.
     * @return The byte array as an ascii string.
     */
    public String toAsciiString() {
        return StringUtils.getAsciiString(this.array, 0, this.size);
    }

    // -------------------------------------------------------------------------
    // OutputStream Methods
    // -------------------------------------------------------------------------

    /**
     * Writes a byte on the byte array.
     * @param b The byte to be written.
     */
    public void write(int b) {
        addByte(b);
    }

    /**
     * Writes a byte array on the byte array.
     * @param array The byte array to be written.
     * @param offset The offset in the byte array.
     * @param length The length in the byte array.
     */
    public void write(byte[] array, int offset, int length) {
        addBytes(array, offset, length);
    }

    /**
     * Returns an input stream for this byte array.
     * @return The input stream.
     */
    public InputStream getInputStream() {
        return getInputStream(0, this.size);
    }

    /**
     * Returns an input stream for this byte array.
     * @param offset The offset for the stream in the byte array.
     * @param length The length for the stream in the byte array.
     * @return The input stream.
     */
    public InputStream getInputStream(final int offset, final int length) {
        // The stream reads getBytes() on each call, so it sees later writes and growth, but its
        // end is fixed when the stream is created.
        return new InputStream() {

            private int position = offset;
            private final int end = offset + length;
            private int mark = 0;

            public int read() {
                // Masking with 0xFF maps byte -1 to 255, so a data byte is never mistaken for end
                // of stream.
                return (position < end ? ByteArray.this.getBytes()[position++] & 0xFF : -1);
            }

            public int read(byte[] b, int off, int len) {
                AssertionUtils.checkParamIsNotNull(b);
                if (off < 0 || off > b.length
                        || len < 0 || off + len > b.length
                        || off + len < 0) {
                    throw new IndexOutOfBoundsException();
                }
                if (position >= end) {
                    return -1;
                }
                if (position + len > end) {
                    len = end - position;
                }
                // Reached when the caller asks for zero bytes while data remains, which must
                // return 0 and not -1.
                if (len <= 0) {
                    return 0;
                }
                System.arraycopy(ByteArray.this.getBytes(), position, b, off, len);
                position += len;
                return len;
            }

            public long skip(long n) {
                if (position + n > end) {
                    n = end - position;
                }
                // A negative n, or a position already past the end, skips nothing.
                if (n < 0) {
                    return 0;
                }
                position += n;
                return n;
            }

            public int available() {
                return end - position;
            }

            public boolean markSupported() {
                return true;
            }

            // The read-ahead limit is ignored because every byte stays in memory; the mark starts
            // at 0, not at offset.
            public void mark(int readAheadLimit) {
                mark = position;
            }

            public void reset() {
                position = mark;
            }

        };
    }

    // -------------------------------------------------------------------------
    // Other Public Methods
    // -------------------------------------------------------------------------

    /**
     * Returns {@code true} if this byte array starts with the given bytes.
     * @param bytes The bytes to be checked.
     * @return {@code true} if given bytes start the array.
     */
    public boolean startsWith(byte[] bytes) {
        AssertionUtils.checkParamIsNotNull(bytes);
        int i = 0;
        for (; i < size && i < bytes.length; i++) {
            if (bytes[i] != this.array[i]) {
                return false;
            }
        }
        // The loop stops at the shorter length, so the result is true only when every byte of the
        // prefix was compared; an empty prefix always matches.
        return (i == bytes.length);
    }

    // -------------------------------------------------------------------------
    // Private methods
    // -------------------------------------------------------------------------

    private void ensureCapacity(int newSize) {
        if (newSize > array.length) {
            byte[] newArray =
                    new byte[Math.max(array.length<<1, newSize)];
            // Only the valid bytes are copied; the spare capacity is not.
            System.arraycopy(array, 0, newArray, 0, size);
            array = newArray;
        }
    }

    // -------------------------------------------------------------------------
    // Object Methods
    // -------------------------------------------------------------------------

    /**
     * Checks for equality of object and array.
     * @param obj The object to be compared against.
     * @return {@code true} if the object is a byte array with equal content.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ByteArray)) {
            return false;
        }
        ByteArray that = (ByteArray) obj;
        // Only bytes up to the size are compared, so arrays that differ only in spare capacity are
        // equal.
        if (this.size != that.size) {
            return false;
        }
        for (int i = 0; i < this.size; i++) {
            if (this.array[i] != that.array[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a hash code computed from the bytes up to the size.
     * @return The hash code.
     */
    public int hashCode() {
        int hash = 1;
        for (int i = 0; i < this.size; i++) {
            hash = 31 * hash + this.array[i];
        }
        return hash;
    }

}
