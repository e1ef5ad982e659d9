package CyriVel;

/** Two conditions joined by AND or OR. */
public class LogicalCondition implements Condition
{
	private final Condition left;
	private final LogicalOperator operator;
	private final Condition right;

	public LogicalCondition(Condition left, LogicalOperator operator, Condition right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Condition getLeft()
	{
		return left;
	}

	public LogicalOperator getOperator()
	{
		return operator;
	}

	public Condition getRight()
	{
		return right;
	}

	@Override
	public String toString()
	{
		return sql(left) + " " + operator.name().toUpperCase() + " " + sql(right);
	}

	// A part joined by the other operator keeps its parentheses.
	private String sql(Condition part)
	{
		boolean other = part instanceof LogicalCondition && ((LogicalCondition) part).operator != operator;
		return other ? "(" + part + ")" : part.toString();
	}
}
