/*
 * Puts the same parameter name and value, fixed when of builds it, into each ReportRequest it is
 * applied to, through ParamSetter.
 */
package CyriVel;

/**
 * Sends a fixed parameter value.
 */
class ConstantParam implements ParamSetter
{
	private final String name;
	private final String value;

	private ConstantParam(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	static ConstantParam of(String name, String value)
	{
		return new ConstantParam(name, value);
	}

	@Override
	public void apply(ReportRequest request)
	{
		request.putParameter(name, value);
	}
}
