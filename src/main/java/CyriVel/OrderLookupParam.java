package CyriVel;

/**
 * Listing orders needs CreatedAfter or LastUpdatedAfter: without either, the orders created since
 * the PurchaseDate column's start (1970) are asked for.
 */
class OrderLookupParam implements ParamSetter
{
	static final OrderLookupParam INSTANCE = new OrderLookupParam();

	@Override
	public void apply(ReportRequest request) throws ProcessingException
	{
		if (request.getFilter("CreatedAfter") == null && request.getFilter("LastUpdatedAfter") == null)
		{
			request.addDefaultFilterAs("PurchaseDate", "CreatedAfter");
		}
	}
}
