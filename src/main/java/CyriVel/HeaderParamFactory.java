package CyriVel;

/**
 * Setters that send a column's default value (other:default, else other:values) when the request
 * has no filter of their own.
 */
final class HeaderParamFactory
{
	private HeaderParamFactory()
	{
	}

	static ParamSetter create(String column)
	{
		return request -> request.addDefaultFilter(column);
	}
}
