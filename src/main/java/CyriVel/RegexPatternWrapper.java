package CyriVel;

import java.util.regex.Pattern;

/**
 * Wraps a compiled regular expression, translating its own modifier flags
 * into the flags of the Java Pattern class.
 */
class RegexPatternWrapper
{
  /**
   * The Pattern flags used to compile the expression.
   */
  private int flags = 0;

  /**
   * The pattern instance.
   */
  private Pattern pattern = null;

  // *********************** CONSTRUCTORS **************************** // 

  /**
   * A constructor for the regexp class specifying only the regular expression.
   * No modifier flags are applied.
   *
   * @param regexp the regular expression
   */
  public RegexPatternWrapper(String regexp)
  {
    this(regexp, 0);
  }

  /**
   * Constructor to specify the regexp to be used, and the modifier flags
   * for this expression object.
   *
   * @param regexp the regular expression
   * @param modifiers the or-able modifiers flag: 1 dot matches all, otherwise 2 multiline;
   *                  4 case-insensitive
   */
  public RegexPatternWrapper(String regexp, int modifiers)
  {
    // init
    this.flags = 0;

    // Flag 1 excludes flag 2, so modifiers 3 give only DOTALL, while 6 give MULTILINE and
    // CASE_INSENSITIVE.
    if((modifiers & 0x01) == 0x01)
    {
      this.flags |= Pattern.DOTALL;
    }
    else if((modifiers & 0x02) == 0x02)
    {
      this.flags |= Pattern.MULTILINE;
    }
    // An invalid expression makes the compile below throw PatternSyntaxException, so the
    // constructor fails.
    if((modifiers & 0x04) == 0x04)
    {
      this.flags |= Pattern.CASE_INSENSITIVE;
    }

    // Now create the pattern
    this.pattern = Pattern.compile(regexp, this.flags);
  }

// *********************** HELPER FUNCTIONS *****************************

  /**
   * Matches the pattern against the given input.
   *
   * @param input the text to match
   * @return the match of the input
   */
  public RegexMatch createMatcher(String input)
  {
    // Each call gets its own matcher over the shared compiled pattern. A Pattern can be shared
    // between threads, a Matcher cannot.
    return new RegexMatch(input, this.pattern.matcher(input));
  }
}
