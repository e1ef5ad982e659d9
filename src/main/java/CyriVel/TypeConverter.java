package CyriVel;

/** Converts a value to the Java value of a type code; length is the value's column length. */
public interface TypeConverter
{
	Object convert(Object value, int type, int length) throws Exception;
}
