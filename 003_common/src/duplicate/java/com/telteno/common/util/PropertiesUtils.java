/*
 * Converts between Properties and String-to-String maps, and reads and writes property files and
 * streams through Properties.load and store. The sorted writers first store the map into an
 * in-memory buffer, so that keys and values are already escaped. They then parse that text back
 * into a TreeMap and write the lines out in key order. Methods that open a file also close it;
 * methods given a stream or writer leave it open for the caller.
 */
package com.telteno.common.util;

import com.telteno.common.io.ByteArray;
import com.telteno.common.io.IOUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public abstract class PropertiesUtils
{
    public static Map<String, String> toMap(final Properties properties)
    {
        final int size = properties.size();
        // The capacity leaves room for the default 0.75 load factor, so filling the map does not
        // rehash; for example, 12 entries give a capacity of 12 + 4 + 1 = 17.
        final Map<String, String> map = new HashMap<String, String>(size + size / 3 + 1);
        // stringPropertyNames returns only entries whose key and value are both Strings, including
        // defaults, so other entries are dropped here.
        for (final String propName : properties.stringPropertyNames())
        {
            map.put(propName, properties.getProperty(propName));
        }
        return map;
    }
    
    public static Properties toProperties(final Map<String, String> propertiesMap)
    {
        final Properties properties = new Properties();
        // Properties is a Hashtable, so a null key or value in the map throws
        // NullPointerException.
        properties.putAll(propertiesMap);
        return properties;
    }
    
    public static Map<String, String> readProperties(final InputStream in)
        throws IOException
    {
        final Properties properties = new Properties();
        properties.load(in);
        return toMap(properties);
    }
    
    public static Map<String, String> readProperties(final Reader in)
        throws IOException
    {
        final Properties properties = new Properties();
        properties.load(in);
        return toMap(properties);
    }
    
    public static Map<String, String> readProperties(final File file)
        throws IOException
    {
        // The stream is closed in the finally block even when load throws.
        final InputStream in = new BufferedInputStream(new FileInputStream(file), 8192);
        try
        {
            return readProperties(in);
        }
        finally
        {
            in.close();
        }
    }
    
    public static void writeProperties(final Map<String, String> propertiesMap, final File file, final String comments)
        throws IOException
    {
        // FileOutputStream truncates an existing file; unlike the sorted variant, missing parent
        // directories are not created here.
        final OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
        try
        {
            toProperties(propertiesMap).store(out, comments);
        }
        finally
        {
            out.close();
        }
    }
    
    public static void writeProperties(final Map<String, String> propertiesMap, final OutputStream out, final String comments)
        throws IOException
    {
        // store flushes but does not close the stream; the caller still owns it.
        toProperties(propertiesMap).store(out, comments);
    }
    
    public static void writeProperties(final Map<String, String> propertiesMap, final Writer out, final String comments)
        throws IOException
    {
        toProperties(propertiesMap).store(out, comments);
    }
    
    public static void writePropertiesSorted(final Map<String, String> map, final OutputStream out)
        throws IOException
    {
        // Properties.store writes pure ASCII, with other characters as unicode escapes. This lets
        // readAndSort decode the buffer as US-ASCII and lets writeToStream emit one byte per char.
        // The empty comment and the date line become '#' lines that are dropped later.
        final ByteArray buffer = new ByteArray(32 * 1024);
        writeProperties(map, buffer, "");
        
        final Map<String, String> sortedMap = readAndSort(buffer.getInputStream());
        writeToStream(sortedMap, out);
    }
    
    public static void writePropertiesSorted(final Map<String, String> map, final File file)
        throws IOException
    {
        // Parent directories are created before the file is opened.
        IOUtils.mkdirs(file.getParentFile());
        final OutputStream out = new BufferedOutputStream(new FileOutputStream(file), 8192);
        try
        {
            writePropertiesSorted(map, out);
        }
        finally
        {
            out.close();
        }
    }
    
    private static Map<String, String> readAndSort(final InputStream in)
        throws IOException
    {
        final BufferedReader memIn = new BufferedReader(new InputStreamReader(in, "US-ASCII"));
        final Map<String, String> sortedMap = new TreeMap<String, String>();
        
        String line;
        while ((line = memIn.readLine()) != null)
        {
            // Skip comments
            if (!line.startsWith("#"))
            {
                // Lines are split at the first unescaped '=', since store() escapes '=' in keys as
                // "\=". The text on each side is kept exactly as store() escaped it.
                final int eqSignIndex = indexOfSeparator(line);
                if (eqSignIndex != -1)
                {
                    // The TreeMap orders entries by their escaped key text; a repeated key keeps
                    // the later line's value.
                    sortedMap.put(line.substring(0, eqSignIndex), line.substring(eqSignIndex + 1));
                }
            }
        }
        
        return sortedMap;
    }
    
    /**
     * Returns the index of the first '=' not preceded by a backslash, or -1. A backslash makes the
     * loop skip the next char. For example, in a\=b=c the scan jumps over index 2 and returns 4.
     */
    private static int indexOfSeparator(final String line)
    {
        for (int i = 0; i < line.length(); i++)
        {
            final char c = line.charAt(i);
            if (c == '\\')
            {
                i++;
            }
            else if (c == '=')
            {
                return i;
            }
        }
        return -1;
    }
    
    private static void writeToStream(final Map<String, String> sortedMap, final OutputStream out)
        throws IOException
    {
        // The wrapper is not closed, so the caller's stream stays open. writeBytes keeps only the
        // low byte of each char, which is enough because the text is ASCII.
        final DataOutputStream dataOut = new DataOutputStream(new BufferedOutputStream(out));
        final String lineSeparator = System.getProperty("line.separator");
        for (final Map.Entry<String, String> entry : sortedMap.entrySet())
        {
            final String key = entry.getKey();
            final String value = entry.getValue();
            dataOut.writeBytes(key);
            dataOut.writeByte('=');
            dataOut.writeBytes(value);
            dataOut.writeBytes(lineSeparator);
        }
        // The flush is required because the buffered wrapper is discarded without being closed.
        dataOut.flush();
    }
}
