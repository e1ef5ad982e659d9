package CyriVel;

/** Conditions of a special meaning. */
public final class Expressions
{
	/** Stands, as a postponed filter, for the whole WHERE clause, which the rows must then match. */
	public static final Condition MATCH_ALL = new Condition()
	{
		@Override
		public String toString()
		{
			return "MATCH_ALL";
		}
	};

	private Expressions()
	{
	}
}
