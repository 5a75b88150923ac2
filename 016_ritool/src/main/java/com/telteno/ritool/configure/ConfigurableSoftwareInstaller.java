/*
 * Read-only view of an installer file that carries a ZIP archive after some leading bytes. The
 * constructor scans for the first ZIP local header and keeps its offset. Each entry read reopens
 * the file, skips to that offset and walks the archive from its start. The package.hdr entry is an
 * INI file whose InstallerConfigurator section names an embedded image and a class. The image is
 * gzip-compressed Pack200 data; it is unpacked into memory, served by
 * InstallerConfiguratorClassLoader and instantiated.
 */
package com.telteno.ritool.configure;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.IniFile;
import com.telteno.common.util.Resources;
import com.telteno.dapi.DeploymentPackage;
import com.telteno.dapi.InstallerConfigurator;
import com.telteno.dapi.PackageInputStream;

import org.apache.commons.compress.java.util.jar.Pack200;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.JarOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ConfigurableSoftwareInstaller implements DeploymentPackage, Closeable {

	private final File installerFile;
	/**
	 * Byte position of the first "PK\3\4" signature in the file; after construction it is never
	 * -1, because the constructor throws instead.
	 */
	private final long zipOffset;

	public ConfigurableSoftwareInstaller(File installerFile) throws InvalidInstallerException, IOException {

		this.installerFile = installerFile;

		// Locate byte offset of the ZIP file attached to this package.
		this.zipOffset = findZipOffset(installerFile);
		if (zipOffset == -1) {
			throw new InvalidInstallerException(Resources.getDefaultString("invalidInstallerContent"), Resources.get("invalidInstallerContent"));
		}
	}

	public String getName() {
		return installerFile.getName();
	}

	public String getDescription() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(Resources.get("name", getName())).append('\n');
		buffer.append(Resources.get("path", installerFile.getPath())).append('\n');
		buffer.append(Resources.get("size", installerFile.length())).append('\n');
		buffer.append("\n\n");
		return buffer.toString();
	}

	public long getLastModified() {
		return installerFile.lastModified();
	}

	public void setName(String name) {
		throw new UnsupportedOperationException("software installer cannot be modified");
	}

	public void setDescription(String description) {
		throw new UnsupportedOperationException("software installer cannot be modified");
	}

	public File getInstallerFile() {
		return installerFile;
	}

	public byte[] getEntryBytes(String entryName) throws IOException {

		if (zipOffset == -1) {
			throw new IllegalStateException("Content of the software installer does not contain ZIP file.");
		}

		ZipInputStream in = null;

		try {
			in = getZipInputStream();

			// Entries are read in order until a name matches exactly, and that entry's data is
			// read from the stream positioned at it. An absent name gives null, not an exception.
			ZipEntry entry = in.getNextEntry();

			while (entry != null) {
				if (entry.getName().equals(entryName)) {
					ByteArray entryBytes = new ByteArray();
					entryBytes.addAllStreamBytes(in);
					// Closing explicitly on success lets a close failure surface; the finally
					// block only cleans up after errors.
					in.close();
					return entryBytes.getBytesCopy();
				}

				entry = in.getNextEntry();
			}

			in.close();

			// No more entries.
			return null;

		} finally {
			IOUtils.closeSilently(in);
		}
	}

	private ZipInputStream getZipInputStream() throws IOException {

		InputStream in = new BufferedInputStream(new FileInputStream(installerFile));

		try {
			// If skip returns fewer bytes than zipOffset, this counts as failure. The stream is
			// closed before the RuntimeException so that no file handle stays open.
			if (in.skip(zipOffset) != zipOffset) {
				IOUtils.closeSilently(in);
				throw new RuntimeException("Failed to skip input stream to access zip content");
			}
		} catch (IOException ex) {
			IOUtils.closeSilently(in);
			throw ex;
		}

		// The opened stream now belongs to the ZipInputStream, which the caller must close.
		return new ZipInputStream(in);
	}

	private long findZipOffset(File file) throws IOException {
		InputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			long offset = findZipOffset(in);
			in.close();
			return offset;
		} finally {
			IOUtils.closeSilently(in);
		}
	}

	/**
	 * @return the bytes offset of the zip file or -1.
	 */
	private long findZipOffset(InputStream in) throws IOException {

		// Scans in 8 KB blocks, and offset holds the file position of data[pos] for each position
		// checked.
		byte[] data = new byte[8192];

		long offset = 0;

		int readBytes = in.read(data, 0, data.length);

		while (readBytes != -1) {
			
			// Stops three short of the end because a signature needs four bytes, so a block of
			// three or fewer bytes is not scanned. Each compared value is below 0x80, so Java's
			// signed bytes match directly.
			for (int pos = 0; pos < readBytes - 3; pos++) {
				// ZIP local file header signature "PK\3\4"
				if (data[pos] == 0x50 && data[pos + 1] == 0x4b && data[pos + 2] == 0x03 && data[pos + 3] == 0x04) {
					return offset;
				}
				offset++;
			}

			// Now read() call below can override the contents of the buffer
			// but as some data was not processed we need to move them into the
			// beginning of the buffer skipping the given portion of the file.

			int copiedBytes = copyLastBytesToBeginning(data, readBytes, 3);

			// Example with full 8192-byte reads: positions 0 to 8188 are checked, leaving offset
			// at 8189, and bytes 8189 to 8191 move to data[0..2]. A signature that starts at file
			// byte 8190 is then found at pos 1, and 8190 is returned.
			readBytes = in.read(data, copiedBytes, data.length - copiedBytes);

			// End of file with only the kept tail left means there is no signature, since fewer
			// than four bytes cannot hold one.
			if (readBytes == -1) {
				return -1;
			}

			// The read starts after the kept bytes, so the count is raised to cover them too.
			readBytes += copiedBytes;
		}

		return -1;
	}

	private int copyLastBytesToBeginning(final byte[] data, final int length, final int bytesToCopy) {

		// When the block is no longer than bytesToCopy, its data is already at the start and stays
		// in place with its full length.
		if (bytesToCopy < length) {
			System.arraycopy(data, length - bytesToCopy, data, 0, bytesToCopy);
			return bytesToCopy;
		}

		return length;
	}

	public URL getEntryURL(String entryName) {
		throw new UnsupportedOperationException("not implemented as there is no need to use it for software installer packages");
	}

	public void setEntryBytes(String entryName, byte[] contents) {
		throw new UnsupportedOperationException("software installer cannot be modified");
	}

	public InstallerConfigurator getInstallerConfigurator() throws IOException, InvalidInstallerException {

		// A missing or empty image path in the header gives null, so a package without a
		// configurator yields none.
		String configuratorImagePath = getConfiguratorImagePath();

		if (!StringUtils.isNullOrEmpty(configuratorImagePath)) {

			ByteArray configuratorImage = new ByteArray(getEntryBytes(configuratorImagePath));
			// Bytes go from the named entry through gunzip, Pack200 unpacking and JAR parsing into
			// a name-to-bytes map before any class is loaded.
			return loadInstallerConfiguratorClass(unpackConfiguratorImage(configuratorImage));
		}

		return null;
	}

	private InstallerConfigurator loadInstallerConfiguratorClass(Map<String, ByteArray> configuratorEntries) throws IOException, InvalidInstallerException {

		try {
			// A new loader is made on each call, so each call defines its own configurator classes
			// from the unpacked entries.
			ClassLoader classLoader = new InstallerConfiguratorClassLoader(configuratorEntries);
			Class clazz = classLoader.loadClass(getConfiguratorClassName());

			// The class needs an accessible no-argument constructor. All three reflective failures
			// become the same InvalidInstallerException with the cause attached.
			return (InstallerConfigurator) clazz.newInstance();

		} catch(ClassNotFoundException ex) {
			throw new InvalidInstallerException(Resources.getDefaultString("cannotLoadConfigurator", ex), ex, Resources.get("cannotLoadConfigurator", ex));
		} catch(IllegalAccessException ex) {
			throw new InvalidInstallerException(Resources.getDefaultString("cannotLoadConfigurator", ex), ex, Resources.get("cannotLoadConfigurator", ex));
		} catch(InstantiationException ex) {
			throw new InvalidInstallerException(Resources.getDefaultString("cannotLoadConfigurator", ex), ex, Resources.get("cannotLoadConfigurator", ex));
		}
	}

	private Map<String, ByteArray> unpackConfiguratorImage(ByteArray packedImage) throws IOException {

		final Map<String, ByteArray> entries = new HashMap<String, ByteArray>();

		ByteArray unpackedImage = unpack200(new GZIPInputStream(packedImage.getInputStream()));

		ZipInputStream in = new ZipInputStream(unpackedImage.getInputStream());

		ZipEntry entry;

		while ((entry = in.getNextEntry()) != null) {

			ByteArray entryBytes = new ByteArray();
			// Each entry's bytes are copied out before getNextEntry moves the stream on. Keys are
			// entry names such as "a/b/C.class", and a repeated name keeps the last copy.
			IOUtils.copyStream(in, entryBytes, IOUtils.DEFAULT_BUFFER_SIZE);

			entries.put(entry.getName(), entryBytes);
		}

		return entries;
	}

	private ByteArray unpack200(InputStream in) throws IOException {

		Pack200.Unpacker unpacker = Pack200.newUnpacker();

		ByteArray unpackedBytes = new ByteArray();
		JarOutputStream out = new JarOutputStream(unpackedBytes);

		unpacker.unpack(in, out);

		// Closing the JarOutputStream writes the JAR's central directory, which must happen before
		// the bytes are parsed as a ZIP.
		out.close();

		return unpackedBytes;
	}

	private String getConfiguratorImagePath() throws IOException, InvalidInstallerException {

		// Each header lookup scans the archive for package.hdr again, because getHeaderFile reads
		// it anew on every call.
		return getHeaderFile().getString("InstallerConfigurator", "ImagePath");
	}

	private String getConfiguratorClassName() throws IOException, InvalidInstallerException {

		return getHeaderFile().getString("InstallerConfigurator", "ClassName");
	}

	private IniFile getHeaderFile() throws IOException, InvalidInstallerException {

		byte[] bytes = getEntryBytes("package.hdr");

		if (bytes == null) {
			// A package without package.hdr is invalid for configurator lookup.
			throw new InvalidInstallerException(Resources.getDefaultString("packageHdrIsMissing"), Resources.get("packageHdrIsMissing"));
		}

		return new IniFile(new ByteArray(bytes).getInputStream());
	}

	public PackageInputStream getPackageInputStream() {
		throw new UnsupportedOperationException("software installer content can be accessed using getEntryBytes method only");
	}

	/**
	 * Nothing needs releasing, since every read opens and closes its own stream.
	 */
	public void close() throws IOException {
	}
}
