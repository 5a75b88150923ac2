/*
 * Class loader that serves classes and resources from an in-memory map of JAR entry names to
 * bytes. It checks the map before asking its parent, the loader of this class. Classes are defined
 * from the matching ".class" entry. Resources get URLs with a private handler whose connections
 * read the entry bytes from the same map.
 */
package com.telteno.ritool.configure;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.AssertionUtils;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.ProtectionDomain;
import java.util.Map;

final class InstallerConfiguratorClassLoader extends ClassLoader {

	/**
	 * The handler is an inner class so that its connections can read this loader's entries map.
	 */
	private final URLStreamHandler entryURLStreamHandler = new InstallerConfiguratorURLStreamHandler();
	private final Map<String, ByteArray> entries;

	InstallerConfiguratorClassLoader(Map<String, ByteArray> entries) {
		super(InstallerConfiguratorClassLoader.class.getClassLoader());

		AssertionUtils.checkParamIsNotNull(entries);

		this.entries = entries;
	}

	@Override
	public URL getResource(String name) {
		// getEntryURL never returns null, so an entry URL is built only for names present in the
		// entries; other names are looked up in the parent.
		URL url = entries.containsKey(name) ? getEntryURL(name) : null;
		if (url == null) {
			url = super.getResource(name);
		}
		return url;
	}

	public URL getEntryURL(String entryName) {

		try {
			// Passing the handler directly lets the "software-installer" protocol work without a
			// registered handler. The entry name becomes the URL's file part, which the connection
			// uses as the map key.
			return new URL("software-installer", null, -1, entryName, entryURLStreamHandler);
		} catch (MalformedURLException ex) {
			throw new RuntimeException(ex); // impossible
		}
	}

	@Override
	public synchronized Class loadClass(String className, boolean resolveIt) throws ClassNotFoundException {

		// Classes this loader has already defined are reused, since defining the same name twice
		// fails.
		Class clazz = findLoadedClass(className);

		if (clazz == null) {
			byte[] classbyte = getClassFromInstallationPackage(className);
			if (classbyte != null) {
				// Package classes are defined with a null protection domain, which gives them the
				// default domain.
				clazz = defineClassImpl(className, classbyte, 0, classbyte.length, null);
			}

			if (clazz == null) {
            	// Names absent from the entries, such as platform classes, fall back to the parent
            	// and are resolved there.
            	clazz = super.loadClass(className, true);
			}

            if (resolveIt) {
            	resolveClass(clazz);
            }
        }

        return clazz;
    }

	private Class defineClassImpl(String name, byte[] b, int off, int len,
							  	  ProtectionDomain protectionDomain)
	    throws ClassFormatError {
		
		SecurityManager sec = System.getSecurityManager();
		
		if (sec != null) {
			// When a security manager is installed, it may reject defining classes in restricted
			// packages.
			sec.checkPackageDefinition(name);
		}
		
		return super.defineClass(name, b, off, len, protectionDomain);
	}
	
	private byte[] getClassFromInstallationPackage(String className) {

		// "a.b.C" maps to "a/b/C.class", and a nested class "a.b.C$D" maps to "a/b/C$D.class".
		final String entryName = className.replace('.', '/') + ".class";

		final ByteArray bytes = entries.get(entryName);

		return (bytes != null) ? bytes.getBytesCopy() : null;
	}

	private final class InstallerConfiguratorURLStreamHandler extends URLStreamHandler {

		@Override
		protected URLConnection openConnection(URL url) {

			return new URLConnection(url) {

				private final ByteArray entryBytes = new ByteArray();

				@Override
				public void connect() {
					// Entry bytes are loaded once per connection, and later getInputStream calls
					// reuse them.
					if (!connected) {
						entryBytes.addBytes(entries.get(this.url.getFile()));
						connected = true;
					}
				}

				@Override
				public InputStream getInputStream() {
					connect();
					return entryBytes.getInputStream();
				}
			};
		}
	}
}
