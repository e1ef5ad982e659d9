package CyriVel;

/** The arithmetic operators, each with its SQL text. */
public enum ArithmeticOperator
{
	MULTIPLY("*");

	private final String symbol;

	ArithmeticOperator(String symbol)
	{
		this.symbol = symbol;
	}

	public String getSymbol()
	{
		return symbol;
	}
}
