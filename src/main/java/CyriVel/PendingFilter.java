package CyriVel;

/** A condition that the request can't send, left to be applied to the rows it returns. */
public class PendingFilter
{
	private final Condition filter;
	private final BoolOperator operator;

	public PendingFilter(Condition filter, BoolOperator operator)
	{
		this.filter = filter;
		this.operator = operator;
	}

	public Condition getFilter()
	{
		return filter;
	}

	public BoolOperator getOperator()
	{
		return operator;
	}
}
