package CyriVel;

/** A part of a date or time. */
public enum DatePart
{
	YEAR, MONTH, DAY, HOUR, MINUTE, SECOND
}
