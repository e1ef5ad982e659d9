package CyriVel;

/**
 * A field of a request: INSTANCE is the next token of a continued listing, sent under the name of
 * the table's page token (the last step of other:pageTokenPath, nextToken by default);
 * PURCHASE_ORDER is the purchase order number filter, sent as it is.
 */
public enum ApiField implements ParamSetter
{
	INSTANCE(null), PURCHASE_ORDER("purchaseOrderNumber");

	final String name;

	ApiField(String name)
	{
		this.name = name;
	}

	@Override
	public void apply(ReportRequest request) throws ProcessingException
	{
		String token = request.getNextToken();
		if (this == INSTANCE && !StringUtils.isNullOrEmpty(token))
		{
			String path = request.getConfig() == null ? null : request.getConfig().getProperty("other:pageTokenPath");
			request.putParameter(StringUtils.isNullOrEmpty(path) ? "nextToken" : path.substring(path.lastIndexOf('/') + 1), token);
		}
	}
}
