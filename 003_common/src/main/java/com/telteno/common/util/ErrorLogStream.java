/*
 * Output stream behind the redirected System.err that opens its log file only when the first byte
 * is written. Opening creates missing parent directories, appends to the file, and writes a header
 * with the date and app and runtime info. close writes a matching footer only if the file was
 * opened, and flush does nothing before that. Each written byte can also be copied to the stream
 * System.err held when the class loaded.
 */
package com.telteno.common.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Date;

final class ErrorLogStream extends DataOutputStream {
	/**
	 * Read during class initialization, which happens at construction in ErrorLog before
	 * System.setErr runs, so it holds the earlier stream.
	 */
	public static final PrintStream SYSTEM_ERROR_STREAM = System.err;
	private static final String NEW_LINE = System.getProperty( "line.separator" );

	private final File logFile;
	private final String appInfo;
	private final boolean includeSystemStream;
	private boolean opened = false;

	ErrorLogStream( File logFile, String appInfo, boolean includeSystemStream ) {
		// The inherited out field stays null until ensureOpen assigns the file stream.
		super(null);
		this.logFile = logFile;
		String osName = System.getProperty( "os.name" );
		if ( osName != null )
			osName = osName.replace( ' ', '_' );
		// Spaces in os.name become underscores, so "a b" is written as "a_b".
		this.appInfo = appInfo + " JRE/" + System.getProperty( "java.version" ) + ' ' + osName + '/' + System.getProperty( "os.version" ); // NOI18N
		this.includeSystemStream = includeSystemStream;
	}

	@Override
	public void write( int b ) throws IOException {
		ensureOpen();
		super.write( b );

		// Mirroring happens after the file write, so a failing file write also skips the mirror.
		if ( includeSystemStream )
			SYSTEM_ERROR_STREAM.write( b );
	}

	@Override
	public void write( byte[] buf, int off, int len ) throws IOException {
		ensureOpen();
		super.write( buf, off, len );

		if ( includeSystemStream )
			SYSTEM_ERROR_STREAM.write( buf, off, len );
	}

	@Override
	public void close() throws IOException {
		// A stream that was never written to creates no file and writes no footer on close.
		if ( opened ) {
			writeBytes( NEW_LINE );
			writeBytes( "-------Closed on " ); // NOI18N
			writeBytes( new Date().toString() );
			writeBytes( NEW_LINE );
			super.close();
		}
	}

	@Override
	public void flush() throws IOException {
		if ( opened )
			super.flush();
	}

	/**
	 * Every write calls this first; the file is opened once, and opened stays true afterwards.
	 */
	private void ensureOpen() throws IOException {
		if ( !opened ) {
			try {
				// doPrivileged runs the directory creation and file opening with this class's own
				// permissions.
				out = AccessController.doPrivileged( new PrivilegedExceptionAction<OutputStream>() {

					@Override
					public OutputStream run() throws Exception {
						File parent = logFile.getParentFile();
						// The mkdirs result is ignored; if the directory is still missing,
						// FileOutputStream throws a FileNotFoundException, which is rethrown.
						if ( parent != null )
							parent.mkdirs();
						// Append mode keeps earlier sessions' output in the same file.
						return new FileOutputStream( logFile, true );
					}
				} );
			} catch ( PrivilegedActionException pex ) {
				Exception ex = pex.getException();
				// IOExceptions reach the writer unchanged; any other checked exception is wrapped
				// in a RuntimeException.
				if ( ex instanceof IOException )
					throw (IOException)ex;
				else
					throw new RuntimeException( "unexpected exception: " + ex );
			}
			writeBytes( NEW_LINE );
			writeBytes( "-------Opened on " ); // NOI18N
			writeBytes( new Date().toString() );
			if ( appInfo != null && appInfo.trim().length() > 0 ) {
				writeBytes( " with " ); // NOI18N
				writeBytes( appInfo );
			}
			writeBytes( NEW_LINE );
			opened = true;
		}
	}
}
