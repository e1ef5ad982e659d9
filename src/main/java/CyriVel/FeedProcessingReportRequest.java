package CyriVel;

/**
 * GetFeedProcessingReport: the processing report of a feed, read from the feed document that the
 * value of idName names (a feed's resultFeedDocumentId); outputs that id, the report as Content
 * and, for a JSON report, the members of its summary (errors, messagesProcessed, ...).
 */
public class FeedProcessingReportRequest implements ReportOperation
{
	private final String idName;

	public FeedProcessingReportRequest(String idName)
	{
		this.idName = idName;
	}

	@Override
	public void execute(MarketplaceRequest request, ParamMap params) throws ProcessingException
	{
		String content = MarketplaceUtils.readDocument(request, "/feeds/2021-06-30/documents/" + params.get(idName));
		ParamMap record = request.createParams();
		record.set(idName, params.get(idName));
		record.set("Content", content);
		if (content.trim().startsWith("{")) {
			JsonValidator.read(content).path("summary").fields().forEachRemaining(member -> record.set(member.getKey(), member.getValue().asText()));
		}
		request.commit();
	}
}
