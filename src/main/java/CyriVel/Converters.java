package CyriVel;

import java.sql.Types;

/**
 * The project's default value conversion: text to a number or a boolean for INTEGER, BIGINT, DOUBLE
 * and BOOLEAN, to a DateTimeValue for the date and timestamp types (Types.DATE and Types.TIMESTAMP);
 * other values stay as they are.
 */
final class Converters implements TypeConverter
{
	static final Converters DEFAULT = new Converters();

	@Override
	public Object convert(Object value, int type, int length) throws ProcessingException
	{
		if (value instanceof String) {
			switch (type) {
			case Types.INTEGER:
				return Integer.valueOf((String) value);
			case Types.BIGINT:
				return Long.valueOf((String) value);
			case Types.DOUBLE:
				return Double.valueOf((String) value);
			case Types.BOOLEAN:
				return Boolean.valueOf((String) value);
			default:
				break;
			}
		}
		return (type == Types.DATE || type == Types.TIMESTAMP) && !(value instanceof DateTimeValue) ? DateTimeValue.parse(String.valueOf(value)) : value;
	}
}
