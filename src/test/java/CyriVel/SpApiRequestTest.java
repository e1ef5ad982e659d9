/*
 * Checks how ReportRequest turns a parsed SQL statement into an API path, a query string, a POST
 * body and deferred errors, with no network involved. The request helper repeats the setup the
 * SP-API path performs. It picks the schema and table registry from the table name, then sets the
 * prefix, marketplace, seller and an optional continuation token, and calls build last. Tests
 * compare getPath, getFieldMappings, buildPostData, getPendingError and getPostponedFilters with
 * exact strings, so any change to parameter order or percent-encoding shows up here.
 */
package CyriVel;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Map;
import org.junit.jupiter.api.Test;

class SpApiRequestTest
{
	/** The request of a statement, built as the SP-API path does (the Vendor tables are VendorCentral's). */
	private static ReportRequest request(String sql, String nextToken) throws Exception
	{
		SqlQuery query = SqlStatement.of(sql).getQuery();
		// Table names beginning with "Vendor" select the VendorCentral schema and VendorApiTables;
		// every other name uses SellerCentral and SpApiTableRegistry.
		boolean vendor = query.getTableName().startsWith("Vendor");
		String schema = vendor ? "VendorCentral" : "SellerCentral";
		ReportRequest request = new ReportRequest(query, new TableSchema(schema, query.getTableName()),
			SchemaDefinitions.lookup(schema, query.getTableName()), false);
		request.setTableLookup(vendor ? new VendorApiTables() : new SpApiTableRegistry());
		request.setPrefix("");
		request.setMarketplaceId("ATVPDKIKX0DER");
		request.setSellerId("S1");
		request.setNextToken(nextToken);
		// build runs after every setter, so the path it composes sees the marketplace id, seller
		// id and token; getPath is read only afterwards.
		request.build();
		return request;
	}

	/**
	 * Shorthand for a first-page request: a null token leaves the query built from the WHERE
	 * clause alone.
	 */
	private static String path(String sql) throws Exception
	{
		return request(sql, null).getPath();
	}

	@Test
	void routesOfBothRegistries() throws Exception
	{
		// Orders lists the by-id template before the list template, and appendsQuery tells whether
		// filters are added as a query string.
		ApiOperation orders = new SpApiTableRegistry().lookup("Orders", StatementType.SELECT);
		assertArrayEquals(new String[] { "/orders/v0/orders/{orderId}", "/orders/v0/orders" }, orders.getPathTemplates());
		assertTrue(orders.appendsQuery());
		ApiOperation labels = new VendorApiTables().lookup("VendorShippingLabels", StatementType.INSERT);
		assertFalse(labels.appendsQuery());
		// The lowercase name still resolves, so lookup ignores case; a statement type the table
		// lacks gives null, while a table unknown to the registry throws.
		assertNotNull(new VendorApiTables().lookup("listingsitems", StatementType.UPDATE));
		assertNull(new SpApiTableRegistry().lookup("Orders", StatementType.DELETE));
		ProcessingException e = assertThrows(ProcessingException.class, () -> new VendorApiTables().lookup("Orders", StatementType.SELECT));
		assertEquals("Invalid table name 'Orders'", e.getMessage());
	}

	@Test
	void ordersDateFiltersShiftByOperatorAndListsJoin() throws Exception
	{
		String base = "/orders/v0/orders?";
		String market = "MarketplaceIds=ATVPDKIKX0DER";
		// A strict bound moves to the next day, so "> 2024-01-10" becomes CreatedAfter 2024-01-11.
		// "<" and "<=" add a CreatedAfter at the epoch, and "=" spans the single day; colons are
		// sent as %3A.
		Map<String, String> expected = Map.of(
			">", "CreatedAfter=2024-01-11T00%3A00%3A00Z&" + market,
			">=", "CreatedAfter=2024-01-10T00%3A00%3A00Z&" + market,
			"<", "CreatedAfter=1970-01-01T00%3A00%3A00Z&CreatedBefore=2024-01-10T00%3A00%3A00Z&" + market,
			"<=", "CreatedAfter=1970-01-01T00%3A00%3A00Z&CreatedBefore=2024-01-11T00%3A00%3A00Z&" + market,
			"=", "CreatedAfter=2024-01-10T00%3A00%3A00Z&CreatedBefore=2024-01-11T00%3A00%3A00Z&" + market);
		for (Map.Entry<String, String> op : expected.entrySet())
		{
			assertEquals(base + op.getValue(), path("SELECT * FROM Orders WHERE PurchaseDate " + op.getKey() + " '2024-01-10'"), op.getKey());
		}
		// The +02:00 offset is normalised to UTC, so 10:00 becomes 08:00, and the IN list is
		// joined with a comma sent as %2C.
		assertEquals(base + "LastUpdatedAfter=2024-01-10T08%3A00%3A00Z&" + market + "&OrderStatuses=Shipped%2CPending",
			path("SELECT * FROM Orders WHERE OrderStatus IN ('Shipped', 'Pending') AND LastUpdateDate >= '2024-01-10T10:00:00+02:00'"));
		// An order id fills the by-id template and adds no query string.
		assertEquals("/orders/v0/orders/902-1", path("SELECT * FROM Orders WHERE AmazonOrderId = '902-1'"));
		// Vendor orders take only the upper bound with no epoch lower bound, and ORDER BY ... DESC
		// becomes sortOrder=DESC.
		assertEquals("/vendor/orders/v1/purchaseOrders?createdBefore=2024-01-10T00%3A00%3A00Z&sortOrder=DESC",
			path("SELECT * FROM VendorOrders WHERE PurchaseOrderDate < '2024-01-10' ORDER BY PurchaseOrderDate DESC"));
	}

	@Test
	void listingsBySkuFillThePath() throws Exception
	{
		// One SKU fills the item path after the seller id, with the space encoded as %20; several
		// SKUs stay on the seller path as an identifiers list typed SKU.
		assertEquals("/listings/2021-08-01/items/S1/a%20b?marketplaceIds=ATVPDKIKX0DER", path("SELECT * FROM ListingsItems WHERE SKU = 'a b'"));
		assertEquals("/listings/2021-08-01/items/S1?identifiers=a%2Cb&identifiersType=SKU&marketplaceIds=ATVPDKIKX0DER",
			path("SELECT * FROM ListingsItems WHERE SKU IN ('a', 'b')"));
	}

	@Test
	void transactionsByOrderRenameTheParameter() throws Exception
	{
		// The TransactionOrderId column is sent as relatedIdentifierName=ORDER_ID plus the value,
		// while the field mappings keep the value under the column name.
		ReportRequest request = request("SELECT * FROM Transactions WHERE TransactionOrderId = '902-1'", null);
		assertEquals("/finances/2024-06-19/transactions?relatedIdentifierName=ORDER_ID&relatedIdentifierValue=902-1", request.getPath());
		assertEquals("902-1", request.getFieldMappings().get("TransactionOrderId"));
	}

	@Test
	void pageSizeFollowsLimitMaximumAndNextToken() throws Exception
	{
		String reports = "/reports/2021-06-30/reports?";
		// Without LIMIT the reports page size is 100; LIMIT 7 gives 7 and LIMIT 500 is capped at
		// 100.
		assertEquals(reports + "pageSize=100&reportTypes=GET_X", path("SELECT * FROM ReportList WHERE ReportType = 'GET_X'"));
		assertEquals(reports + "pageSize=7&reportTypes=GET_X", path("SELECT * FROM ReportList WHERE ReportType = 'GET_X' LIMIT 7"));
		assertEquals(reports + "pageSize=100&reportTypes=GET_X", path("SELECT * FROM ReportList WHERE ReportType = 'GET_X' LIMIT 500"));
		// A continuation token replaces every other parameter, filters and page size included.
		assertEquals(reports + "nextToken=T2", request("SELECT * FROM ReportList LIMIT 7", "T2").getPath());
		// ReportId = picks the by-id path.
		assertEquals("/reports/2021-06-30/reports/R1", path("SELECT * FROM ReportList WHERE ReportId = 'R1'"));
		String feeds = "/feeds/2021-06-30/feeds?";
		// Feeds send pageSize only when a LIMIT is given.
		assertEquals(feeds + "feedTypes=POST_X&marketplaceIds=ATVPDKIKX0DER", path("SELECT * FROM Feeds WHERE FeedType = 'POST_X'"));
		assertEquals(feeds + "feedTypes=POST_X&marketplaceIds=ATVPDKIKX0DER&pageSize=5", path("SELECT * FROM Feeds WHERE FeedType = 'POST_X' LIMIT 5"));
		assertEquals(feeds + "nextToken=T3", request("SELECT * FROM Feeds LIMIT 5", "T3").getPath());
	}

	@Test
	void insertWritesThePostDataWithTempTableRows() throws Exception
	{
		SqlQuery query = SqlStatement.of("INSERT INTO ListingsItems (SKU, ProductType, Attributes) VALUES ('s1', 'LUGGAGE', 'Attrs#TEMP')").getQuery();
		ReportRequest request = new ReportRequest(query, new TableSchema("SellerCentral", "ListingsItems"),
			SchemaDefinitions.lookup("SellerCentral", "ListingsItems"), false);
		request.setTableLookup(new SpApiTableRegistry());
		request.setPrefix("");
		request.setMarketplaceId("ATVPDKIKX0DER");
		request.setSellerId("S1");
		TempTableSource temp = new TempTableSource();
		// The two rows go in under names differing only in case and both reach the body, so temp
		// table names match regardless of case; AttributeName gives a plain key, while
		// AttributePath item_name[0]/value builds an array holding an object.
		temp.insert("attrs#temp", Map.of("AttributeName", "color", "AttributeValue", "red"));
		temp.insert("Attrs#TEMP", Map.of("AttributePath", "item_name[0]/value", "AttributeValue", "Bag"));
		request.setTempTables(temp);
		request.build();
		assertEquals("/listings/2021-08-01/items/S1/s1?marketplaceIds=ATVPDKIKX0DER", request.getPath());
		assertEquals("{\"productType\":\"LUGGAGE\",\"attributes\":{\"color\":\"red\",\"item_name\":[{\"value\":\"Bag\"}]}}",
			request.buildPostData(false, null));
		// With true as the first argument the body is an empty object.
		assertEquals("{}", request.buildPostData(true, null));
		// A row with AttributeName but no AttributeValue makes building the body fail, naming the
		// missing column.
		temp.insert("Attrs#TEMP", Map.of("AttributeName", "size"));
		ProcessingException e = assertThrows(ProcessingException.class, () -> request.buildPostData(false, null));
		assertEquals("Missing required parameter: AttributeValue.", e.getMessage());
	}

	@Test
	void errorsOfMirrorOperatorAndMissingFilter() throws Exception
	{
		// An operator the column does not support does not fail build; it is kept as a pending
		// error, whereas a missing required filter throws from build itself.
		ReportRequest request = request("SELECT * FROM Transactions WHERE TransactionOrderId > '1'", null);
		assertEquals("'TransactionOrderId' does not support the specified operator. It supports the following operators: =.",
			request.getPendingError().getMessage());
		ProcessingException e = assertThrows(ProcessingException.class, () -> path("SELECT * FROM ReportList"));
		assertEquals("Missing required parameter: ReportType.", e.getMessage());
	}

	@Test
	void postponedFilters() throws Exception
	{
		// a PurchaseDate filter can't go with LastUpdatedAfter; an OR and a non-filterable column aren't sent
		ReportRequest request = request("SELECT * FROM Orders WHERE PurchaseDate > '2024-01-01' AND LastUpdateDate > '2024-02-01'"
			+ " AND (OrderStatus = 'Shipped' OR BuyerEmail = 'a@b') AND OrderTotalAmount > 5", null);
		// Filters left out of the query are kept as postponed filters; sorting their text makes
		// the comparison independent of their order.
		assertEquals("[OrderStatus = 'Shipped' OR BuyerEmail = 'a@b', OrderTotalAmount > 5, PurchaseDate > '2024-01-01']",
			request.getPostponedFilters().stream().map(p -> p.getFilter().toString()).sorted().toList().toString());
		// processWhere with a null argument reports false.
		assertFalse(request.processWhere(null));
	}
}
