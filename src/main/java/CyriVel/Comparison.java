package CyriVel;

/** A comparison of two expressions; the right side of IN is a ValueRow. */
public class Comparison implements Condition
{
	private final Expression left;
	private final ComparisonOperator operator;
	private final Expression right;

	public Comparison(Expression left, ComparisonOperator operator, Expression right)
	{
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public Expression getLeft()
	{
		return left;
	}

	public ComparisonOperator getOperator()
	{
		return operator;
	}

	public Expression getRight()
	{
		return right;
	}

	@Override
	public String toString()
	{
		return left + " " + operator.getSymbol() + " " + right;
	}
}
