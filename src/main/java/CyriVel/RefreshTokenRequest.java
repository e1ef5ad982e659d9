package CyriVel;

/** RefreshOAuthAccessToken: a new access token for the OAuthRefreshToken. */
public class RefreshTokenRequest implements ReportOperation
{
	@Override
	public void execute(MarketplaceRequest request, ParamMap params) throws ProcessingException
	{
		AuthUtils.requestToken(request, params, "grant_type=refresh_token&refresh_token=" + StringUtils.urlEncode(params.get("OAuthRefreshToken")));
	}
}
