package CyriVel;

/**
 * How the values a query gives a key column go to the API: RestrictedIn, at most max of them a
 * request (a longer IN list is split over several requests); Ultimate, all of them in one.
 */
public class KeyFilterInfo
{
	public enum Mode
	{
		RestrictedIn, Ultimate
	}

	final Mode mode;
	final int max;

	public KeyFilterInfo(Mode mode, int max)
	{
		this.mode = mode;
		this.max = max;
	}
}
