package CyriVel;

/** INTERVAL amount unit. */
public class IntervalNode extends Expression
{
	private final Expression amount;
	private final IntervalUnit unit;

	public IntervalNode(Expression amount, IntervalUnit unit)
	{
		this.amount = amount;
		this.unit = unit;
	}

	public Expression getAmount()
	{
		return amount;
	}

	public IntervalUnit getUnit()
	{
		return unit;
	}

	@Override
	protected String toSql()
	{
		return "INTERVAL " + amount + " " + unit;
	}
}
