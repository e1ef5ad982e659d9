package CyriVel;

/** The clock as a number: milliseconds since 1970 (UTC). */
public class TimeSource
{
	private static final TimeSource INSTANCE = new TimeSource();

	public static TimeSource getInstance()
	{
		return INSTANCE;
	}

	public long now()
	{
		return System.currentTimeMillis();
	}
}
