package CyriVel;

/**
 * One step of a PathMatcher: a name pattern ('*' and '?' as wildcards) and whether a match may
 * stop at this step.
 */
public class PathSegment
{
	private final String pattern;
	private final boolean terminal;

	public PathSegment(String pattern, boolean terminal)
	{
		this.pattern = pattern;
		this.terminal = terminal;
	}

	public boolean matches(String part)
	{
		return WildcardMatcher.matches(part, pattern);
	}

	public boolean isTerminal()
	{
		return terminal;
	}
}
