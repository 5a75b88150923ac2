/*
 * Implements ConsoleUi over any Reader and Writer pair. Prompts are formatted onto an
 * auto-flushing PrintWriter, and input is read line by line from a BufferedReader. IOExceptions
 * from reading are rethrown unchecked. End of input yields null from both line reads and password
 * reads.
 */
package com.telteno.common.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;

public class StreamConsoleUi implements ConsoleUi {

    private final BufferedReader reader;
    private final PrintWriter writer;

    public StreamConsoleUi(Reader reader, Writer writer) {
        // An existing BufferedReader is used as is; any other reader is wrapped so that readLine
        // is available.
        this.reader = reader instanceof BufferedReader
                ? (BufferedReader) reader
                : new BufferedReader(reader);
        // autoFlush true flushes on println and format, so prompts appear before the read blocks
        // for input.
        this.writer = new PrintWriter(writer, true);
    }

    @Override
    public char[] readPassword(String message, Object... args) {
        writer.format(message, args);
        try {
            // The password is read as an ordinary line of the stream.
            String line = reader.readLine();
            if (line == null) return null;
            return line.toCharArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String readLine(String message, Object... args) {
        writer.format(message, args);
        return readLine();
    }

    @Override
    public String readLine() {
        try {
            return reader.readLine();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void print(String str) {
        writer.print(str);
        // PrintWriter auto-flush does not cover print, hence the explicit flush.
        writer.flush();
    }

    @Override
    public void println(String str) {
        writer.println(str);
    }

    @Override
    public void println() {
        writer.println();
    }

    @Override
    public Reader getReader() {
        return reader;
    }

    @Override
    public PrintWriter getWriter() {
        return writer;
    }
}
