package CyriVel;

/**
 * A single SKU is looked up through the {sku} path; a list of SKUs is searched as identifiers of
 * type SKU.
 */
class SkuParam implements ParamSetter
{
	static final SkuParam INSTANCE = new SkuParam();

	@Override
	public void apply(ReportRequest request)
	{
		String value = request.getFilterValue("sku");
		if (value != null && value.contains(","))
		{
			request.getParameters().remove("sku");
			request.putParameter("identifiers", value);
			request.putParameter("identifiersType", "SKU");
		}
	}
}
