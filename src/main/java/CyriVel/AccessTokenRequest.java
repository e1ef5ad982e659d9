package CyriVel;

/** GetOAuthAccessToken: the tokens for the authorization code OAuthVerifier that the seller's authorization gave the CallbackURL. */
public class AccessTokenRequest implements ReportOperation
{
	@Override
	public void execute(MarketplaceRequest request, ParamMap params) throws ProcessingException
	{
		AuthUtils.requestToken(request, params, "grant_type=authorization_code&code=" + StringUtils.urlEncode(params.get("OAuthVerifier"))
			+ "&redirect_uri=" + StringUtils.urlEncode(params.get("CallbackURL")));
	}
}
