package CyriVel;

/**
 * A restricted data token from the SP-API's tokens API, which a request reading restricted data
 * (a restricted report's document) carries instead of its access token.
 */
public class TokenGenerator
{
	private final MarketplaceRequest request;

	/** A token asked for on the request's connection; a report document's token needs none of the values. */
	public TokenGenerator(MarketplaceRequest request, ParamMap params)
	{
		this.request = request;
	}

	/** A token for GET on the path and on the message payload (a path too); a placeholder {Name} in a path stands for any value. */
	public String generate(String path, String messagePayload) throws ProcessingException
	{
		String[] paths = { "/" + path.replaceFirst("^/", ""), "/" + messagePayload.replaceFirst("^/", "") };
		return MarketplaceUtils.call(request, "POST", MarketplaceUtils.RDT_PATH, MarketplaceUtils.restrictedResources("GET", paths, null))
			.path("restrictedDataToken").asText();
	}
}
