package CyriVel;

/** A filter that tells which values it accepts. */
public interface ValueFilter
{
	boolean isValidValue(String value);

	boolean isUseless();

	FilterMode getMode();
}
