/*
 * Growable in-memory byte buffer whose backing array may be longer than the count of logical bytes
 * kept in size; each add grows capacity through ensureCapacity and then advances size. It also
 * acts as an OutputStream whose writes append, a Fillable filled from a stream, and a Spring
 * WritableResource whose input streams read the current bytes and whose output stream is the
 * buffer itself. Serialization writes only size and the logical bytes, so capacity and fileName
 * are not kept.
 */
package com.telteno.common.io;

import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.zip.ZipExtensionsKt;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URI;
import java.net.URL;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.BooleanSupplier;

import org.springframework.core.io.Resource;
import org.springframework.core.io.WritableResource;

public class ByteArray extends OutputStream implements Serializable, Fillable, WritableResource {
	private static final long serialVersionUID = -1435456470876876947L;
	/**
	 * Backing storage; only indices below size hold content, and the rest is spare capacity.
	 */
	private transient byte[] array;
	private transient int size;

	/**
	 * Not written by writeObject, so it is null after deserialization; also served as the Resource
	 * filename.
	 */
	private transient String fileName;

	public ByteArray() {
		this(32);
	}

	public ByteArray(int capacity) {
		if (capacity < 0) {
			throw new IllegalArgumentException("Negative capacity: " + capacity);
		}
		array = new byte[capacity];
		size = 0;
	}

    public ByteArray(byte[] array) {
        this(array, array.length);
    }

    public ByteArray(byte[] array, int size) {
        Objects.requireNonNull(array);
        // The caller's array is kept, not copied, so writes through this object show up in it
        // until growth replaces it; size must not exceed its length.
        this.array = array;
        this.size = size;
    }

	public ByteArray(String asciiValue) {
		this(StringUtils.getAsciiBytes(asciiValue));
	}

	public ByteArray(InputStream in) throws IOException {
		this();
		addAllStreamBytes(in);
	}

	public byte[] getBytes() {
		// Returns the live backing array, whose length is the capacity; only the first getSize()
		// bytes are content.
		return array;
	}

	/**
	 * @return An independent byte array containing copies of the logical bytes in this array.
	 * Use {@link #getBytes()} for a more efficient access to the same data.
	 */
	public byte[] getBytesCopy() {
		return Arrays.copyOf(array, size);
	}

	public byte[] getBytesCopy(int startIndex) {
		return getBytesCopy(startIndex, size - startIndex);
	}

	public byte[] getBytesCopy(int startIndex, int length) {
		// Only the upper end is checked here: with size 10, start 8 and length 3 it throws.
		if (startIndex + length > size) {
			throw new IndexOutOfBoundsException(startIndex + " + " + length + " > " + size);
		}
		return Arrays.copyOfRange(array, startIndex, startIndex + length);
	}

	public int getSize() {
		return size;
	}

	/**
	 * Note: only use low 8 bits of byteValue
	 */
	public ByteArray addByte(int byteValue) {
		int newSize = size + 1;
		ensureCapacity(newSize);
		// The cast keeps the low 8 bits, so 0x1FF is stored as 0xFF.
		array[size] = (byte) byteValue;
		size = newSize;
		return this;
	}

	public ByteArray addBytes(byte[] byteValues) {
		return addBytes(byteValues, 0, byteValues.length);
	}

	public ByteArray addBytes(byte[] arr, int off, int len) {
		// The off + len < 0 test catches int overflow, for example off 1 with len
		// Integer.MAX_VALUE.
		if (arr == null) {
			throw new NullPointerException();
		} else if (off < 0 || off > arr.length || len < 0 ||
				off + len > arr.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return this;
		}

		int newSize = size + len;
		ensureCapacity(newSize);
		System.arraycopy(arr, off, array, size, len);
		size = newSize;
		return this;
	}

	public ByteArray addBytes(ByteArray byteArray) {
		// Copies only the other buffer's logical bytes, not its spare capacity.
		return addBytes(byteArray.array, 0, byteArray.size);
	}

	public ByteArray addAllStreamBytes(InputStream in) throws IOException {
		return addStreamBytesWhile(in, () -> true);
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
            // Room for a full chunk is reserved before each read, so in.read never writes past the
            // array.
            ensureCapacity(this.size+chunkSize);
            int bytesRead = in.read(array, size, chunkSize);

            if (bytesRead == -1) {
                return this;
            }

            // A short read adds only what arrived; the loop ends only when the stream returns -1.
            size += bytesRead;
        }
    }

	public ByteArray addStreamBytesWhile(InputStream in, BooleanSupplier shouldContinue) throws IOException {
		// The supplier is checked before each read, so returning false stops after the current
		// chunk.
		while (shouldContinue.getAsBoolean()) {
			if (array.length == size) {
				// Grows only when full. ensureCapacity doubles, so capacity 32 becomes 64 and the
				// next read may fill 32 bytes; capacity 0 becomes 1.
				ensureCapacity(size + 1);
			}
			// Each read fills as much of the free capacity as the stream delivers.
			int bytesRead = in.read(array, size, array.length - size);
			if (bytesRead == -1) break;
			size += bytesRead;
		}
		return this;
	}

	public ByteArray addResourceBytes(Resource resource) throws IOException {
		// try-with-resources closes the resource's stream even when reading fails.
		try (InputStream in = resource.getInputStream()) {
			return addAllStreamBytes(in);
		}
	}

	@Override
	public void fillFrom(InputStream in) throws IOException {
		addAllStreamBytes(in);
	}

	public ByteArray addAsciiStringBytes(String asciiValue) {
		return addAsciiStringBytes(asciiValue, 0, asciiValue.length());
	}

	public ByteArray addAsciiStringBytes(String asciiValue, int start, int len) {
		int strLength = asciiValue.length();
		if (start < 0 || start > strLength || len < 0 ||
				start + len > strLength || start + len < 0) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return this;
		}

		// Locals shadow the fields; the new size is stored only after all bytes are written.
		int size = this.size;
		int newSize = size + len;
		ensureCapacity(newSize);
		byte[] array = this.array;
		for (int i = len; --i >= 0; ) {
			// Each char keeps only its low 8 bits, so ASCII maps one to one and chars above 0xFF
			// lose their high bits.
			array[size + i] = (byte) asciiValue.charAt(start + i);
		}
		this.size = newSize;
		return this;
	}

	/**
	 * Note: only use low 8 bits of byte
	 */
	public ByteArray addSameBytes(int aByte, int numberOfBytes) {
		int newSize = size + numberOfBytes;
		ensureCapacity(newSize);
		byte[] array = this.array;
		for (int i = size; i < newSize; ++i) {
			array[i] = (byte) aByte;
		}
		size = newSize;
		return this;
	}


	/**
	 * Note: only use low 8 bits of byte
	 */
	public ByteArray setByte(int index, int byteValue) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException(index + " >= " + size);
		}
		array[index] = (byte) byteValue;
		return this;
	}

	public ByteArray setBytes(int index, byte[] arr) {
		return setBytes(index, arr, 0, arr.length);
	}

	public ByteArray setBytes(int index, byte[] arr, int off, int len) {
		if (off < 0 || off > arr.length || len < 0 ||
				off + len > arr.length || off + len < 0) {
			throw new IndexOutOfBoundsException();
		} else if (len == 0) {
			return this;
		}
		// Overwrites in place; size and capacity stay unchanged.
		System.arraycopy(arr, off, array, index, len);
		return this;
	}

	public boolean startsWith(byte[] bytes) {
		return contains(bytes, 0);
	}

	public boolean contains(byte[] bytes, int fromIndex) {
		Objects.requireNonNull(bytes);
		int i = 0;
		// Stops at size or at the end of the pattern. True only if every pattern byte matched
		// within the logical bytes: for content "abc", contains("bc", 1) is true, but
		// contains("cd", 2) runs out at size and is false. An empty pattern always matches.
		for (int j = fromIndex; j < size && i < bytes.length; ++j, ++i) {
			if (bytes[i] != array[j]) {
				return false;
			}
		}
		return i == bytes.length;
	}

	public int indexOf(byte[] bytes) {
		return indexOf(bytes, 0);
	}

	public int indexOf(byte[] bytes, int fromIndex) {
		Objects.requireNonNull(bytes);
		int i = fromIndex;
		if (i < 0) i = 0;
		// The last start tried leaves room for the whole pattern, so size 5 with a pattern of
		// length 2 tries starts 0 to 3.
		for (; i < size - bytes.length + 1; ++i) {
			if (contains(bytes, i)) {
				return i;
			}
		}
		return -1;
	}

	private void ensureCapacity(int newSize) {
		if (newSize > array.length) {
			// Grows to the larger of double the capacity and newSize: 32 needing 33 gives 64, and
			// 32 needing 100 gives 100. If doubling overflows to a negative number, max picks
			// newSize. Only the logical bytes are copied.
			byte[] newArray = new byte[Math.max(array.length << 1, newSize)];
			System.arraycopy(array, 0, newArray, 0, size);
			array = newArray;
		}
	}

	public ByteArray removeByte(int index) {
		if (index < 0 || index >= size) {
			throw new IndexOutOfBoundsException(index + ", size=" + size);
		}
		final int length = size - index - 1;
		if (length > 0) {
			// Shifts the tail left over the removed byte; with size 5 and index 1, the three bytes
			// from index 2 move to index 1.
			System.arraycopy(array, index + 1, array, index, length);
		}
		--size;
		return this;
	}

	public ByteArray removeBytes(int index, int length) {
		if (index < 0 || length < 0 || index + length > size) {
			throw new IndexOutOfBoundsException();
		}
		if (length > 0) {
			// Moves the bytes after the removed run down by length; capacity is unchanged.
			System.arraycopy(array, index + length, array, index, size - index - length);
		}
		size -= length;
		return this;
	}

	public ByteArray clear() {
		// Capacity and old contents remain; later adds overwrite them.
		size = 0;
		return this;
	}

	public String toAsciiString() {
		return StringUtils.getAsciiString(array, 0, size);
	}

	public String toUtf8String() {
		return StringUtils.getUtf8String(array, 0, size);
	}

	@Override
	public void write(int aByte) {
		// OutputStream writes delegate to the add methods, so they append after the existing
		// content.
		addByte(aByte);
	}

	@Override
	public void write(byte[] aBytes, int aStart, int aLength) {
		addBytes(aBytes, aStart, aLength);
	}

	@Override
	public InputStream getInputStream() {
		// The stream covers the bytes present at this call; bytes added later past that length are
		// not read.
		return getInputStream(0, size);
	}

	public InputStream getInputStream(int off, int len) {
		// Each returned stream has its own position, end and mark, so several streams can read the
		// same buffer independently.
		return new InputStream() {
			private int position = off;
			private final int end = off + len;
			private int mark = 0;
			boolean closed = false;

			@Override
			public int read() throws StreamClosedException {
				checkOpened();
				// getBytes() is fetched on each read, so after growth the stream reads the new
				// backing array. The & 0xff maps a byte to 0 to 255, so 0xFF reads as 255 rather
				// than the end marker -1.
				return position < end ? getBytes()[position++] & 0xff : -1;
			}

			@Override
			public int read(byte[] b, int off, int len) throws StreamClosedException {
				Objects.requireNonNull(b);
				checkOpened();
				if (off < 0 || off > b.length || len < 0 || off + len > b.length || off + len < 0) {
					throw new IndexOutOfBoundsException();
				} else if (position >= end) {
					return -1;
				}

				// Clamps the request to what remains before end.
				if (position + len > end) {
					len = end - position;
				}
				if (len <= 0) {
					return 0;
				}
				System.arraycopy(getBytes(), position, b, off, len);
				position += len;
				return len;
			}

			@Override
			public long skip(long n) throws StreamClosedException {
				checkOpened();
				// Clamps to the remaining bytes; a negative n returns 0 and leaves the position
				// unchanged.
				if (position + n > end) {
					n = end - position;
				}
				if (n < 0) {
					return 0;
				}
				position += n;
				return n;
			}

			@Override
			public int available() {
				return end - position;
			}

			@Override
			public boolean markSupported() {
				return true;
			}

			@Override
			public void mark(int readAheadLimit) {
				// The read-ahead limit is ignored; the data stays in memory, so a mark never
				// expires.
				mark = position;
			}

			@Override
			public void reset() {
				position = mark;
			}

			@Override
			public void close() {
				// Only read and skip check closed; available, mark and reset still work after
				// close.
				closed = true;
			}

			private void checkOpened() throws StreamClosedException {
				if (closed) {
					throw new StreamClosedException();
				}
			}
		};
	}

	public Map<String, ByteArray> unzip() {
		LinkedHashMap<String, ByteArray> map = new LinkedHashMap<>();
		for(Map.Entry<String, byte[]> entry : ZipExtensionsKt.unzip(getInputStream()).entrySet()) {
			// Null entries stay null, and LinkedHashMap keeps the iteration order of the map it
			// was given.
			map.put(entry.getKey(), entry.getValue()!=null ? new ByteArray(entry.getValue()) : null);
		}
		return map;
	}

	public String getFileName() {
		return fileName;
	}

	public ByteArray setFileName(String fileName) {
		this.fileName = fileName;
		return this;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Only the class and the logical bytes matter; capacity and fileName are ignored.
		if (o == null || getClass() != o.getClass()) return false;

		ByteArray that = (ByteArray) o;

		if (size != that.size) return false;
		for (int i = 0; i < size; ++i) {
			if (array[i] != that.array[i]) {
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode() {
		int result = 1;
		for (int i = 0; i < size; ++i) {
			// Same formula as Arrays.hashCode over the first size bytes, so equal buffers get
			// equal hashes.
			result = 31 * result + array[i];
		}
		return result;
	}

    private void writeObject(ObjectOutputStream out) throws IOException {
        // All fields are transient, so the default write stores none of them; size and the bytes
        // follow explicitly.
        out.defaultWriteObject();
        out.writeInt(size);
        out.write(array, 0, size);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        size = in.readInt();
        // After reading, capacity equals size exactly.
        array = new byte[size];
		IOUtils.readFully(in, array, 0, size);
    }

	@Override
	public String toString() {
		return getClass().getSimpleName() + " [array=" + Arrays.toString(Arrays.copyOfRange(array, 0, size)) + ", size=" + size + ", capacity=" + array.length + ']';
	}


	@Override
	public boolean isWritable() {
		return true;
	}

	@Override
	public OutputStream getOutputStream() {
		// Writes through the returned stream append to this buffer rather than replacing its
		// contents.
		return this;
	}

    @Override
    public boolean exists() {
        return true;
    }

    @Override
    public boolean isReadable() {
        return true;
    }

    @Override
    public boolean isOpen() {
        return true;
    }

    @Override
    public URL getURL() throws IOException {
        // No URL, URI or file backs the buffer, so these lookups throw.
        throw new IOException("ByteArray cannot be resolved as URL");
    }

    @Override
    public URI getURI() throws IOException {
        throw new IOException("ByteArray cannot be resolved as URI");
    }

    @Override
    public File getFile() throws IOException {
        throw new IOException("ByteArray cannot be resolved as File");
    }

    @Override
    public long contentLength() {
        return getSize();
    }

    @Override
    public long lastModified() {
        // Reports the time of the call, so each call returns a new value.
        return System.currentTimeMillis();
    }

    @Override
    public Resource createRelative(String relativePath) throws IOException {
        throw new IOException("Relative resource cannot be resolved for ByteArray");
    }

    @Override
    public String getFilename() {
        return fileName;
    }

    @Override
    public String getDescription() {
        // super.toString() is the Object form of class name plus hash code, because OutputStream
        // does not override it.
        return fileName != null ? fileName : super.toString();
    }
}
