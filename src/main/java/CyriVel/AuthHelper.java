package CyriVel;

/** Signs SP-API requests in: the x-amz-access-token header with the connection's Login with Amazon token. */
class AuthHelper
{
	void addAuthorization(ConnectionProperties connection, ConnectionProperties properties, DataRecord headers) throws ProcessingException
	{
		headers.put("x-amz-access-token", StringUtils.defaultIfEmpty(MarketplaceUtils.getAccessToken(properties), ""));
	}
}
