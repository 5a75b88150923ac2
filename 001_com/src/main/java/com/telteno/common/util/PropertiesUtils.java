/*
 * Static helpers move string key/value pairs between Maps and the java.util.Properties text
 * format. Loading parses through a Properties object and keeps only String entries. Saving runs
 * three stages: Properties escapes the pairs into an in-memory buffer, the lines are read back
 * into a TreeMap (comments dropped), and the sorted lines are written raw to the caller's stream.
 * toMap copies a Properties object, including its defaults, into a plain HashMap.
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
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public final class PropertiesUtils {

    /**
     * The stream is read but not closed; closing it stays with the caller.
     */
    public static Map<String, String> loadPropertiesAsMap(InputStream inp)
    throws  IOException
    {
        Map<String, String> retVal = new HashMap<String, String>();
        loadPropertiesIntoMap(retVal, inp);
        return retVal;
    }


    public static void loadPropertiesIntoMap
    (
        Map<String, String> theMap,
        File propertiesFile)
    throws  IOException
    {
        InputStream in = null;
        try {
            in = new BufferedInputStream(new FileInputStream(propertiesFile));
            loadPropertiesIntoMap(theMap, in);
            // Closing inside the try lets a close failure reach the caller as an IOException.
            in.close();
        } finally {
            IOUtils.closeSilently(in);
        }
    }


    public static void loadPropertiesIntoMap
    (
        Map<String, String> theMap,
        InputStream theStream)
    throws  IOException
    {
        Properties properties = new Properties();
        // Entries already in the map are overwritten when their keys match and kept otherwise.
        properties.load(theStream);

        // Put into map
        Iterator<Map.Entry<Object, Object>> it = properties.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Object, Object> entry = it.next();

            // Only String keys and values are copied
            Object key = entry.getKey();
            Object value = entry.getValue();
            if (key instanceof String && value instanceof String) {
                theMap.put((String)key, (String)value);
            }
        }
    }


    /**
     * Produces key-sorted output with no header or date comment lines; the stream is flushed but
     * left open.
     */
    public static void saveProperties
    (
        Map<String, String> data,
        OutputStream outputStream)
    throws  IOException
    {
        // Put into buffer
        ByteArray inMemory = savePropertiesToMemory(data);

        // Load from buffer to get sorted
        Map<String, String> sorted = readFromMemoryAndSort(inMemory);

        // Store sorted
        storeOnDisk(sorted, outputStream);
    }


    private static ByteArray savePropertiesToMemory(Map<String, String> data)
    throws  IOException
    {
        Properties properties = new Properties();
        properties.putAll(data);
        ByteArray memOut = new ByteArray(32768);
        // Letting Properties escape first makes the output ASCII, with special and non-ASCII
        // characters written as escapes, so the later byte-per-char writes lose nothing.
        properties.store(memOut, "");
        return memOut;
    }


    private static Map<String, String> readFromMemoryAndSort(ByteArray memout)
    throws  IOException
    {
        BufferedReader memIn =
            new BufferedReader(new InputStreamReader(memout.getInputStream()));
        // Sorting compares the escaped text by String order, so "B" sorts before "a".
        Map<String, String> sortedMap = new TreeMap<String, String>();
        String line;
        while ((line = memIn.readLine()) != null) {
            // Do not take comments
            if (line.startsWith("#")) {
                continue;
            }
            // Stored keys escape '=' as "\=", so the first unescaped '=' is the separator; a key
            // "a=b" is written as a\=b and its escaped '=' is skipped.
            int eqSignIndex = indexOfSeparator(line);
            if (eqSignIndex != -1) {
                // Key and value stay in escaped form, so they are written back exactly as
                // Properties produced them.
                sortedMap.put(line.substring(0, eqSignIndex),
                              line.substring(eqSignIndex + 1));
            }
        }
        return sortedMap;
    }


    /**
     * The character after a backslash is skipped. For example, in a\=b=c the '=' at index 2 is
     * passed over and 4 is returned. A lone trailing backslash ends the scan with -1.
     */
    private static int indexOfSeparator(String line)
    {
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\') {
                i++;
            } else if (c == '=') {
                return i;
            }
        }
        return -1;
    }


    private static void storeOnDisk(Map<String, String> sortedMap, OutputStream out)
    throws  IOException
    {
        DataOutputStream dataOut =
            new DataOutputStream(new BufferedOutputStream(out));
        // The platform separator decides whether lines end in LF or CRLF.
        String lineSeparator = System.getProperty("line.separator");
        for (Iterator<Map.Entry<String, String>> it = sortedMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, String> entry = it.next();
            String key = entry.getKey();
            String value = entry.getValue();
            // writeBytes keeps only the low byte of each char, which is lossless here because the
            // text is already escaped ASCII.
            dataOut.writeBytes(key);
            dataOut.writeByte('=');
            dataOut.writeBytes(value);
            dataOut.writeBytes(lineSeparator);
        }
        dataOut.flush();
    }


    private PropertiesUtils() {}

    public static Map<String, String> toMap(final Properties properties)
    {
        final int size = properties.size();
        // The extra third keeps the map under the default 0.75 load factor. For example, 9 entries
        // give a capacity of 13 (9/13 is about 0.69).
        final Map<String, String> map = new HashMap<String, String>(size + size / 3 + 1);
        // These names include keys inherited from the defaults, and getProperty resolves them.
        // Non-String entries are left out.
        for (final String propName : properties.stringPropertyNames())
        {
            map.put(propName, properties.getProperty(propName));
        }
        return map;
    }
}
