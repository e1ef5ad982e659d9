package CyriVel;

/**
 * A required filter given with = or with the operator, such as the shipping speed categories of a
 * fulfillment preview.
 */
class OperatorParam implements ParamSetter
{
	private final String name;
	private final ComparisonOperator operator;

	private OperatorParam(String name, ComparisonOperator operator)
	{
		this.name = name;
		this.operator = operator;
	}

	static OperatorParam of(String name, ComparisonOperator operator)
	{
		return new OperatorParam(name, operator);
	}

	@Override
	public void apply(ReportRequest request) throws ProcessingException
	{
		if (request.getFilter(name) == null)
		{
			throw ErrorFactory.missingParameter(name + " (= or " + operator.getSymbol() + ")");
		}
	}
}
