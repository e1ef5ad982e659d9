package CyriVel;

/**
 * The state of a request field: INSTANCE holds when the request continues a listing with a next
 * token; REQUIRED marks a field whose filter must be given.
 */
public enum ApiFieldValue implements ApiPredicate
{
	INSTANCE, REQUIRED;

	@Override
	public boolean test(ReportRequest request)
	{
		return this == REQUIRED || !StringUtils.isNullOrEmpty(request.getNextToken());
	}
}
