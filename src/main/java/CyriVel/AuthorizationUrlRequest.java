package CyriVel;

/**
 * GetOAuthAuthorizationURL: the Seller Central page (OAuthAuthorizationURL) where a seller
 * authorizes the application AppId, with the State it hands back and the CallbackURL it returns
 * to; outputs URL.
 */
public class AuthorizationUrlRequest implements ReportOperation
{
	private static final String CONSENT_URL = "https://sellercentral.amazon.com/apps/authorize/consent";

	@Override
	public void execute(MarketplaceRequest request, ParamMap params) throws ProcessingException
	{
		String url = StringUtils.defaultIfEmpty(params.get("OAuthAuthorizationURL"), CONSENT_URL) + "?application_id=" + StringUtils.urlEncode(params.get("AppId"))
			+ "&state=" + StringUtils.urlEncode(params.get("State"));
		if (!StringUtils.isEmpty(params.get("CallbackURL"))) {
			url += "&redirect_uri=" + StringUtils.urlEncode(params.get("CallbackURL"));
		}
		request.createParams().set("URL", url);
		request.commit();
	}
}
