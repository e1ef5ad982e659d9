package CyriVel;

import com.fasterxml.jackson.databind.JsonNode;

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
		JsonNode answer = MarketplaceUtils.requestLwaToken(request, grant, params.get("OAuthClientId"), params.get("OAuthClientSecret"));
		ParamMap record = request.createParams();
		record.set("OAuthAccessToken", answer.path("access_token").asText());
		record.set("OAuthRefreshToken", answer.path("refresh_token").asText());
		record.set("ExpiresIn", answer.path("expires_in").asText());
		request.commit();
	}
}
