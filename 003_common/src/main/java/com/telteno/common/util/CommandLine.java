package com.telteno.common.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CommandLine {

	// any single character except quotes and backslashes
	private static final String NORMAL_CHAR_PATTERN = "[^\"\\\\]";

	/**
	 * Inside quotes a backslash escapes the next character, including a quote or newline.
	 */
	private static final String ESCAPE_SEQ_PATTERN = "\\\\."; // any backslash followed by any single character

	private static final String QUOTED_ARG_CONTENT_PATTERN = // zero or more characters except quotes and backslashes, with escape sequences allowed to include any character
			("<NORMAL_CHAR>*(?:<ESCAPE_SEQ><NORMAL_CHAR>*)*")
			.replace("<NORMAL_CHAR>", NORMAL_CHAR_PATTERN)
			.replace("<ESCAPE_SEQ>", ESCAPE_SEQ_PATTERN);

	private static final String NON_QUOTED_ARG_PATTERN = "[^\"\\s]+"; // one or more characters except quotes and whitespace
	/**
	 * Whitespace around each argument is consumed with it, so matches chain without gaps.
	 */
	private static final String ARG_PATTERN =
			"\\s*(?:(<NON_QUOTED_ARG>)|\"(<QUOTED_ARG_CONTENT>)\")\\s*"
					.replace("<NON_QUOTED_ARG>", NON_QUOTED_ARG_PATTERN)
					.replace("<QUOTED_ARG_CONTENT>", QUOTED_ARG_CONTENT_PATTERN);

	/**
	 * Parsing stops at the first position no argument matches, such as an unclosed quote, and
	 * drops the rest silently. Escapes stay raw in quoted arguments: "a\"b" yields a\"b.
	 */
	private static String[] parseCommandLine( String args ) {
		Objects.requireNonNull( args );
		Pattern pattern = Pattern.compile( ARG_PATTERN, Pattern.DOTALL );
		Matcher matcher = pattern.matcher( args );
		List<String> argsList = new ArrayList<>();
		// lookingAt anchors at the region start, and moving the region after each match makes
		// arguments contiguous.
		while ( matcher.lookingAt() ) {
			String arg = matcher.group( 1 );
			if (arg == null)
				arg = matcher.group( 2 ); // our pattern assures that one of groups 1 or 2 is not null; group 1 captures non-quoted argument, group 2 - quoted argument's interior
			argsList.add( arg );
			matcher.region( matcher.end(), args.length() );
		}
		return argsList.toArray( new String[argsList.size()] );
	}

	private final Map<String, String> arguments;

	/**
	 * Creates an instance by parsing a command line string.
	 * Arguments are separated by whitespace; an argument may be enclosed in double quotes.
	 * An argument of the form '-[key]' followed by an argument not starting with '-' maps the key to that value.
	 * Otherwise the key is added with the same value. Any other argument is stored under the "filename" key.
	 * @param args - command line string
	 */
	public CommandLine( String args ) {
		this( parseCommandLine( args ) );
	}

	public CommandLine( String[] args ) {
		Objects.requireNonNull( args );
		// Sized from the argument count, with a minimum of 2.
		Map<String, String> arguments = new HashMap<String, String>( Math.max( args.length, 2 ) );
		int imax = args.length;;
		for ( int i = 0; i < imax; i++ ) {
			// Null and empty entries are skipped.
			if ( args[i] == null || args[i].length() == 0 )
				continue;

			// A dash argument takes the next entry as its value when that entry is non-null and
			// either empty or not starting with a dash; e.g. "-port 80" maps port to 80 and skips
			// "80".
			if ( args[i].charAt( 0 ) == '-' && i + 1 < args.length && args[i + 1] != null && ( args[i + 1].length() == 0 || args[i + 1].charAt( 0 ) != '-' ) ) {
				String s = args[i].substring( 1 );
				arguments.put( s, args[++i] );
			} else if ( args[i].charAt( 0 ) == '-' ) {
				// A dash argument with no value maps its key to itself, e.g. "-v -x" gives v=v and
				// x=x.
				arguments.put( args[i].substring( 1 ), args[i].substring( 1 ) );
			} else if ( args[i] != null ) {
				// Only the last non-option argument is kept, since each one overwrites "filename".
				arguments.put( "filename", args[i] );
			}
		}

		this.arguments = Collections.unmodifiableMap( arguments );
	}

	public Map<String, String> getArguments() {
		return this.arguments;
	}
}
