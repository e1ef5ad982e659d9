package CyriVel;

/**
 * The date range a table's request is restricted to: its interval in seconds, the columns of its
 * bounds and the bounds, each null when open.
 */
public class DateRange
{
	final long interval;
	final String toName;
	final String fromName;
	final DateTimeValue from;
	final DateTimeValue to;

	public DateRange(long interval, String toName, String fromName)
	{
		this(interval, toName, fromName, null, null);
	}

	public DateRange(long interval, String toName, String fromName, DateTimeValue from, DateTimeValue to)
	{
		this.interval = interval;
		this.toName = toName;
		this.fromName = fromName;
		this.from = from;
		this.to = to;
	}
}
