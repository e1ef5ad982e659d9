package CyriVel;

import com.fasterxml.jackson.databind.JsonNode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** The OAuth actions' values, and the Login with Amazon tokens that two of them ask for. */
public final class AuthUtils
{
	/** The values that an OAuth action not given them takes from the connection's properties of the same names. */
	private static final String[] NAMES = { "OAuthClientId", "OAuthClientSecret", "OAuthRefreshToken", "CallbackURL", "AppId", "OAuthAuthorizationURL" };

	private AuthUtils()
	{
	}

	public static void fillOAuthParameters(MarketplaceRequest request, ParamMap params) throws ProcessingException
	{
		for (String name : NAMES) {
			if (StringUtils.isEmpty(params.get(name)) && !StringUtils.isEmpty(request.getProperty(name))) {
				params.set(name, request.getProperty(name));
			}
		}
	}

	/**
	 * Asks the connection's token endpoint for tokens with the grant (form fields) and the client's
	 * OAuthClientId and OAuthClientSecret; outputs OAuthAccessToken, OAuthRefreshToken and ExpiresIn.
	 */
	static void requestToken(MarketplaceRequest request, ParamMap params, String grant) throws ProcessingException
	{
		HttpRequest http = new HttpRequest(request);
		http.setUrl(MarketplaceUtils.getTokenEndpoint(request));
		http.setMethod("POST");
		http.setContentType("application/x-www-form-urlencoded");
		http.setBody(grant + "&client_id=" + encode(params.get("OAuthClientId")) + "&client_secret=" + encode(params.get("OAuthClientSecret")));
		JsonNode answer = JsonValidator.read(new HttpExecutor(http).executeChecked("json").body());
		ParamMap record = request.createParams();
		record.set("OAuthAccessToken", answer.path("access_token").asText());
		record.set("OAuthRefreshToken", answer.path("refresh_token").asText());
		record.set("ExpiresIn", answer.path("expires_in").asText());
		request.commit();
	}

	static String encode(String value)
	{
		return URLEncoder.encode(StringUtils.defaultIfEmpty(value, ""), StandardCharsets.UTF_8);
	}
}
