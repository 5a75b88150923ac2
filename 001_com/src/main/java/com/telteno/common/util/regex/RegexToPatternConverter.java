package com.telteno.common.util.regex;

import com.telteno.common.util.Converter;

import java.util.regex.Pattern;

/**
 * Converts Strings representing regular expressions into {@link Pattern}s.
 */
public final class RegexToPatternConverter implements Converter<String, Pattern> {

  /**
   * Converter for the case when String regular expressions must be converted into {@link Pattern
   * Patterns} for the case-insensitive matching.
   */
  public static final Converter<String, Pattern> CASE_INSENSITIVE_INSTANCE =
      new RegexToPatternConverter(Pattern.CASE_INSENSITIVE);

  /* Bitmask for {@link Pattern#compile} that is used while parsing the regular expressions. */
  private final int flags;

  /**
   * Creates a converter that converts Strings with regular expressions into {@link Pattern
   * Patterns} with the given flags.
   * 
   * @param flags the {@link Pattern#compile(String, int) flags} used while converting
   *        regular expressions
   */
  public RegexToPatternConverter(int flags) {
    // Flags are stored as given and passed straight to Pattern.compile, so any combination of
    // Pattern constants is accepted; invalid bits fail only at conversion time.
    this.flags = flags;
  }

  @Override
  public Pattern convert(String regex) {
    // Compiles on every call with the flags given at construction; a malformed regex surfaces as
    // PatternSyntaxException and a null regex is not guarded here.
    return Pattern.compile(regex, flags);
  }

}
