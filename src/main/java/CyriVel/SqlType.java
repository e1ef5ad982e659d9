package CyriVel;

/** The type of a constant (the files also call it ValueType and LiteralType). */
public enum SqlType
{
	STRING, NUMBER, BOOLEAN
}
