package CyriVel;

import java.util.regex.Matcher;

/**
 * The matches of a RegexPatternWrapper in one input: it stands on the first match when made, and
 * advance moves it to the next one. The matcher holds the input.
 */
public class RegexMatch
{
	private final Matcher matcher;
	private boolean found;

	public RegexMatch(String input, Matcher matcher)
	{
		this.matcher = matcher;
		this.found = matcher.find();
	}

	/** The text of a group of the current match, null when there is no match or the group took no part. */
	public String group(int index)
	{
		return found ? matcher.group(index) : null;
	}

	/** Moves to the next match of the input; false when there is none. */
	public boolean advance()
	{
		found = found && matcher.find();
		return found;
	}
}
