package CyriVel;

/**
 * The parameters of the product pricing calls: the marketplace id, and either the item type of the
 * Asins or Skus filter or (for the offers of one item, given in the path) the item condition.
 */
class PricingParam implements ParamSetter
{
	private final boolean itemInPath;
	private final String name;

	PricingParam(boolean itemInPath, String name)
	{
		this.itemInPath = itemInPath;
		this.name = name;
	}

	@Override
	public void apply(ReportRequest request) throws ProcessingException
	{
		request.addFilterIfAbsent("MarketplaceId", request.getMarketplaceId());
		if (itemInPath)
		{
			request.requireFilter("ItemCondition");
		}
		else if (request.getFilter("Asins") != null || request.getFilter("Skus") != null)
		{
			request.addFilterIfAbsent("ItemType", request.getFilter("Asins") != null ? "Asin" : "Sku");
		}
		else
		{
			throw ErrorFactory.missingParameter(name + ": Asins, Skus");
		}
	}
}
