/*
 * Backs ConsoleUi with a java.io.Console: it keeps the stream behaviour over the console's reader
 * and writer, but reads passwords through Console.readPassword, which disables echo.
 */
package com.telteno.common.console;

import java.io.Console;

public class SystemConsoleUi extends StreamConsoleUi {

	private final Console console;

	public SystemConsoleUi(Console console) {
		super(console.reader(), console.writer());
		this.console = console;
	}

	@Override
	public char[] readPassword(String message, Object... args) {
		return console.readPassword(message, args);
	}
}
