package CyriVel;

/**
 * Fixed parameter sets, the alternate setters that a request preferring them (the sandbox, whose
 * answers are keyed by these values) runs instead of the table's own setters.
 */
class ReportFilterSet implements ParamSetter
{
	static final ReportFilterSet CATALOG_ITEMS = new ReportFilterSet("marketplaceIds", "ATVPDKIKX0DER", "keywords", "shoes");
	static final ReportFilterSet REPORTS = new ReportFilterSet("reportTypes", "FEE_DISCOUNTS_REPORT,GET_AFN_INVENTORY_DATA",
		"processingStatuses", "IN_QUEUE,IN_PROGRESS");
	static final ReportFilterSet feedFilter = new ReportFilterSet("feedTypes", "POST_PRODUCT_DATA", "pageSize", "10",
		"processingStatuses", "CANCELLED,DONE");
	static final ReportFilterSet orderLookupFilter = new ReportFilterSet("orderId", "TEST_CASE_200");
	static final ReportFilterSet ordersByDateFilter = new ReportFilterSet("CreatedAfter", "TEST_CASE_200", "MarketplaceIds", "ATVPDKIKX0DER");
	static final ReportFilterSet shipmentFilter = new ReportFilterSet("QueryType", "DATE_RANGE", "MarketplaceId", "ATVPDKIKX0DER",
		"LastUpdatedAfter", "2019-01-01T00:00:00Z", "LastUpdatedBefore", "2019-01-02T00:00:00Z");
	static final ReportFilterSet shipmentStatusFilter = new ReportFilterSet("QueryType", "SHIPMENT", "MarketplaceId", "ATVPDKIKX0DER",
		"ShipmentStatusList", "CANCELLED,DELETED");

	/** Parameter names, each followed by its value. */
	private final String[] pairs;

	private ReportFilterSet(String... pairs)
	{
		this.pairs = pairs;
	}

	@Override
	public void apply(ReportRequest request)
	{
		for (int i = 0; i < pairs.length; i += 2)
		{
			request.putParameter(pairs[i], pairs[i + 1]);
		}
	}
}
