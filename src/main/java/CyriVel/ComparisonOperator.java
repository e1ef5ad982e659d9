package CyriVel;

/**
 * The comparison operators of a WHERE clause, each with its SQL text.
 */
public enum ComparisonOperator
{
	EQUAL("="), NOT_EQUAL("<>"), BIGGER(">"), BIGGER_EQUAL(">="), SMALLER("<"), SMALLER_EQUAL("<="), IN("IN"), LIKE("LIKE");

	private final String symbol;

	ComparisonOperator(String symbol)
	{
		this.symbol = symbol;
	}

	public String getSymbol()
	{
		return symbol;
	}
}
