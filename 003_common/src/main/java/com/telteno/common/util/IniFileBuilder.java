package com.telteno.common.util;

/**
 * Builder that creates IniFile's internal representation from UTF-8 encoded data stream
 */
public interface IniFileBuilder
{
    /**
     * Called when section is parsed
     * @param buffer buffer containing the section name
     * @param offset starting offset for the section name
     * @param length length of the section
     * @throws IniFileParsingCanceledException if the parsing is no longer needed
     */
    void section(byte[] buffer, int offset, int length) throws IniFileParsingCanceledException;

    /**
     * Called when entry is parsed
     * @param buffer buffer containing the key and the value
     * @param keyOffset starting offset for the key name
     * @param keyLength length of the key name
     * @param valueOffset starting offest for the value
     * @param valueLength length of the value
     * @throws IniFileParsingCanceledException if the parsing is no longer needed
     */
    void entry(byte[] buffer, int keyOffset, int keyLength, int valueOffset, int valueLength)
            throws IniFileParsingCanceledException;
}
