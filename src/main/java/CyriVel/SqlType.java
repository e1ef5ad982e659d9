package CyriVel;

/** The type of a constant. */
public enum SqlType
{
	STRING, NUMBER, BOOLEAN
}
