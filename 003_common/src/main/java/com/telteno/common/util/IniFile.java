package com.telteno.common.util;

import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UTFDataFormatException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * IniFile - A representation of an .ini file
 *
 * The format of an .ini file is as follows:
 *
 * [section]<br/>
 * key1=value1<br/>
 * key2=value2<br/>
 * etc...
 *
 * Lines beginning with a semicolon (';') are considered comments,
 * and ignored.  Empty lines are also ignored, and section names must be
 * encapsulated in square brackets ('[' and ']').
 * Keys and values are separated by an equals sign ('=').
 *
 */
public final class IniFile
{
/*-----------------------------------------------------------------------*
 *  Public constants
 *-----------------------------------------------------------------------*/


    /**
     * Default line separator character(s) used.
     */
    public static final String NEW_LINE = "\r\n";

/*-----------------------------------------------------------------------*
 *  Inner structures
 *-----------------------------------------------------------------------*/


    /**
     * A wrapper for a byte[] such that we can use arrays as hashtable keys.
     * In addition, it correctly implements .equals() and .hashCode().
     *
     * <p>The wrapped byte[] is not copied, so changing the array after
     * construction breaks this ByteString.</p>
     */
    public static final class ByteString implements Comparable<ByteString>, Serializable
    {
        private static final long serialVersionUID = -4983471060986898122L;

        /*---------------------------------------------------------------*
         *  Private constants - member variables
         *---------------------------------------------------------------*/


        /** The bytes this ByteString wraps. */
        private final byte[] bytes;


        /*---------------------------------------------------------------*
         *  Public interface
         *---------------------------------------------------------------*/


        public ByteString(final String s)
        {
            // Default is case-insensitive, so section and key lookups ignore ASCII case.
            this( s, true );
        }

        public ByteString(final String s, final boolean caseInsensitive)
        {
            // The string is reduced to its ASCII bytes before the case folding below.
            this( StringUtils.getAsciiBytes(s), caseInsensitive );
        }

        public ByteString(final byte[] bytes)
        {
            this( bytes, true );
        }

        /**
         * XOR of all bytes: consistent with equals, but anagrams such as "ab" and "ba" share a
         * hash.
         */
        public int hashCode()
        {
            final byte[] bytes       = this.bytes;
            int          result      = 0;
            // exclusive-OR of all bytes
            int          i           = bytes.length;
            while ( --i >= 0 )
            {
                result ^= bytes[i];
            }
            return result;
        }

        public boolean equals(final Object obj)
        {
            // Byte-by-byte equality after folding; two ByteStrings built with different case flags
            // can differ for the same text.
            if ( obj instanceof ByteString )
            {
                final byte[] bytes = this.bytes;
                final byte[] bytes2 = ((ByteString) obj).bytes;
                int i = bytes2.length;
                if ( bytes.length != i )
                {
                    return false;
                }
                while ( --i >= 0 )
                {
                    if ( bytes2[i] != bytes[i] )
                    {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }

        public String toString()
        {
            return StringUtils.getAsciiString( this.bytes );
        }

        public String decodeFromUtf8()
                                throws UTFDataFormatException
        {
            return UnicodeUtils.decodeFromUtf8( this.bytes );
        }

        /**
         * Bytes compare as signed values, so bytes 0x80 and above sort before ASCII; on a shared
         * prefix, the shorter sorts first.
         */
        public int compareTo(final ByteString that)
        {
            final byte[] bytes = this.bytes;
            final byte[] bytes2 = that.bytes;

            final int minLen = Math.min( bytes.length, bytes2.length );
            for (int i = 0; i < minLen; ++i)
            {
                if ( bytes[i] < bytes2[i] )
                {
                    return -1;
                }
                else if ( bytes[i] > bytes2[i] )
                {
                    return 1;
                }
            }
            return Integer.compare( bytes.length, bytes2.length );
        }


        /**
         * Folding is done in place on the caller's array, so the caller's bytes are changed when
         * caseInsensitive is true.
         */
        public ByteString(final byte[] bytes, final boolean caseInsensitive)
        {
            this.bytes = bytes;

            if ( caseInsensitive )
            {
                /*
                 * Take the case out. Otherwise equality of ByteStrings
                 * could not be used for case-insensitive comparison.
                 */

                int i = bytes.length;
                while ( --i >= 0 )
                {
                    final int b = bytes[i];
                    // Only ASCII A to Z are folded, each by adding 32; other bytes are left as
                    // they are.
                    if ( b>='A' && b<='Z' )
                    {
                        bytes[i] = (byte)( b + 32 );
                    }
                }
            }
        }

    } // static final class ByteString


/*-----------------------------------------------------------------------*
 *  Private constants
 *-----------------------------------------------------------------------*/


    private static final int APPROX_SECTION_COUNT = 16;
    private static final int APPROX_ENTRY_COUNT = 32;


/*-----------------------------------------------------------------------*
 *  Private member variables
 *-----------------------------------------------------------------------*/


    /** The fully qualified path to the file. */
    private String fileName = null;

    /** Database of .ini file contents. */
    private final Map<ByteString, Map<ByteString, String>> contents = new HashMap<>( APPROX_SECTION_COUNT );

    /**
     * False by default, so writes follow HashMap order, which may change from run to run.
     */
    private boolean sortOnWrite = false;

    /**
     * Used between every written line, including the last one.
     */
    private String lineSeparator = NEW_LINE;

    /** Used for parsing the .ini files. */
    private final IniFileParser parser = new IniFileParser();


/*-----------------------------------------------------------------------*
 *  Public functions
 *-----------------------------------------------------------------------*/


    /**
     * Create a blank IniFile, not linked to any file on disk.
     */
    public IniFile()
    {
        // Nothing to do, instance fields have default values
    }

    /**
     * Create an (empty) IniFile, not linked to any file on disk.
     * @param sortOnWrite sort the lines on write
     * @param lineSeparator the white character to used as the line separator
     *        when writing
     */
    public IniFile(final boolean sortOnWrite, final String lineSeparator)
    {
        this.sortOnWrite = sortOnWrite;
        this.lineSeparator = lineSeparator;
    }

    /**
     * Create an IniFile, parsed from a text file on disk.
     * @param inFileName the fully qualified path to the file to read into
     * the IniFile
     */
    public IniFile(final String inFileName) throws IOException
    {
        // A missing file leaves an empty IniFile; other IO errors still propagate.
        try
        {
            load( new File( inFileName ) );
        }
        catch (FileNotFoundException e)
        {
            // Lack of file = blank IniFile
        }
    }

    /**
     * Create an IniFile, parsed from a text file on disk.
     * @param inFileName the fully qualified path to the file to read into
     * the IniFile
     * @param sortOnWrite sort the lines on write
     */
    public IniFile(final String inFileName, final boolean sortOnWrite)
        throws IOException
    {
        // The flag is set after loading, since it only affects writing.
        this(inFileName);
        this.sortOnWrite = sortOnWrite;
    }

    /**
     * Create an IniFile, parsed from a text file on disk.
     * @param inFileName the file to read into the IniFile
     */
    public IniFile(final File inFileName) throws IOException
    {
        try
        {
            load( inFileName );
        }
        catch ( FileNotFoundException e)
        {
            // Lack of file = blank IniFile
        }
    }

    /**
     * Create an IniFile, parsed from a text file on disk.
     * @param inFileName the file to read into the IniFile
     * @param sortOnWrite sort the lines on write
     */
    public IniFile( final File inFileName, final boolean sortOnWrite )
        throws IOException
    {
        this( inFileName );
        this.sortOnWrite = sortOnWrite;
    }

    /**
     * Create an IniFile, parsed from the given InputStream.
     * @param in the stream to read the .ini data from.
     */
    public IniFile(final InputStream in) throws IOException
    {
        load( in );
    }

    /**
     * Create an IniFile, parsed from the given InputStream.
     * @param in the stream to read the .ini data from.
     * @param sortOnWrite sort the lines on write
     */
    public IniFile(final InputStream in, final boolean sortOnWrite)
        throws IOException
    {
        this(in);
        this.sortOnWrite = sortOnWrite;
    }

    /**
     * Parse a file into this IniFile. The file is associated with this
     * IniFile, and any previous link to an earlier file is dropped.
     * @param inFileName the fully qualified path to the .ini file to parse
     */
    public void load(final String inFileName)
                throws IOException
    {
        load( new File( inFileName ) );
    }

    /**
     * Parse a file into this IniFile. The file is associated with this
     * IniFile, and any previous link to an earlier file is dropped.
     * @param inFileName the fully qualified path to the .ini file to parse
     */
    public void load(final File inFileName) throws IOException
    {
        // The path is recorded before opening, so even when the file is missing, write() later
        // targets this path.
        fileName = inFileName.getAbsolutePath();
        try ( InputStream in = new BufferedInputStream(
                        new FileInputStream( inFileName ),
                        8192 ) )
        {
            load( in );
        }
    }

    /**
     * Parse the data from the given InputStream into this IniFile.
     * This IniFile is not associated with any file, and changes
     * made to this IniFile will not affect any actual file.
     * @param in the stream of .ini data to parse.
     */
    public void load( final InputStream in ) throws IOException
    {
        // With a null set, every key is folded to lower case.
        load( in, null );
    }

    /**
     * Parse the data from the given InputStream into this IniFile.
     * This IniFile is not associated with any file, and changes
     * made to this IniFile will not affect any actual file.
     *
     * @param in the stream of .ini data to parse.
     * @param caseSensitiveSections will retain case sensitivity for the
     *                 keys of these section( s ) (case-sensitive comparison)
     */
    public void load(final InputStream in,
                     final Set<ByteString> caseSensitiveSections)
        throws IOException
    {
        // The parser reuses its buffer after each callback, so both methods copy the bytes they
        // need before returning.
        final IniFileBuilder handler = new IniFileBuilder()
        {
            // Current section; entries before the first section header have no map and are
            // dropped.
            private ByteString sectionKey = null;
            private Map<ByteString, String> section = null;

            public void section(final byte[] buffer,
                                final int offset,
                                final int length)
            {
                final byte[] key = new byte[length];
                System.arraycopy( buffer, offset, key, 0, length );
                sectionKey = new ByteString( key );
                section = new HashMap<>( APPROX_ENTRY_COUNT );
                // A repeated section header replaces the earlier section, so only the entries
                // after its last occurrence survive.
                contents.put( sectionKey, section );
            }

            public void entry(final byte[] buffer,
                              final int keyOffset,
                              final int keyLength,
                              final int valueOffset,
                              final int valueLength)
            {
                final byte[] key = new byte[keyLength];
                System.arraycopy( buffer, keyOffset, key, 0, keyLength );

                boolean caseInsensitiveKey = true;
                if ( caseSensitiveSections != null )
                {
                    if ( caseSensitiveSections.contains( sectionKey ) )
                    {
                        // Keys in the listed sections keep their case; the set is matched against
                        // the lower-cased section name.
                        caseInsensitiveKey = false;
                    }
                }

                final ByteString entryKey
                    = new ByteString( key, caseInsensitiveKey );

                // The value is stored as raw bytes in a String, without UTF-8 decoding;
                // getUtf8String decodes it on read.
                final String value
                    = StringUtils.getAsciiString( buffer, valueOffset, valueLength );

                // buffer will be reused immediately, must process it now
                if (section != null)
                    section.put(entryKey, value);
            }
        };

        try
        {
            // Parsing adds to the existing contents; nothing is cleared before loading.
            parser.load( in, handler );
        }
        catch ( IniFileParsingCanceledException ex )
        {
            // The handler here never throws the cancel exception, so reaching this is treated as
            // an unexpected state.
            throw new RuntimeException("IniFile's IniFileContentHandler does not cancel parsing", ex);
        }
    }

    /**
     * Get the filename that this instance of IniFile is based from.
     *
     * @return The fully qualified path to the file this IniFile was parsed
     * from.
     */
    public String getFileName()
    {
        return fileName;
    }

    /**
     * Get the set of all <b>sections</b> present in this .ini
     * file.
     *
     * @return Set of all sections present in the .ini file.
     */
    public synchronized Set<ByteString> getSectionSet()
    {
        // Returns the live key set, not a copy; iterating it outside the lock can race with
        // writers.
        return contents.keySet();
    }

    /**
     * Get the set of all <b>entries</b> present in this section
     * of the .ini file.
     *
     * @param inSection Name of section whose entries to get.
     * @return Set of entries in the specified section.
     */
    public synchronized Set<ByteString> getEntrySet(final String inSection)
    {
        // Throws NullPointerException when the section does not exist.
        return contents.get( new ByteString( inSection ) ).keySet();
    }

    /**
     * Get a value contained in the .ini file.
     *
     * @param inSection name of section to find the key under
     * @param inKey name of key to return value for.
     * @return The value in the specified key under the specified
     * section.  Null if no such section or key exists.
     */
    public String getString(final String inSection,final String inKey)
    {
        return getString( new ByteString( inSection ), new ByteString( inKey ) );
    }

    /**
     * Get a value contained in the .ini file.
     *
     * @param sectionName name of section to find the key under
     * @param key name of key to return value for.
     * @return The value in the specified key under the specified
     * section.  Null if no such section or key exists.
     */
    public synchronized String getString( final ByteString sectionName,
                                          final ByteString key )
    {
        final Map<ByteString, String> sectionTable = contents.get( sectionName );

        String result = null;
        if ( sectionTable != null )
            result = sectionTable.get( key );

        return result;
    }

    /**
     * Get a section named in .ini file
     * @param inSection name of section to return.
     * @return The section. Null if no such section exists.
     */
    public Map<ByteString, String> getSection( final String inSection )
    {
        return getSection(new ByteString(inSection));
    }

    /**
     * Get a section named in .ini file
     * @param sectionName name of section to return.
     * @return The section. Null if no such section exists.
     */
    public synchronized Map<ByteString, String> getSection(final ByteString sectionName)
    {
        return contents.get(sectionName);
    }

    /**
     * Gets an int from the .ini file.  If the .ini entry is not
     * and int, FNumberFormatException is thrown.
     *
     * @param inSection name of section to find the key under
     * @param inKey name of key to return value as an int.
     * @return The value in the specified key under the specified
     * section, as an int.
     * @throws FNumberFormatException if the entry is not an int.
     */
    public int getInt(final String inSection, final String inKey)
                throws FNumberFormatException
    {
        return getInt( new ByteString( inSection ), new ByteString( inKey ) );
    }

    /**
     * Gets an int from the .ini file.  If the .ini entry is not
     * and int, FNumberFormatException is thrown.
     *
     * @param sectionName name of section to find the key under
     * @param key name of key to return value as an int.
     * @return The value in the specified key under the specified
     * section, as an int.
     * @throws FNumberFormatException if the entry is not an int.
     * @throws NullPointerException if the entry is not found
     */
    public int getInt(final ByteString sectionName, final ByteString key)
                throws FNumberFormatException, NullPointerException
    {
        // A missing entry passes null to parseInt.
        return IntegerUtils.parseInt( getString(sectionName, key) );
    }


    /**
     * Gets an int from the .ini file.  If the .ini entry is not
     * an int or such entry doesn't exist, return the
     * supplied default value.
     *
     * @param inSection name of section to find the key under
     * @param inKey name of key to return value as an int.
     * @param defaultValue will be returned if entry is not an int of it
     *        doesn't exist.
     * @return The value in the specified key under the specified
     * section, as an int. Or the given <i>defaultValue</i>
     */
    public int getInt(final String inSection,
                      final String inKey,
                      final int defaultValue)
    {
        return getInt( new ByteString( inSection ), new ByteString( inKey ), defaultValue );
    }


    /**
     * Gets an int from the .ini file.  If the .ini entry is not
     * and int, return the supplied default value.
     *
     * @param sectionName name of section to find the key under
     * @param key name of key to return value as an int.
     * @param defaultValue will be returned if entry is not an int of it
     *        doesn't exist.
     * @return The value in the specified key under the specified
     * section, as an int.  <i>defaultValue</i> if entry is not an int.
     */
    public int getInt(final ByteString sectionName,
                      final ByteString key,
                      final int defaultValue)
    {
        try
        {
            final String value = getString( sectionName, key );

            // A missing section or key gives the default rather than an exception.
            if (value == null)
                return defaultValue;

            return IntegerUtils.parseInt( value );
        }
        catch (FNumberFormatException ex)
        {
            return defaultValue;
        }
    }


    /**
     * Set the value of a section.key pair in the .ini file.
     * If the section doesn't exist, it will be created.
     *
     * @param section name of section to set the key under
     * @param key name of key to set the value of
     * @param value value to set for key
     */
    public void setString(final String section,
                          final String key,
                          final String value)
    {
        setString( new ByteString( section ), new ByteString( key ), value );
    }

    /**
     * Set the value of a section.key pair in the .ini file.
     * If the section doesn't exist, it will be created.
     *
     * @param sectionName name of section to set the key under
     * @param key name of key to set the value of
     * @param value value to set for key
     */
    public synchronized void setString( final ByteString sectionName,
                                        final ByteString key,
                                        final String value )
    {
        // The section is created even when value is null; the removal branch below then drops it
        // again if it ends up empty.
        final Map<ByteString, String> sectionTable
            = contents.computeIfAbsent(sectionName,
                    k -> new HashMap<>(APPROX_ENTRY_COUNT));

        // See if we have a value, if not, drop the entry
        if (value != null)
        {
            sectionTable.put(key, value);
        }
        else
        {
            sectionTable.remove( key );

            // If the hashtable is now blank, drop it
            if (sectionTable.size() == 0)
                contents.remove(sectionName);
        }
    } // function setString

    /**
     * Set the UTF-8 (encoded) value of a section.key pair in the .ini file.
     * If section doesn't exist, it will be created.
     *
     * @param section section name to set the key under
     * @param key key name to set the value
     * @param unicodeValue Unicode value that will be encoded to UTF-8
     */
    public void setUtf8String(final String section,
                              final String key,
                              final String unicodeValue)
    {
        setUtf8String( new ByteString( section ), new ByteString( key ), unicodeValue );
    }

    /**
     * Set the UTF-8 (encoded) value of a section.key pair in the .ini file.
     * If section doesn't exist, it will be created.
     *
     * @param sectionName section name to set the key under
     * @param key key name to set the value
     * @param unicodeValue Unicode value that will be encoded to UTF-8
     */
    public synchronized void setUtf8String( final ByteString sectionName,
                                            final ByteString key,
                                            final String unicodeValue )
    {
        final Map<ByteString, String> sectionTable = contents.computeIfAbsent(
                sectionName,
                k -> new HashMap<>(APPROX_ENTRY_COUNT));

        // See if we have a value, if not, drop the entry
        if (unicodeValue != null)
        {
            // The UTF-8 bytes are kept as a String of byte-valued characters, matching what the
            // parser produces.
            sectionTable.put(key, UnicodeUtils.encodeToUtf8( unicodeValue ));
        }
        else
        {
            sectionTable.remove( key );

            // If the hashtable is now blank, drop it
            if (sectionTable.size() == 0)
                contents.remove(sectionName);
        }
    } // function setUtf8String

    /**
     * Set the value of a section/key pair in the .ini file.
     * If the section doesn't exist, it will be created.
     *
     * @param section name of section to set the key under
     * @param key name of key to set the value
     * @param value value to set for key
     */
    public void setInt(final String section, final String key, final int value)
    {
        setInt( new ByteString( section ), new ByteString( key ), value );
    }

    /**
     * Set the value of a section/key pair in the .ini file.
     * If the section doesn't exist, it will be created.
     *
     * @param sectionName name of section to set the key under
     * @param key name of key to set the value
     * @param value Integer value to set for key.
     */
    public void setInt(final ByteString sectionName,
                       final ByteString key,
                       final int value)
    {
        // Stored as decimal text, so getInt can read it back.
        setString( sectionName, key, String.valueOf( value ) );
    }


    /**
     * Remove a key from a section.
     *
     * @param section name of section to remove key from
     * @param key name of key to remove
     */
    public void removeString(final String section, final String key)
    {
        removeString( new ByteString( section ), new ByteString( key ) );
    }

    /**
     * Remove a key from a section.
     *
     * @param sectionName name of section to remove key from
     * @param key name of key to remove
     */
    public synchronized void removeString(final ByteString sectionName,
                                          final ByteString key)
    {
        final Map<ByteString, String> sectionTable = contents.get( sectionName );
        if (sectionTable!=null)
        {
            sectionTable.remove( key );
            // If the hashtable is now blank, drop it
            if ( sectionTable.size() == 0 )
                contents.remove( sectionName );
        }
    }


    /**
     * Remove a section from the .ini file.
     *
     * @param inSection name of section to remove from the file
     */
    public void removeSection(final String inSection)
    {
        removeSection( new ByteString( inSection ) );
    }

    /**
     * Remove a section from the .ini file.
     *
     * @param inSection name of section to remove from the file
     */
    public synchronized void removeSection(final ByteString inSection)
    {
        contents.remove( inSection );
    }

    /**
     * Remove all sections from the inifile object
     */
    public synchronized void removeAll()
    {
        contents.clear();
    }

    /**
     * Get value of a section/key pair in the .ini file.
     * Assumes that the stored data is UTF-8 encoded.
     *
     * @param section The section to look for the 'key'
     * @param key key name to look for in the section
     */
    public String getUtf8String(final String section, final String key)
        throws UTFDataFormatException, NullPointerException
    {
        return getUtf8String( new ByteString( section ), new ByteString( key ) );
    }

    /**
     * Get value of a section/key pair in the .ini file.
     * Assumes that the stored data is UTF-8 encoded.
     *
     * @param sectionName The section to look for the 'key-name'
     * @param key key name to look for in the section
     */
    public synchronized String getUtf8String( final ByteString sectionName,
                                              final ByteString key )
        throws UTFDataFormatException, NullPointerException
    {
        String data = null;
        final Map<ByteString, String> section = contents.get( sectionName );
        if ( section != null )
        {
            // The shared static helper also serves callers that already hold a section map.
            data = getUtf8String( section, key );
        }
        return data;
    }

    /**
     * Get value of a section/key pair in the .ini file.
     * Assumes that the stored data is UTF-8 encoded.
     *
     * @param section The section to look for the 'key-name'
     * @param key key name to look for in the section
     */
    public static String getUtf8String(final Map<ByteString, String> section,
                                       final ByteString key)
                throws UTFDataFormatException
    {
        String data = null;
        final String utf8 = section.get( key );
        if ( utf8 != null )
        {
            // Throws UTFDataFormatException if the stored bytes are not valid UTF-8.
            data = UnicodeUtils.decodeFromUtf8( utf8 );
        }

        return data;
    }

    /**
     * @return return the sortOnWrite flag
     */
    public synchronized boolean getSortOnWrite()
    {
        return sortOnWrite;
    }

    /**
     * Set the sortOnWrite flag. If the flag is set any IniFile write operation
     * causes the contents to be stored in a sorted form. If the flag is not set
     * (default) the contents are stored in the hash order. Turning the flag on
     * will possibly slow down the write operations.
     * @param sortOnWrite the flag value
     */
    public synchronized void setSortOnWrite(final boolean sortOnWrite)
    {
        this.sortOnWrite = sortOnWrite;
    }

    /**
     * Write the IniFile back to the file it was originally read from,
     * outputting info in un-type-casted format.
     *
     * @throws IOException if an I/O error occurs on the source .ini file.
     * @throws IllegalStateException if this IniFile has no reference to
     *                               a source .ini file.
     */
    public void write() throws IOException, IllegalStateException
    {
        if ( this.fileName == null )
            throw new IllegalStateException( "fileName is unknown" );

        writeTo( fileName );
    }

    /**
     * Write the IniFile to the named file,
     * outputting info in un-type-casted format.
     *
     * @throws IOException if an I/O error occurs on the .ini file.
     */
    public void writeTo(final String filename) throws IOException
    {
        writeTo( new File(filename) );
    }

    /**
     * Write the IniFile to a file,
     * outputting info in un-type-casted format.
     *
     * @throws IOException if an I/O error occurs on the .ini file.
     */
    public void writeTo(final File file) throws IOException
    {
        // The file is truncated on open; a failure midway leaves it partly written.
        try ( OutputStream out = new BufferedOutputStream(
                    new FileOutputStream( file ) ) )
        {
            writeTo( out );
        }
    }

    /**
     * Write the IniFile to an OutputStream,
     * outputting info in un-type-casted format.
     *
     * @throws IOException if an I/O error occurs while writing to the OutputStream.
     */
    public void writeTo(final OutputStream out) throws IOException
    {
        // DataOutputStream.writeBytes keeps only the low byte of each char, which keeps the
        // byte-per-char values round-tripping.
        writeTo( new DataOutputStream( out ) );
    }

    /**
     * Write the IniFile to a DataOutputStream,
     * outputting info in un-type-casted format.
     *
     * @throws IOException if an I/O error occurs while writing to the OutputStream.
     * @throws NullPointerException if a section contains a 'null' value
     */
    public synchronized void writeTo(final DataOutputStream out)
        throws IOException, NullPointerException
    {
        if ( sortOnWrite )
        {
            // Prepare sections
            final List<ByteString> sections = new ArrayList<>(contents.keySet());
            // Sections sort by their signed byte order in compareTo, not alphabetically by
            // Unicode.
            Collections.sort( sections );

            for (final ByteString sectionKey : sections)
            {
                // Write section name
                final String sectionName = sectionKey.toString();
                out.writeByte( '[' );
                out.writeBytes( sectionName );
                out.writeByte( ']' );
                out.writeBytes( lineSeparator );

                // Prepare section entries
                final Map<ByteString, String> section = contents.get(sectionKey);
                final List<ByteString> keys = new ArrayList<>(section.keySet());
                Collections.sort( keys );

                // Write 'key=value'-pairs
                for (final ByteString key : keys)
                {
                    // Write "Key=value"
                    final String keyName = key.toString();
                    out.writeBytes( keyName );
                    out.writeByte( '=' );
                    // A null value in a map passed to setSection throws NullPointerException here.
                    out.writeBytes( section.get(key) );
                    out.writeBytes( lineSeparator );
                }
            }
        } // if sortOnWrite
        else
        {
            // Iterator over all sections
            final Iterator<Map.Entry<ByteString, Map<ByteString, String> > > sections
                                   = contents.entrySet().iterator();

            // Iterate over all sections
            int i = contents.size();
            // Counting down from size() gives exactly one next() per entry, with no hasNext calls.
            while (--i >= 0)
            {
                Map.Entry<ByteString, Map<ByteString, String>> sectionsEntry = sections.next();
                // Write section name
                final String sectionName = sectionsEntry.getKey().toString();
                out.writeByte( '[' );
                out.writeBytes( sectionName );
                out.writeByte( ']' );
                out.writeBytes( lineSeparator );

                // Write section's content (key=value) pairs
                final Map<ByteString, String> section = sectionsEntry.getValue();
                final Iterator<Map.Entry<ByteString, String>> entries
                                                              = section.entrySet().iterator();
                int j = section.size();
                while (--j >= 0)
                {
                    // Write "Key=value"
                    Map.Entry<ByteString, String> entriesEntry = entries.next();
                    final String keyName = entriesEntry.getKey().toString();
                    out.writeBytes( keyName );
                    out.writeByte( '=' );
                    out.writeBytes( entriesEntry.getValue() );
                    out.writeBytes( lineSeparator );
                }
            }
        }
    } // function writeTo

    /**
     * Writes a map into section in the .ini file.
     * If the section already exists, it's content is replaced.
     *
     * @param sectionName name of section to set
     * @param value contents of the section
     */
    public void setSection(final String sectionName,
                           final Map<ByteString, String> value)
    {
        setSection( new ByteString( sectionName ), value );
    }

    /**
     * Writes a map into section in the .ini file.
     * If the section already exists, it's content is replaced.
     *
     * @param sectionName name of section to set
     * @param value contents of the section
     */
    public synchronized void setSection(final ByteString sectionName,
                                        final Map<ByteString, String> value)
    {
        // The caller's map is stored as is, with no copy, and keys keep whatever case folding they
        // were built with.
        contents.put(sectionName, value);
    }

} // class IniFile
