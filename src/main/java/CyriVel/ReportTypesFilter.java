package CyriVel;

/**
 * Holds on the first request of a listing, the one without a next token, where the type filters
 * (report, feed or shipment types, query types) are sent.
 */
public enum ReportTypesFilter implements ApiPredicate
{
	INSTANCE;

	@Override
	public boolean test(ReportRequest request)
	{
		return StringUtils.isNullOrEmpty(request.getNextToken());
	}
}
