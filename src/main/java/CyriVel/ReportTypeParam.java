package CyriVel;

/**
 * A required parameter: the filter stored under the parameter's name (given on the column named
 * in the error) must be there.
 */
class ReportTypeParam implements ParamSetter
{
	private final String name;
	private final String column;

	private ReportTypeParam(String name, String column)
	{
		this.name = name;
		this.column = column;
	}

	static ReportTypeParam of(String name)
	{
		return new ReportTypeParam(name, name);
	}

	static ReportTypeParam mapped(String name, String column)
	{
		return new ReportTypeParam(name, column);
	}

	@Override
	public void apply(ReportRequest request) throws ProcessingException
	{
		request.requireFilterNamed(name, column);
	}
}
