package CyriVel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The marketplaces of the SP-API (by country code: marketplace id and selling region), the endpoint
 * of a connection and the Login with Amazon access token that its requests carry. The connection
 * properties SPAPIEndpoint and LWAEndpoint point it at other hosts than Amazon's.
 */
public final class MarketplaceUtils
{
	/** The tokens route that gives restricted data tokens. */
	static final String RDT_PATH = "/tokens/2021-03-01/restrictedDataToken";
	private static final String LWA_ENDPOINT = "https://api.amazon.com/auth/o2/token";
	private static final String[][] MARKETPLACES = {
		{ "US", "ATVPDKIKX0DER", "na" }, { "CA", "A2EUQ1WTGCTBG2", "na" }, { "MX", "A1AM78C64UM0Y8", "na" }, { "BR", "A2Q3Y263D00KWC", "na" },
		{ "IE", "A28R8C7NBKEWEA", "eu" }, { "ES", "A1RKKUPIHCS9HS", "eu" }, { "UK", "A1F83G8C2ARO7P", "eu" }, { "FR", "A13V1IB3VIYZZH", "eu" },
		{ "BE", "AMEN7PMS3EDWL", "eu" }, { "NL", "A1805IZSGTT6HS", "eu" }, { "DE", "A1PA6795UKMFR9", "eu" }, { "IT", "APJ6JRA9NG5V4", "eu" },
		{ "SE", "A2NODRKZP88ZB9", "eu" }, { "ZA", "AE08WJ6YKNBMC", "eu" }, { "PL", "A1C3SOZRARQ6R3", "eu" }, { "EG", "ARBP9OOSHTCHU", "eu" },
		{ "TR", "A33AVAJ2PDY3EV", "eu" }, { "SA", "A17E79C6D8DWNP", "eu" }, { "AE", "A2VIGQ35RCS4UG", "eu" }, { "IN", "A21TJRUUN4KGV", "eu" },
		{ "SG", "A19VAU5U5O7RUS", "fe" }, { "AU", "A39IBJ37TRP1C6", "fe" }, { "JP", "A1VC38T7YXB528", "fe" } };
	/** Access tokens by token endpoint, client and refresh token: the token and when it stops serving (ms). */
	private static final Map<String, Object[]> TOKENS = new ConcurrentHashMap<String, Object[]>();

	private MarketplaceUtils()
	{
	}

	/** The marketplace of a country code or marketplace id, or null. */
	private static String[] find(String marketPlace)
	{
		for (String[] marketplace : MARKETPLACES) {
			if (marketplace[0].equalsIgnoreCase(marketPlace) || marketplace[1].equals(marketPlace)) {
				return marketplace;
			}
		}
		return null;
	}

	/** The id of the marketplace of a country code; another value is taken as an id, none gives "". */
	public static String getMarketplaceId(String marketPlace)
	{
		String[] marketplace = find(marketPlace);
		return marketplace != null ? marketplace[1] : StringUtils.defaultIfEmpty(marketPlace, "");
	}

	/** The SP-API endpoint of the marketplace's region (North America by default), or of its sandbox. */
	public static String getEndpointHost(String marketPlace, boolean useSandbox)
	{
		return "https://" + (useSandbox ? "sandbox." : "") + "sellingpartnerapi-" + getRegion(marketPlace) + ".amazon.com";
	}

	/** Where the connection's requests go: its SPAPIEndpoint, else the endpoint of its MarketPlace and UseSandbox. */
	public static String getEndpoint(ConnectionProperties connection)
	{
		return StringUtils.defaultIfEmpty(connection.getProperty("SPAPIEndpoint"),
			getEndpointHost(connection.getProperty("MarketPlace"), connection.getBoolean("UseSandbox", false)));
	}

	/**
	 * The access token of the x-amz-access-token header: with an OAuthRefreshToken, one that the
	 * token endpoint (LWAEndpoint) gives for it and the OAuthClientId and OAuthClientSecret, kept
	 * until a minute before it expires; without, the connection's OAuthAccessToken.
	 */
	public static String getAccessToken(ConnectionProperties connection) throws ProcessingException
	{
		String refreshToken = connection.getProperty("OAuthRefreshToken");
		if (StringUtils.isEmpty(refreshToken)) {
			return connection.getProperty("OAuthAccessToken");
		}
		String url = getTokenEndpoint(connection);
		String clientId = StringUtils.defaultIfEmpty(connection.getProperty("OAuthClientId"), "");
		String key = url + " " + clientId + " " + refreshToken;
		long now = TimeSource.getInstance().now();
		Object[] token = TOKENS.get(key);
		if (token == null || (Long) token[1] <= now) {
			JsonNode answer = requestLwaToken(connection, "grant_type=refresh_token&refresh_token=" + StringUtils.urlEncode(refreshToken),
				clientId, connection.getProperty("OAuthClientSecret"));
			token = new Object[] { answer.path("access_token").asText(), now + 1000 * (answer.path("expires_in").asLong(3600) - 60) };
			TOKENS.put(key, token);
		}
		return (String) token[0];
	}

	/**
	 * The JSON answer of the connection's Login with Amazon token endpoint to a form POST of the
	 * grant (form fields) with the client id and secret; an error status is the error.
	 */
	static JsonNode requestLwaToken(ConnectionProperties connection, String grant, String clientId, String clientSecret) throws ProcessingException
	{
		HttpRequest request = new HttpRequest(connection);
		request.setUrl(getTokenEndpoint(connection));
		request.setMethod("POST");
		request.setContentType("application/x-www-form-urlencoded");
		request.setBody(grant + "&client_id=" + StringUtils.urlEncode(clientId) + "&client_secret=" + StringUtils.urlEncode(clientSecret));
		return JsonValidator.read(new HttpExecutor(request).executeChecked("json").body());
	}

	/** Where Login with Amazon tokens are asked for: the connection's LWAEndpoint, else Amazon's. */
	public static String getTokenEndpoint(ConnectionProperties connection)
	{
		return StringUtils.defaultIfEmpty(connection.getProperty("LWAEndpoint"), LWA_ENDPOINT);
	}

	/**
	 * The JSON answer ({} for none) of a request to the path on the connection's endpoint with its
	 * access token and the JSON body (null for none); an error status is the error.
	 */
	public static JsonNode call(ConnectionProperties connection, String method, String path, String body) throws ProcessingException
	{
		HttpRequest request = new HttpRequest(connection);
		request.setUrl(getEndpoint(connection) + path);
		request.setMethod(method);
		request.setHeader("x-amz-access-token", StringUtils.defaultIfEmpty(getAccessToken(connection), ""));
		if (body != null) {
			request.setContentType("application/json");
			request.setBody(body);
		}
		return JsonValidator.read(StringUtils.defaultIfEmpty(new HttpExecutor(request).executeChecked("json").body(), "{}"));
	}

	/** The content of a report or feed document: its link at the path gives the url it is read at. */
	public static String readDocument(ConnectionProperties connection, String path) throws ProcessingException
	{
		HttpRequest request = new HttpRequest(connection);
		request.setUrl(call(connection, "GET", path, null).path("url").asText());
		return new HttpExecutor(request).executeChecked("text").body();
	}

	/** The selling region of the marketplace (na, eu or fe), North America by default. */
	public static String getRegion(String marketPlace)
	{
		String[] marketplace = find(marketPlace);
		return marketplace == null ? "na" : marketplace[2];
	}

	/** The id of the marketplace, in production or in the sandbox (which uses the same ids). */
	public static String getMarketplaceId(String marketPlace, boolean sandbox)
	{
		return getMarketplaceId(marketPlace);
	}

	/**
	 * For a table that uses (other:rdt) or requires restricted data tokens, replaces the access token
	 * of the headers with a restricted data token for the request's method (the httpmethod header)
	 * and path, and the table's data elements (other:rdtdataelements): the tokens route of the
	 * connection's endpoint gives it for a POST that the token request makes with the headers.
	 */
	public static void authorize(ConnectionProperties connection, ReportRequest request, HttpRequest tokenRequest, DataRecord headers,
		boolean useRdt, boolean requiresRdt, String path) throws ProcessingException
	{
		if (!useRdt && !requiresRdt) {
			return;
		}
		String[] elements = StringUtils.split(request.getConfig() == null ? null : request.getConfig().getProperty("other:rdtdataelements"), ",");
		tokenRequest.setUrl(getEndpoint(connection) + RDT_PATH);
		tokenRequest.setMethod("POST");
		tokenRequest.setContentType("application/json");
		tokenRequest.setBody(restrictedResources(headers.get("httpmethod"), new String[] { path }, elements));
		String answer = new HttpExecutor(tokenRequest).executeChecked("json").body();
		headers.put("x-amz-access-token", JsonValidator.read(answer).path("restrictedDataToken").asText());
	}

	/**
	 * The body of a restricted data token request: the method on each path, with the data elements
	 * (null for none).
	 */
	static String restrictedResources(String method, String[] paths, String[] elements)
	{
		ObjectNode body = JsonNodeFactory.instance.objectNode();
		ArrayNode resources = body.putArray("restrictedResources");
		for (String path : paths) {
			ObjectNode resource = resources.addObject().put("method", method).put("path", path);
			for (int i = 0; elements != null && i < elements.length; i++) {
				resource.withArray("dataElements").add(elements[i]);
			}
		}
		return body.toString();
	}
}
