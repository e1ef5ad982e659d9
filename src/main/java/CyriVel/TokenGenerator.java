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

	/** A token for GET on the path and on the document path; a placeholder {Name} in a path stands for any value. */
	public String generate(String path, String documentPath) throws ProcessingException
	{
		String[] paths = { "/" + path.replaceFirst("^/", ""), "/" + documentPath.replaceFirst("^/", "") };
		return MarketplaceUtils.call(request, "POST", MarketplaceUtils.RDT_PATH, MarketplaceUtils.restrictedResources("GET", paths, null))
			.path("restrictedDataToken").asText();
	}
}
