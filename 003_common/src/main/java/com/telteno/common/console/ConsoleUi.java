/*
 * Abstracts console interaction: formatted prompts, line and password reads, printing, and access
 * to the underlying reader and writer.
 */
package com.telteno.common.console;

import java.io.PrintWriter;
import java.io.Reader;

public interface ConsoleUi {

	char[] readPassword(String format, Object... args);

	String readLine(String format, Object... args);

	String readLine();

	void print(String str);

	void println(String str);

	void println();

	Reader getReader();

	PrintWriter getWriter();

}
