package CyriVel;

/**
 * The project's default value conversion: text to a DateTimeValue for the date and timestamp types
 * (java.sql.Types 91 and 93); other values stay as they are.
 */
final class Converters implements TypeConverter
{
	static final Converters DEFAULT = new Converters();

	@Override
	public Object convert(Object value, int type, int length) throws ProcessingException
	{
		return (type == 91 || type == 93) && !(value instanceof DateTimeValue) ? DateTimeValue.parse(String.valueOf(value)) : value;
	}
}
