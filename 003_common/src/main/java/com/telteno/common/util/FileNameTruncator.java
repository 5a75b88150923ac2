package com.telteno.common.util;

import java.io.File;

public final class FileNameTruncator {

	/**
	 * Get shortened filename, with an empty last user directory
	 * @param fileName - full name
	 * @param maxFileLength - max length
	 */
	public static String getRecentFileName( String fileName, int maxFileLength ) {
		// An empty last directory only matches files whose parent is the empty string.
		return getRecentFileName( "", fileName, maxFileLength );
	}

	/**
	 * @param lastUserDir - last user directory
	 * @param fileName - full name
	 * @param maxFileLength - max length
	 */
	public static String getRecentFileName( String lastUserDir, String fileName, int maxFileLength ) {
		// Any failure, such as a file with no parent or very small limits, returns the full name
		// unchanged.
		try {
			// e.g. C:\Program...\QA_Testing\...\server53.log
			final String separator = File.separator;

			if ( fileName == null || fileName.equals( "" ) || ( lastUserDir == null ) ) {
				return fileName;
			}

			String direcoryName = new File( fileName ).getParent();
			// 1. file in the last user directory --> name only
			if ( direcoryName.equals( lastUserDir ) ) {

				String shortName = new File( fileName ).getName();
				if ( shortName.length() > maxFileLength )
					return shortName.substring( 0, maxFileLength - 3 ) + "...";
				else
					return shortName;
			}
			// 2. OTHER
			if ( fileName.length() <= maxFileLength )
				return fileName;
			// 3. LONG STRING
			String shortFileName = new File( fileName ).getName();
			boolean isShare = new File( direcoryName ).isAbsolute();
			String start; // C:\...
			if ( isShare )
				start = direcoryName.substring( 0, direcoryName.indexOf( separator, 2 ) + 1 ); // \\share\...
			else
				start = direcoryName.substring( 0, 4 );// C:\...
			// 1. short strings
			int startLength = start.length();
			if ( startLength + 4 + shortFileName.length() > maxFileLength ) {
				// Reserves space for the "...\" marker; the name is cut by delta plus three more
				// for its trailing dots.
				int delta = startLength + 4 + shortFileName.length() - maxFileLength;
				return start + "...\\" + shortFileName.substring( 0, shortFileName.length() - delta - 3 ) + "...";
			}
			// 2. usual strings
			int counter = 0;

			// Each pass replaces the leading directory levels after the start with "..." until the
			// full path fits, e.g. C:\...\QA_Testing\server53.log.
			while ( ( direcoryName + separator + shortFileName ).length() > maxFileLength ) {
				String dirEnd;
				if ( direcoryName.indexOf( separator, startLength ) == -1 ) {
					dirEnd = ""; // no more separators after the start
				} else {
					dirEnd = direcoryName.substring( direcoryName.indexOf( separator, startLength ) + 1 );
				}
				direcoryName = start + "..." + dirEnd;
				counter++;
				if ( counter == Integer.MAX_VALUE ) {
					throw new Error( "Error: Infinite circle" );
				}
			}
			// Adds a separator after "..." when one is missing, so the dots stay a separate path
			// element.
			if ( direcoryName.contains( "..." ) && !direcoryName.endsWith( "..." ) ) {
				int ellipsisIndex = direcoryName.indexOf( "..." );
				if ( direcoryName.charAt( ellipsisIndex + 3 ) != File.separatorChar ) {
					direcoryName = direcoryName.substring( 0, ellipsisIndex + 3 ) + separator + direcoryName.substring( ellipsisIndex + 3 );
				}
			}

			return direcoryName + separator + shortFileName;
		} catch ( Throwable exc ) {
			return fileName;
		}
	}

	private FileNameTruncator() {

	}

}
