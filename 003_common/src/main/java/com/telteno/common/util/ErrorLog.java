/*
 * Redirects System.err into a log file and writes timestamped entries to whichever stream
 * System.err currently is. setSystemErr wraps the file in an ErrorLogStream, which opens the file
 * only on first write. The static list of ignore conditions is shared by all callers and applies
 * to string messages only.
 */
package com.telteno.common.util;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Class captures the error output stream of current java process and
 * redirects it to a given file.
 */
public final class ErrorLog {

	/**
	 * Conditions only accumulate; nothing removes them.
	 */
	private static final List<Predicate<String>> ignoreMessageConditions = new ArrayList<>();

	public static void setSystemErr( String logFilePath, String appInfo ) {
		Objects.requireNonNull( logFilePath );
		setSystemErr( new File( logFilePath ), appInfo, false );
	}

	public static void setSystemErr( File logFile, String appInfo ) {
		setSystemErr( logFile, appInfo, false );
	}

	public static void setSystemErr( File logFile, String appInfo, boolean includeSystemStream ) {
		Objects.requireNonNull( logFile );

		// Flushes output still buffered in the old stream so it is written before the stream is
		// replaced.
		System.err.flush();
		// Autoflush is on, so each println is pushed to the file.
		PrintStream errorLog = new PrintStream( new ErrorLogStream( logFile, appInfo, includeSystemStream ), true );
		System.setErr( errorLog );
	}

	/**
	 * Logs given throwable.
	 * @param th
	 */
	public static void log( Throwable th ) {
		System.err.println();
		System.err.println( new Date() );
		// printStackTrace writes to System.err, so the trace goes to the same redirected stream as
		// the surrounding lines.
		th.printStackTrace();
		System.err.println();
	}

	/**
	 * Logs given message.
	 * @param msg
	 */
	public static void log( String msg ) {
		// A message matching any registered condition is dropped entirely, blank lines and date
		// included; throwables are never filtered.
		if ( ignoreMessageConditions.stream().anyMatch( condition -> condition.test( msg ) ) )
			return;
		System.err.println();
		System.err.println( new Date() );
		System.err.println( msg );
		System.err.println();
	}

	public static void ignoreMessages( Predicate<String> condition ) {
		ignoreMessageConditions.add( condition );
	}

	private ErrorLog() {}
}
