package CyriVel;

/**
 * The vendor direct fulfillment APIs: their listings (without a purchase order number) take the
 * required createdAfter and createdBefore filters.
 */
public enum ApiScope implements ParamSetter
{
	DIRECT_FULFILLMENT_SHIPPING, DIRECT_FULFILLMENT_ORDERS;

	@Override
	public void apply(ReportRequest request) throws ProcessingException
	{
		if (request.getFilter("purchaseOrderNumber") == null)
		{
			request.requireFilter("createdAfter");
			request.requireFilter("createdBefore");
		}
	}
}
