package CyriVel;

/** The bound values a request gives a date range, each null when not given. */
public class DateRangeValues
{
	private final String fromValue;
	private final String toValue;

	public DateRangeValues(String fromValue, String toValue)
	{
		this.fromValue = fromValue;
		this.toValue = toValue;
	}

	public String getFromValue()
	{
		return fromValue;
	}

	public String getToValue()
	{
		return toValue;
	}

	public boolean isFromEmpty()
	{
		return StringUtils.isEmpty(fromValue);
	}

	public boolean isToEmpty()
	{
		return StringUtils.isEmpty(toValue);
	}

	/** Whether a bound is given, empty or not. */
	public boolean isSpecified()
	{
		return fromValue != null || toValue != null;
	}
}
