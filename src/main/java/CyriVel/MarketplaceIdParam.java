package CyriVel;

/**
 * Adds the connection's marketplace id to the request's marketplace ids, under the name that the
 * API gives that parameter.
 */
class MarketplaceIdParam implements ParamSetter
{
	static final MarketplaceIdParam INSTANCE = new MarketplaceIdParam("marketplaceIds");

	private final String name;

	MarketplaceIdParam(String name)
	{
		this.name = name;
	}

	@Override
	public void apply(ReportRequest request)
	{
		if (!StringUtils.isNullOrEmpty(request.getMarketplaceId()))
		{
			request.appendFilterValue(name, request.getMarketplaceId());
		}
	}
}
