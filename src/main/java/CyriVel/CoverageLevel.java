package CyriVel;

/** How much of the WHERE clause a request covers: Partial, the rows must still meet all of it. */
public enum CoverageLevel
{
	Partial
}
