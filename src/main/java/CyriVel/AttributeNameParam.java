package CyriVel;

/**
 * The filter that names what an update changes (an attribute, an msku) goes with the values into
 * the body, not into the query.
 */
class AttributeNameParam implements ParamSetter
{
	private final String name;

	private AttributeNameParam(String name)
	{
		this.name = name;
	}

	static AttributeNameParam of(String name)
	{
		return new AttributeNameParam(name);
	}

	@Override
	public void apply(ReportRequest request)
	{
		FilterValue filter = (FilterValue) request.getParameters().remove(StringUtils.toKey(name));
		if (filter != null)
		{
			request.values.put(StringUtils.toKey(name), filter);
		}
	}
}
