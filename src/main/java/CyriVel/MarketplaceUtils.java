package CyriVel;

import com.fasterxml.jackson.databind.JsonNode;
import java.net.URLEncoder;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The marketplaces of the SP-API (by country code: marketplace id and selling region), the endpoint
 * of a connection and the Login with Amazon access token that its requests carry. The connection
 * properties SPAPIEndpoint and LWAEndpoint point it at other hosts than Amazon's.
 */
public final class MarketplaceUtils
{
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
		String[] marketplace = find(marketPlace);
		return "https://" + (useSandbox ? "sandbox." : "") + "sellingpartnerapi-" + (marketplace == null ? "na" : marketplace[2]) + ".amazon.com";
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
		String url = StringUtils.defaultIfEmpty(connection.getProperty("LWAEndpoint"), LWA_ENDPOINT);
		String clientId = StringUtils.defaultIfEmpty(connection.getProperty("OAuthClientId"), "");
		String key = url + " " + clientId + " " + refreshToken;
		long now = TimeSource.getInstance().now();
		Object[] token = TOKENS.get(key);
		if (token == null || (Long) token[1] <= now) {
			HttpRequest request = new HttpRequest(connection);
			request.setUrl(url);
			request.setMethod("POST");
			request.setContentType("application/x-www-form-urlencoded");
			request.setBody("grant_type=refresh_token&refresh_token=" + encode(refreshToken) + "&client_id=" + encode(clientId)
				+ "&client_secret=" + encode(StringUtils.defaultIfEmpty(connection.getProperty("OAuthClientSecret"), "")));
			HttpResponse<String> response = new HttpExecutor(request).execute();
			ProcessingException error = HttpExecutor.checkResponse(response, "json", request);
			if (error != null) {
				throw error;
			}
			JsonNode answer = JsonValidator.read(response.body());
			token = new Object[] { answer.path("access_token").asText(), now + 1000 * (answer.path("expires_in").asLong(3600) - 60) };
			TOKENS.put(key, token);
		}
		return (String) token[0];
	}

	private static String encode(String value)
	{
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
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
		JsonBuilder body = new JsonBuilder();
		body.setUsePaths(true);
		body.put("/json/restrictedResources[0]/method", headers.get("httpmethod"), JsonTypes.STRING);
		body.put("/json/restrictedResources[0]/path", path, JsonTypes.STRING);
		String[] elements = StringUtils.split(request.getConfig() == null ? null : request.getConfig().getProperty("other:rdtdataelements"), ",");
		for (int i = 0; elements != null && i < elements.length; i++) {
			body.put("/json/restrictedResources[0]/dataElements[" + i + "]", elements[i], JsonTypes.STRING);
		}
		tokenRequest.setUrl(getEndpoint(connection) + "/tokens/2021-03-01/restrictedDataToken");
		tokenRequest.setMethod("POST");
		tokenRequest.setContentType("application/json");
		tokenRequest.setBody(body.toString());
		HttpResponse<String> response = new HttpExecutor(tokenRequest).execute();
		ProcessingException error = HttpExecutor.checkResponse(response, "json", tokenRequest);
		if (error != null) {
			throw error;
		}
		headers.put("x-amz-access-token", JsonValidator.read(response.body()).path("restrictedDataToken").asText());
	}
}
