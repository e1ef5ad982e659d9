/*
 * Runs marketplace actions the way a caller does and checks what reached a local SpApiServer,
 * which is started before each test and closed after it. Both the API endpoint and the LWA token
 * endpoint point at that server through the shared connection properties. Each action's HTTP
 * traffic is therefore recorded there and read back with requests, by path prefix, and with data,
 * as stored objects. run sets the action, extra request properties and ordered parameter values on
 * a MarketplaceRequest, hands it to ReportRequestHandler and returns its records; one test instead
 * reads through MarketplaceRequestHandler with SQL.
 */
package CyriVel;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SpApiActionsTest
{
	SpApiServer server;
	/**
	 * JUnit makes a new instance for each test, so entries a test adds, such as AppId, do not
	 * reach the next test.
	 */
	ConnectionProperties connection = new ConnectionProperties();

	@BeforeEach
	void start() throws Exception
	{
		server = new SpApiServer();
		// LWAEndpoint names the token path on the same server, which is where the OAuth tests
		// post.
		connection.putAll(Map.of("Schema", "SellerCentral", "SellerId", "S1", "MarketPlace", "US", "SPAPIEndpoint", server.url(), "LWAEndpoint",
			server.url() + "/auth/o2/token", "OAuthAccessToken", "Atza|a1", "OAuthClientId", "c1", "OAuthClientSecret", "s1"));
	}

	@AfterEach
	void stop()
	{
		server.close();
	}

	/** The output records of the action run with the values (name, value, ...; a name may repeat) and properties, as a caller runs it. */
	private List<ParamMap> run(String action, Map<String, String> properties, String... values) throws Exception
	{
		// The request is built on the shared connection, so properties a test puts on the
		// connection apply to every later run in that test.
		MarketplaceRequest request = new MarketplaceRequest(connection);
		request.setProperty("Action", action);
		request.putAll(properties);
		for (int i = 0; i < values.length; i += 2) {
			// Values go in order and a name may repeat, so two marketplaceIds become a JSON array
			// of two ids.
			request.getParameterValues().add(values[i], values[i + 1]);
		}
		new ReportRequestHandler().handleRequest(request);
		return request.getRecords();
	}

	private static String json(String text)
	{
		// Only quote characters are swapped, so a literal apostrophe in the text would also turn
		// into a double quote.
		return text.replace('\'', '"');
	}

	@Test
	void requestReportSendsEachFilterTypeAndTellsARestrictedType() throws Exception
	{
		List<ParamMap> out = run("RequestReport", Map.of(), "reportType", "GET_VAT_TRANSACTION_DATA", "marketplaceIds", "M1", "marketplaceIds", "M2",
			"dataStartTime", "2024-01-02 03:04:05", "reportOptions", json("{'a':'b'}"));
		assertEquals(1, out.size());
		assertEquals("true", out.get(0).get("IsRestrictedReport"));
		String body = server.requests("/reports/").get(0).body();
		// Bodies are compared as parsed JSON, so key order and spacing do not matter; the
		// space-separated time goes out in T form with a trailing Z.
		assertEquals(JsonValidator.read(json("{'reportType':'GET_VAT_TRANSACTION_DATA','marketplaceIds':['M1','M2'],"
			+ "'dataStartTime':'2024-01-02T03:04:05Z','reportOptions':{'a':'b'}}")), JsonValidator.read(body));
		assertEquals(server.data("reports").get(0).get("reportId").asText(), out.get(0).get("reportId"));
		assertEquals("false", run("RequestReport", Map.of(), "reportType", "GET_X", "marketplaceIds", "M1").get(0).get("IsRestrictedReport"));
		// constraint types for this action leave out the filters of other types
		run("RequestReport", Map.of("constrainttypes", "RequestReport:List,GetReport:JSON"), "reportType", "GET_X", "marketplaceIds", "M1",
			"dataStartTime", "2024-01-02", "reportOptions", "{}");
		assertEquals(JsonValidator.read(json("{'reportType':'GET_X','marketplaceIds':['M1']}")), JsonValidator.read(server.requests("/reports/").get(2).body()));

		ProcessingException e = assertThrows(ProcessingException.class,
			() -> run("RequestReport", Map.of(), "reportType", "GET_X", "marketplaceIds", "M1", "reportOptions", "{'a':"));
		assertTrue(e.getMessage().startsWith("Error parsing JSON parameter 'reportOptions': "), e.getMessage());
		// The malformed reportOptions fails before a report is created, so the server still holds
		// only the three from above.
		assertEquals(3, server.data("reports").size());
	}

	@Test
	void getReportReadsAPlainDocumentAndARestrictedOneWithAToken() throws Exception
	{
		server.load("documents", json("[{'documentId':'D1','content':'x'},{'documentId':'D2','content':'y','restricted':true}]"));
		Map<String, String> path = Map.of("fullTableUrl", "reports/2021-06-30/documents/{ReportDocumentId}");
		assertEquals(server.url() + "/doc/D1", run("GetReport", path, "ReportDocumentId", "D1").get(0).get("url"));
		// A plain document needs no restricted token, so nothing is posted to /tokens/.
		assertTrue(server.requests("/tokens/").isEmpty());
		assertEquals(403, assertThrows(ProcessingException.class, () -> run("GetReport", path, "ReportDocumentId", "D2")).getCode());

		// With IsRestrictedReport, the action asks for a token covering both the path template and
		// the resolved path, then sends it as x-amz-access-token; index 2 is this third document
		// read, after D1 and the refused D2.
		assertEquals(server.url() + "/doc/D2", run("GetReport", path, "ReportDocumentId", "D2", "IsRestrictedReport", "true").get(0).get("url"));
		assertEquals(JsonValidator.read(json("{'restrictedResources':[{'method':'GET','path':'/reports/2021-06-30/documents/{ReportDocumentId}'},"
			+ "{'method':'GET','path':'/reports/2021-06-30/documents/D2'}]}")), JsonValidator.read(server.requests("/tokens/").get(0).body()));
		assertTrue(server.requests("/reports/").get(2).headers().get("x-amz-access-token").startsWith("Atz.sprdt|"));
	}

	@Test
	void submitFeedThenItsProcessingReport() throws Exception
	{
		String content = json("{'header':{'sellerId':'S1'},'messages':[{'messageId':1,'sku':'A','operationType':'UPDATE'},{'messageId':2}]}");
		ParamMap feed = run("SubmitFeed", Map.of(), "FeedType", "JSON_LISTINGS_FEED", "FeedContent", content, "ContentType", "application/json").get(0);
		// MarketPlace US is sent as the single marketplace id shown.
		assertEquals(content, server.data("documents").get(0).get("content").asText());
		assertEquals(json("['ATVPDKIKX0DER']"), server.data("feeds").get(0).get("marketplaceIds").toString());
		// the feed is polled through the Feeds table until it is done
		MarketplaceRequestHandler handler = new MarketplaceRequestHandler();
		handler.initialize(connection);
		String documentId = null;
		// Each pass runs a fresh query and only the last read is kept, giving the feed three reads
		// to reach its result document.
		for (int i = 0; i < 3; i++) {
			QueryStatement rows = handler.processRequest(new RequestContext(SqlStatement.of("SELECT ResultFeedDocumentId FROM Feeds WHERE FeedId = '"
				+ feed.get("FeedId") + "'"))).getRows();
			rows.next();
			documentId = (String) rows.getObject(0);
		}
		ParamMap report = run("GetFeedProcessingReport", Map.of(), "FeedDocumentId", documentId).get(0);
		assertEquals(List.of("2", "1", "1"), List.of(report.get("messagesProcessed"), report.get("messagesAccepted"), report.get("errors")));
		assertTrue(report.get("Content").contains("InvalidMessage"));
	}

	@Test
	void cancelFeedAndReportsWhileInQueue() throws Exception
	{
		String feedId = run("SubmitFeed", Map.of(), "FeedType", "POST_X", "FeedContent", "h\nl").get(0).get("FeedId");
		assertEquals("true", run("CancelFeed", Map.of(), "FeedId", feedId).get(0).get("Success"));
		assertEquals("CANCELLED", server.data("feeds").get(0).get("processingStatus").asText());
		// A feed that is already cancelled cannot be cancelled again, and the server answers 400.
		ProcessingException e = assertThrows(ProcessingException.class, () -> run("CancelFeed", Map.of(), "FeedId", feedId));
		assertEquals(400, e.getCode());

		String r1 = run("RequestReport", Map.of(), "reportType", "GET_X", "marketplaceIds", "M1").get(0).get("reportId");
		String r2 = run("RequestReport", Map.of(), "reportType", "GET_Y", "marketplaceIds", "M1").get(0).get("reportId");
		// Each ReportId value gives its own output record.
		assertEquals(2, run("CancelReportRequests", Map.of(), "ReportId", r1, "ReportId", r2).size());
		assertEquals(List.of("CANCELLED", "CANCELLED"), server.data("reports").stream().map(r -> r.get("processingStatus").asText()).toList());
	}

	@Test
	void createSchemaWritesTheColumnFileOfATableAndOfAReport(@TempDir Path dir) throws Exception
	{
		Path file = dir.resolve("feeds.txt");
		run("CreateSchema", Map.of(), "TableName", "Feeds", "FileName", file.toString());
		List<String> lines = Files.readAllLines(file);
		assertEquals(5, lines.size());
		assertEquals("FeedId string other:filterable=true other:filtername=feedid other:filtertype=SingleValue other:pathparam=true other:xPath=feedId", lines.get(0));
		// The first 20 characters are CreatedTime, a space and datetime, so only the name and type
		// of the fourth line are checked.
		assertEquals("CreatedTime datetime", lines.get(3).substring(0, 20));

		// The Java escapes give JSON \t and \n, so the document is tab-separated with a header
		// row; the types follow the data row's values 10, 2.5, a date and text, and posted date
		// becomes posted_date.
		server.load("documents", json("{'documentId':'R1','content':'sku\\tquantity\\tprice\\tposted date\\tnote\\nA1\\t10\\t2.5\\t2024-01-02\\tx\\n'}"));
		String data = run("CreateReportSchema", Map.of(), "ReportDocumentId", "R1").get(0).get("FileData");
		assertEquals("sku string\nquantity int\nprice double\nposted_date datetime\nnote string\n", data);
	}

	@Test
	void oauthActionsBuildTheConsentUrlAndGetTokens() throws Exception
	{
		connection.put("AppId", "amzn1.sp.solution.1");
		String url = run("GetOAuthAuthorizationURL", Map.of(), "State", "s 1", "CallbackURL", "https://app/cb").get(0).get("URL");
		// The space in State is form-encoded as +, and the callback URL is percent-encoded.
		assertEquals("https://sellercentral.amazon.com/apps/authorize/consent?application_id=amzn1.sp.solution.1&state=s+1&redirect_uri=https%3A%2F%2Fapp%2Fcb", url);

		ParamMap tokens = run("GetOAuthAccessToken", Map.of(), "OAuthVerifier", "code1").get(0);
		assertTrue(tokens.get("OAuthAccessToken").startsWith("Atza|"));
		assertEquals("3600", tokens.get("ExpiresIn"));
		// The verifier is posted as an authorization_code grant.
		assertTrue(server.requests("/auth/").get(0).body().startsWith("grant_type=authorization_code&code=code1&"));

		connection.put("OAuthRefreshToken", tokens.get("OAuthRefreshToken"));
		// Refreshing returns the same refresh token, and the access token it returns is one the
		// server issued.
		assertEquals(tokens.get("OAuthRefreshToken"), run("RefreshOAuthAccessToken", Map.of()).get(0).get("OAuthRefreshToken"));
		assertTrue(server.issued.contains(run("RefreshOAuthAccessToken", Map.of()).get(0).get("OAuthAccessToken")));

		connection.remove("OAuthRefreshToken");
		// Once the refresh token is removed, the action fails with code 400.
		assertEquals(400, assertThrows(ProcessingException.class, () -> run("RefreshOAuthAccessToken", Map.of())).getCode());
	}
}
