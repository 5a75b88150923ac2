/*
 * Picks the console UI: one backed by the JVM Console when System.console() returns one, otherwise
 * a stream UI over standard input and output.
 */
package com.telteno.common.console;

import java.io.Console;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class ConsoleUiFactory {
	public static ConsoleUi getDefaultConsoleUi() {
		Console console = System.console();
		if (console != null) {
			return new SystemConsoleUi(console);
		} else {
			return new StreamConsoleUi(new InputStreamReader(System.in), new OutputStreamWriter(System.out));
		}
	}
}
