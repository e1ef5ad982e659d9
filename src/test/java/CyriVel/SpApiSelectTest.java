/*
 * Runs SELECT statements end to end through MarketplaceRequestHandler against an SpApiServer, then
 * checks both the rows returned and the requests the server recorded. The server is started fresh
 * before each test and closed after it. The select helper points the API and token endpoints at
 * that server, runs the statement and renders each row as list text. It stores the result in the
 * static field last so tests can read its metadata. The queries and error helpers read back the
 * recorded query parameters or capture the ProcessingException a statement raises.
 */
package CyriVel;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class SpApiSelectTest
{
	/**
	 * Static so the static helpers can reach it; replaced before every test.
	 */
	static SpApiServer server;
	/**
	 * Result of the most recent select, read by tests for column metadata.
	 */
	static QueryResult last;

	@BeforeEach
	void start() throws Exception
	{
		server = new SpApiServer();
	}

	@AfterEach
	void stop()
	{
		server.close();
	}

	/** The rows of the SELECT, run as a caller runs it on a connection to the replacement, values as text. */
	private static List<String> select(String schema, String sql) throws Exception
	{
		// Both the API endpoint and the token endpoint point at the local server, so every call,
		// token requests included, is recorded there.
		ConnectionProperties connection = new ConnectionProperties();
		connection.putAll(Map.of("Schema", schema, "SellerId", "S1", "MarketPlace", "US", "SPAPIEndpoint", server.url(),
			"LWAEndpoint", server.url() + "/auth/o2/token", "OAuthRefreshToken", "Atzr|r1", "OAuthClientId", "c1", "OAuthClientSecret", "s1"));
		MarketplaceRequestHandler handler = new MarketplaceRequestHandler();
		handler.initialize(connection);
		last = handler.processRequest(new RequestContext(SqlStatement.of(sql)));
		QueryStatement rows = last.getRows();
		List<String> texts = new ArrayList<String>();
		// Columns are read by zero-based index up to the column count; List.toString renders
		// missing values as null, which the expected strings rely on.
		while (rows.next()) {
			List<Object> row = new ArrayList<Object>();
			for (int i = 0; i < rows.getColumns().length; i++) {
				row.add(rows.getObject(i));
			}
			texts.add(row.toString());
		}
		return texts;
	}

	private static List<Map<String, String>> queries(String path)
	{
		// Keeps only each recorded request's query parameters, in request order.
		return server.requests(path).stream().map(SpApiServer.Received::query).toList();
	}

	private static ProcessingException error(String schema, String sql)
	{
		// Wraps select so a test gets the exception and can check its message.
		return assertThrows(ProcessingException.class, () -> select(schema, sql));
	}

	@Test
	void ordersByDateAndStatusListWithARowFilter() throws Exception
	{
		// Only A1 survives: A2's total of 3 fails OrderTotalAmount > 5, A3 is Canceled and A4 was
		// purchased in 2023.
		server.load("orders", ("[{'AmazonOrderId':'A1','MarketplaceId':'ATVPDKIKX0DER','OrderStatus':'Shipped','PurchaseDate':'2024-02-01T10:00:00Z','OrderTotal':{'Amount':'10.5'}},"
			+ "{'AmazonOrderId':'A2','MarketplaceId':'ATVPDKIKX0DER','OrderStatus':'Pending','PurchaseDate':'2024-02-02T10:00:00Z','OrderTotal':{'Amount':'3'}},"
			+ "{'AmazonOrderId':'A3','MarketplaceId':'ATVPDKIKX0DER','OrderStatus':'Canceled','PurchaseDate':'2024-02-03T10:00:00Z'},"
			+ "{'AmazonOrderId':'A4','MarketplaceId':'ATVPDKIKX0DER','OrderStatus':'Shipped','PurchaseDate':'2023-02-03T10:00:00Z'}]").replace('\'', '"'));
		assertEquals(List.of("[A1, 10.5, 2024-02-01T10:00:00Z]"), select("SellerCentral", "SELECT AmazonOrderId, OrderTotalAmount, PurchaseDate FROM Orders"
			+ " WHERE PurchaseDate >= '2024-01-10' AND OrderStatus IN ('Shipped', 'Pending') AND OrderTotalAmount > 5"));
		// The recorded query holds only the date, status list and marketplace; the amount filter
		// is not sent, so it is applied to the returned rows.
		assertEquals(List.of(Map.of("CreatedAfter", "2024-01-10T00:00:00Z", "OrderStatuses", "Shipped,Pending", "MarketplaceIds", "ATVPDKIKX0DER")),
			queries("/orders/"));
		// Metadata columns are one-based: column 2 is OrderTotalAmount and column 3, PurchaseDate,
		// is typed TIMESTAMP.
		assertEquals("OrderTotalAmount", last.getMetaData().getColumnName(2));
		assertEquals(java.sql.Types.TIMESTAMP, last.getMetaData().getColumnType(3));
		// one order: its payload is the row (repeat path /payload)
		assertEquals(List.of("[A3, Canceled]"), select("SellerCentral", "SELECT AmazonOrderId, OrderStatus FROM Orders WHERE AmazonOrderId = 'A3'"));
		// Index 1 is the second orders call; the id filter fills the by-id path instead of sending
		// query parameters.
		assertEquals("/orders/v0/orders/A3", server.requests("/orders/").get(1).path());
	}

	@Test
	void restrictedOrderDataComesWithARestrictedDataTokenOnlyWhereTheTableAsks() throws Exception
	{
		server.load("orders", "{\"AmazonOrderId\":\"A1\",\"MarketplaceId\":\"ATVPDKIKX0DER\",\"PurchaseDate\":\"2024-02-01T10:00:00Z\","
			+ "\"ShippingAddress\":{\"AddressLine1\":\"1 Main St\",\"City\":\"Seattle\"}}");
		// Selecting ShippingAddressLine1 makes a token request come before the orders call; auth
		// calls are filtered out so only API calls are compared.
		assertEquals(List.of("[A1, 1 Main St]"), select("SellerCentral", "SELECT AmazonOrderId, ShippingAddressLine1 FROM Orders WHERE PurchaseDate >= '2024-01-10'"));
		List<SpApiServer.Received> calls = server.requests().stream().filter(r -> !r.path().startsWith("/auth/")).toList();
		assertEquals(List.of("/tokens/2021-03-01/restrictedDataToken", "/orders/v0/orders"), calls.stream().map(SpApiServer.Received::path).toList());
		// The token request body names the GET path and the shippingAddress data element.
		assertEquals("{\"restrictedResources\":[{\"method\":\"GET\",\"path\":\"/orders/v0/orders\",\"dataElements\":[\"shippingAddress\"]}]}", calls.get(0).body());
		// The orders call carries the restricted data token, not the plain access token.
		assertTrue(calls.get(1).headers().get("x-amz-access-token").startsWith("Atz.sprdt|"));
		// Transactions have no other:rdt: no token request, the access token
		server.requests().clear();
		select("SellerCentral", "SELECT TransactionId FROM Transactions WHERE PostedDate >= '2024-01-10'");
		assertTrue(server.requests("/tokens/").isEmpty());
		assertTrue(server.requests("/finances/").get(0).headers().get("x-amz-access-token").startsWith("Atza|"));
	}

	@Test
	void ordersWithMoreMarketplacesThanOneRequestCarries() throws Exception
	{
		server.load("orders", "[{\"AmazonOrderId\":\"B1\",\"MarketplaceId\":\"M01\",\"PurchaseDate\":\"2024-02-01T00:00:00Z\"},"
			+ "{\"AmazonOrderId\":\"B2\",\"MarketplaceId\":\"M50\",\"PurchaseDate\":\"2024-02-01T00:00:00Z\"}]");
		// 51 marketplace ids in all: the connection's own plus M01 to M50.
		StringBuilder ids = new StringBuilder("'ATVPDKIKX0DER'");
		for (int i = 1; i <= 50; i++) {
			ids.append(String.format(", 'M%02d'", i));
		}
		assertEquals(List.of("[B1]", "[B2]"), select("SellerCentral", "SELECT AmazonOrderId FROM Orders WHERE MarketplaceId IN (" + ids
			+ ") AND PurchaseDate > '2024-01-01'"));
		// 50 values a request: the connection's marketplace joins the last set
		assertEquals(List.of(50, 2), queries("/orders/").stream().map(q -> q.get("MarketplaceIds").split(",").length).toList());
	}

	@Test
	void listingsItemBySkuAndItsAttributes() throws Exception
	{
		server.load("listings", "{\"sku\":\"a1\",\"sellerId\":\"S1\",\"attributes\":{\"color\":[{\"value\":\"red\",\"marketplace_id\":\"ATVPDKIKX0DER\"}],"
			+ "\"item_name\":[{\"value\":\"Bag\"}]}}");
		// The Attributes column returns the listing's attributes object as JSON text.
		assertEquals(List.of("[a1, {\"color\":[{\"value\":\"red\",\"marketplace_id\":\"ATVPDKIKX0DER\"}],\"item_name\":[{\"value\":\"Bag\"}]}]"),
			select("SellerCentral", "SELECT SKU, Attributes FROM ListingsItems WHERE SKU = 'a1'"));
		// ListingsItemsAttributes yields one row per leaf value: color has a value and a
		// marketplace_id, so it gives two rows and item_name one, each with a slash path holding
		// the array index.
		assertEquals(List.of("[a1, color, color, color/0/value, red, null, null]", "[a1, color, color.marketplace_id, color/0/marketplace_id, ATVPDKIKX0DER, null, null]",
			"[a1, item_name, item_name, item_name/0/value, Bag, null, null]"), select("SellerCentral", "SELECT * FROM ListingsItemsAttributes WHERE SKU = 'a1'"));
		// The AttributeName filter keeps one of the two color rows.
		assertEquals(List.of("[color, red]"),
			select("SellerCentral", "SELECT AttributeName, AttributeValue FROM ListingsItemsAttributes WHERE SKU = 'a1' AND AttributeName = 'color'"));
		// All three selects call the same item path.
		assertEquals(List.of("/listings/2021-08-01/items/S1/a1", "/listings/2021-08-01/items/S1/a1", "/listings/2021-08-01/items/S1/a1"),
			server.requests("/listings/").stream().map(SpApiServer.Received::path).toList());
		// ListingsItems asks for procurement, fulfillmentAvailability and attributes;
		// ListingsItemsAttributes asks for attributes only.
		assertEquals(List.of("procurement,fulfillmentAvailability,attributes", "attributes", "attributes"),
			queries("/listings/").stream().map(q -> q.get("includedData")).toList());
	}

	@Test
	void listingsItemsReadOnlyWhatItsIncludedDataBrings() throws Exception
	{
		server.load("listings", "{\"sku\":\"a1\",\"sellerId\":\"S1\",\"summaries\":[{\"itemName\":\"Bag\",\"status\":[\"BUYABLE\"],\"productType\":\"LUGGAGE\"}],"
			+ "\"attributes\":{\"item_name\":[{\"value\":\"Bag\"}]}}");
		// The payload's summaries are not read, so ProductType and Requirements come back null.
		assertEquals(List.of("[a1, null, null, {\"item_name\":[{\"value\":\"Bag\"}]}, S1]"), select("SellerCentral", "SELECT * FROM ListingsItems WHERE SKU = 'a1' AND SellerId = 'S1'"));
		List<String> names = new ArrayList<String>();
		for (int i = 1; i <= last.getMetaData().getColumnCount(); i++) {
			names.add(last.getMetaData().getColumnName(i));
		}
		// ProductType and Requirements are the write's columns; the summaries are not asked for
		assertEquals(List.of("SKU", "ProductType", "Requirements", "Attributes", "SellerId"), names);
	}

	@Test
	void transactionsDateRangeEndsNowOrFollowsTheDateAndAKeyNeedsNone() throws Exception
	{
		// T1 was posted ten days ago, inside the default window; T2, from January 2024, is outside
		// it.
		String recent = Instant.now().minus(Duration.ofDays(10)).toString();
		server.load("transactions", "[{\"transactionId\":\"T1\",\"postedDate\":\"" + recent + "\"},{\"transactionId\":\"T2\",\"postedDate\":\"2024-01-15T00:00:00Z\","
			+ "\"relatedIdentifiers\":[{\"relatedIdentifierName\":\"ORDER_ID\",\"relatedIdentifierValue\":\"902-1\"}]}]");
		assertEquals(List.of("[T1]"), select("SellerCentral", "SELECT TransactionId FROM Transactions"));
		Map<String, String> query = queries("/finances/").get(0);
		Instant after = Instant.parse(query.get("postedAfter"));
		Instant before = Instant.parse(query.get("postedBefore"));
		// Without a date filter the window is 179 days ending at the current time; the 60-second
		// check allows for the run's own delay.
		assertEquals(Duration.ofDays(179), Duration.between(after, before));
		assertTrue(Duration.between(before, Instant.now()).toSeconds() < 60);

		// With a start date the end is 179 days later: 2024-01-10 plus 179 days, counting the leap
		// day in February, is 2024-07-07.
		assertEquals(List.of("[T2]"), select("SellerCentral", "SELECT TransactionId FROM Transactions WHERE PostedDate >= '2024-01-10'"));
		assertEquals(Map.of("postedAfter", "2024-01-10T00:00:00Z", "postedBefore", "2024-07-07T00:00:00Z"), queries("/finances/").get(1));

		// A TransactionOrderId filter sends only the related identifier pair, with no date range.
		assertEquals(List.of("[T2, 902-1]"), select("SellerCentral", "SELECT TransactionId, TransactionOrderId FROM Transactions WHERE TransactionOrderId = '902-1'"));
		assertEquals(Map.of("relatedIdentifierName", "ORDER_ID", "relatedIdentifierValue", "902-1"), queries("/finances/").get(2));
	}

	@Test
	void reportListFollowsNextTokensUntilTheLimitCanStop() throws Exception
	{
		for (int i = 1; i <= 5; i++) {
			server.load("reports", "{\"reportId\":\"R" + i + "\",\"reportType\":\"GET_X\",\"createdTime\":\"" + Instant.now().minusSeconds(i * 60) + "\"}");
		}
		// The server returns at most two reports a page, so five reports take three requests (2,
		// 2, 1), and the second and third carry a nextToken.
		server.pageCap = 2;
		assertEquals(List.of("[R1]", "[R2]", "[R3]", "[R4]", "[R5]"), select("SellerCentral", "SELECT ReportId FROM ReportList WHERE ReportType = 'GET_X'"));
		List<Map<String, String>> queries = queries("/reports/");
		assertEquals(List.of("100", "GET_X"), List.of(queries.get(0).get("pageSize"), queries.get(0).get("reportTypes")));
		assertEquals(3, queries.size());
		assertTrue(queries.get(1).containsKey("nextToken") && queries.get(2).containsKey("nextToken"));

		server.requests().clear();
		// LIMIT 3 sends pageSize 3, yet pages still hold two, so the second page supplies the
		// third row and no third request is made.
		assertEquals(List.of("[R1]", "[R2]", "[R3]"), select("SellerCentral", "SELECT ReportId FROM ReportList WHERE ReportType = 'GET_X' LIMIT 3"));
		assertEquals(List.of("3"), queries("/reports/").stream().limit(1).map(q -> q.get("pageSize")).toList());
		assertEquals(2, queries("/reports/").size());
	}

	@Test
	@Timeout(60)
	void everyContinuedPageCarriesTheTokenOfItsTable() throws Exception
	{
		// Each of the three sources gets 101 records; the SKU list holds s0 to s11, twelve values.
		StringBuilder skus = new StringBuilder("'s0'");
		for (int i = 0; i < 101; i++) {
			server.load("transactions", "{\"transactionId\":\"T" + i + "\",\"postedDate\":\"2024-01-15T00:00:00Z\"}");
			server.load("purchaseOrders", "{\"purchaseOrderNumber\":\"P" + i + "\"}");
			server.load("listings", "{\"sku\":\"s" + i + "\",\"sellerId\":\"S1\"}");
			skus.append(i > 0 && i < 12 ? ", 's" + i + "'" : "");
		}
		// All 101 rows come back, so reading continued past the first page.
		assertEquals(101, select("SellerCentral", "SELECT TransactionId FROM Transactions WHERE PostedDate >= '2024-01-10'").size());
		assertEquals(101, select("VendorCentral", "SELECT PurchaseOrderNumber FROM VendorOrders").size());
		assertEquals(12, select("SellerCentral", "SELECT SKU FROM ListingsItems WHERE SKU IN (" + skus + ")").size());
		// Each select takes two requests, and only the second of each carries a continuation token
		// (nextToken or pageToken, by table), so no table's first request carries a token.
		assertEquals(List.of(false, true, false, true, false, true), server.requests().stream().filter(r -> !r.path().startsWith("/auth/"))
			.map(r -> r.query().containsKey("nextToken") || r.query().containsKey("pageToken")).toList());
	}

	@Test
	void vendorOrdersSortedByTheApiOrHere() throws Exception
	{
		// Purchase dates are loaded out of order: P1 on 03-01, P2 on 03-03, P3 on 03-02.
		for (String[] order : new String[][] { { "P1", "2024-03-01" }, { "P2", "2024-03-03" }, { "P3", "2024-03-02" } }) {
			server.load("purchaseOrders", "{\"purchaseOrderNumber\":\"" + order[0] + "\",\"orderDetails\":{\"purchaseOrderDate\":\"" + order[1] + "T00:00:00Z\"}}");
		}
		// Sorting by date is sent to the API as sortOrder=DESC, giving P2, P3, P1.
		assertEquals(List.of("[P2]", "[P3]", "[P1]"), select("VendorCentral", "SELECT PurchaseOrderNumber FROM VendorOrders ORDER BY PurchaseOrderDate DESC"));
		// PurchaseOrderNumber is not sortable: no sort order is sent, the rows are sorted here
		assertEquals(List.of("[P3]", "[P2]", "[P1]"), select("VendorCentral", "SELECT PurchaseOrderNumber FROM VendorOrders ORDER BY PurchaseOrderNumber DESC"));
		// The second select's query is empty.
		assertEquals(List.of(Map.of("sortOrder", "DESC"), Map.of()), queries("/vendor/"));
	}

	@Test
	void inboundOperationStatusAndTheApiError() throws Exception
	{
		server.load("operations", "{\"operationId\":\"op1\",\"operation\":\"createInboundPlan\",\"operationStatus\":\"SUCCESS\"}");
		assertEquals(List.of("[op1, createInboundPlan, SUCCESS]"), select("SellerCentral", "SELECT * FROM InboundOperationStatus WHERE OperationId = 'op1'"));
		// The server's error code and message are joined into the exception message.
		assertEquals("NotFound: No operationId op9 was found.", error("SellerCentral", "SELECT * FROM InboundOperationStatus WHERE OperationId = 'op9'").getMessage());
	}

	@Test
	void errorsOfTheDateRangeTheOperatorTheRequiredFilter() throws Exception
	{
		// An OR beside the date range fails before any request, as the empty finances log shows.
		assertEquals("Cannot process the datetime range in the criteria. Make sure the range is specified and is connected with other conditions through the AND operator.",
			error("SellerCentral", "SELECT * FROM Transactions WHERE PostedDate > '2024-01-01' OR TransactionType = 'x'").getMessage());
		assertTrue(server.requests("/finances/").isEmpty());
		// recorded while the request is built, rethrown once the rows are read
		assertEquals("'TransactionOrderId' does not support the specified operator. It supports the following operators: =.",
			error("SellerCentral", "SELECT * FROM Transactions WHERE TransactionOrderId > '1'").getMessage());
		// The operator error comes later: the request has been sent once.
		assertEquals(1, server.requests("/finances/").size());
		assertEquals("Missing required parameter: ReportType.", error("SellerCentral", "SELECT * FROM ReportList").getMessage());
	}

	@Test
	void keyColumnsByPrefixedTableThenTable()
	{
		// Orders has key columns only under the SellerCentral prefix, so VendorCentral and a null
		// schema give null; ListingsItems is keyed by table name alone and so resolves under
		// VendorCentral too.
		assertArrayEquals(new String[] { "marketplaceid" }, MarketplaceRequestHandler.lookupByKey(MarketplaceRequestHandler.KEY_COLUMNS, "SellerCentral", "Orders"));
		assertArrayEquals(new String[] { "sku" }, MarketplaceRequestHandler.lookupByKey(MarketplaceRequestHandler.KEY_COLUMNS, "VendorCentral", "ListingsItems"));
		assertNull(MarketplaceRequestHandler.lookupByKey(MarketplaceRequestHandler.KEY_COLUMNS, "VendorCentral", "Orders"));
		assertNull(MarketplaceRequestHandler.lookupByKey(MarketplaceRequestHandler.KEY_COLUMNS, null, "Orders"));
	}
}
