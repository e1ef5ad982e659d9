package CyriVel;

/**
 * The catalog search takes keywords or identifiers; a lookup by ASIN takes neither.
 */
class KeywordsParam implements ParamSetter
{
	static final KeywordsParam INSTANCE = new KeywordsParam();

	@Override
	public void apply(ReportRequest request) throws ProcessingException
	{
		if (request.getFilter("keywords") == null && request.getFilter("identifiers") == null && request.getFilter("asin") == null)
		{
			throw ErrorFactory.missingParameter("Keywords");
		}
	}
}
