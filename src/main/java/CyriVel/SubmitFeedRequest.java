/*
 * Submits a feed to the SP-API in three steps: it creates a feed document to get an upload URL and
 * a document ID, PUTs the feed content to that URL, and then creates the feed that names the
 * document. The feed is created only after the upload call returns. The two IDs are then set on a
 * new record, which is committed.
 */
package CyriVel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * SubmitFeed: uploads FeedContent (of ContentType) as a feed document and submits it as a feed of
 * FeedType for the MarketplaceIds (the connection's marketplace without them); outputs FeedId and
 * FeedDocumentId.
 */
public class SubmitFeedRequest implements ReportOperation
{
	@Override
	public void execute(MarketplaceRequest request, ParamMap params) throws ProcessingException
	{
		// The same content type is declared for the document and sent with the upload, so the
		// uploaded body matches what the document declared.
		String contentType = StringUtils.defaultIfEmpty(params.get("ContentType"), "text/tab-separated-values; charset=UTF-8");
		JsonNode document = MarketplaceUtils.call(request, "POST", "/feeds/2021-06-30/documents",
			JsonNodeFactory.instance.objectNode().put("contentType", contentType).toString());
		HttpRequest upload = new HttpRequest(request);
		upload.setUrl(document.path("url").asText());
		upload.setMethod("PUT");
		upload.setContentType(contentType);
		upload.setBody(StringUtils.defaultIfEmpty(params.get("FeedContent"), ""));
		new HttpExecutor(upload).executeChecked("text");
		String documentId = document.path("feedDocumentId").asText();
		ObjectNode feed = JsonNodeFactory.instance.objectNode().put("feedType", params.get("FeedType")).put("inputFeedDocumentId", documentId);
		ArrayNode marketplaceIds = feed.putArray("marketplaceIds");
		for (int i = 0; i < params.count("MarketplaceIds"); i++) {
			marketplaceIds.add(MarketplaceUtils.getMarketplaceId(params.getAt("MarketplaceIds", i)));
		}
		// The connection's MarketPlace property supplies the one marketplace only when no
		// MarketplaceIds were given; either way, each name goes through getMarketplaceId.
		if (marketplaceIds.isEmpty()) {
			marketplaceIds.add(MarketplaceUtils.getMarketplaceId(request.getProperty("MarketPlace")));
		}
		ParamMap record = request.createParams();
		record.set("FeedId", MarketplaceUtils.call(request, "POST", "/feeds/2021-06-30/feeds", feed.toString()).path("feedId").asText());
		record.set("FeedDocumentId", documentId);
		request.commit();
	}
}
