package CyriVel;

/** The unit of an INTERVAL, with the date part it counts. */
public enum IntervalUnit
{
	YEAR(DatePart.YEAR), MONTH(DatePart.MONTH), DAY(DatePart.DAY), HOUR(DatePart.HOUR), MINUTE(DatePart.MINUTE), SECOND(DatePart.SECOND);

	private final DatePart part;

	IntervalUnit(DatePart part)
	{
		this.part = part;
	}

	public DatePart getPart()
	{
		return part;
	}
}
