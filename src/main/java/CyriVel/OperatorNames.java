package CyriVel;

/** The SQL text of the operators, for messages. */
final class OperatorNames
{
	private OperatorNames()
	{
	}

	static String toSql(ComparisonOperator operator)
	{
		return operator.getSymbol();
	}
}
