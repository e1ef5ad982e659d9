package CyriVel;

/**
 * How JsonBuilder writes a value: as a string, as JSON text inserted whole, as null, a number or a
 * boolean.
 */
public final class JsonTypes
{
	public static final int STRING = 0;
	public static final int RAW = 1;
	public static final int NULL = 2;
	public static final int NUMBER = 3;
	public static final int BOOLEAN = 4;

	private JsonTypes()
	{
	}
}
