/*
 * Runs INSERT and UPDATE statements through MarketplaceSubmitOperation and AttributesPatchRequest
 * against an SpApiServer. It then checks the server's stored data, the recorded calls and what the
 * connection collects. Each test starts a new server, points the connection's API and token
 * endpoints at it, preloads listing a1 for seller S1 and puts one AttributePath row into the
 * Attrs#TEMP temp table. The connection is passed both as settings and as result sink. Its table
 * holds a ParamValue array as element 0 and result rows after it, and its rows and row count are
 * read too.
 */
package CyriVel;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.node.ObjectNode;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SpApiWriteTest
{
	SpApiServer server;
	/**
	 * JUnit creates a new test instance for each test method by default, so each test gets its own
	 * connection and temp tables.
	 */
	ConnectionProperties connection = new ConnectionProperties();

	@BeforeEach
	void start() throws Exception
	{
		server = new SpApiServer();
		connection.putAll(Map.of("Schema", "SellerCentral", "SellerId", "S1", "MarketPlace", "US", "SPAPIEndpoint", server.url(),
			"LWAEndpoint", server.url() + "/auth/o2/token", "OAuthRefreshToken", "Atzr|r1", "OAuthClientId", "c1", "OAuthClientSecret", "s1"));
		// Listing a1 exists for S1 with color and item_name, so inserting a1 conflicts while n1
		// and n2 do not.
		server.load("listings", json("{'sku':'a1','sellerId':'S1','attributes':{'color':[{'value':'red','marketplace_id':'ATVPDKIKX0DER'}],'item_name':[{'value':'Bag'}]}}"));
		// The only row sets item_name[0]/value to Case; statements refer to it by the name
		// Attrs#TEMP.
		connection.getTempTables().insert("Attrs#TEMP", Map.of("AttributePath", "item_name[0]/value", "AttributeValue", "Case"));
	}

	@AfterEach
	void stop()
	{
		server.close();
	}

	private static String json(String text)
	{
		// Lets JSON be written with single quotes inside Java strings.
		return text.replace('\'', '"');
	}

	/** Runs the statement as a caller does: the operation on the connection, which takes its results; its last result row. */
	private Object submit(String sql) throws Exception
	{
		new MarketplaceSubmitOperation().execute(connection, SqlStatement.of(sql), connection);
		// The last element of the connection's table is this statement's result row.
		return connection.getTable().lastElement();
	}

	private void patch(String sql) throws Exception
	{
		new AttributesPatchRequest().execute(connection, SqlStatement.of(sql), connection);
	}

	private ObjectNode listing(String sku)
	{
		// First stored listing with the SKU, or null when none was stored.
		return server.data("listings").stream().filter(l -> l.path("sku").asText().equals(sku)).findFirst().orElse(null);
	}

	@Test
	void insertDestinationAndSubscription() throws Exception
	{
		// Null columns are dropped, leaving the success flag and the count.
		assertEquals(List.of("true", "1"), ((List<?>) submit("INSERT INTO Destinations (Name, SqsArn) VALUES ('d1', 'arn:q')")).stream()
			.filter(v -> v != null).toList());
		// Element 0 of the table is a ParamValue array whose first name is TransactionId.
		assertEquals("TransactionId", ((ParamValue[]) connection.getTable().get(0))[0].getName());
		String id = server.data("destinations").get(0).path("destinationId").asText();
		assertEquals("arn:q", server.data("destinations").get(0).at("/resource/sqs/arn").asText());
		// The server-generated destination id comes back in the connection's rows and feeds the
		// subscription insert below.
		assertEquals(id, connection.getRows().get(0).get("DestinationId"));
		assertEquals(1, connection.getRowCount());
		submit("INSERT INTO Subscriptions (NotificationType, PayloadVersion, DestinationId) VALUES ('ANY_OFFER_CHANGED', '1.0', '" + id + "')");
		assertEquals(id, server.data("subscriptions").get(0).path("destinationId").asText());
		// The notification type goes into the path, sent with POST.
		assertEquals("POST", server.requests("/notifications/v1/subscriptions/ANY_OFFER_CHANGED").get(0).method());
		ProcessingException e = assertThrows(ProcessingException.class, () -> submit("INSERT INTO Subscriptions (NotificationType, PayloadVersion, DestinationId)"
			+ " VALUES ('ANY_OFFER_CHANGED', '1.0', '" + id + "')"));
		// Subscribing the same type to the same destination again fails with code 409.
		assertEquals(409, e.getCode());
	}

	@Test
	void insertListingsItemChecksForDuplicates() throws Exception
	{
		List<?> row = (List<?>) submit("INSERT INTO ListingsItems (SKU, ProductType, Attributes) VALUES ('n1', 'LUGGAGE', 'Attrs#TEMP')");
		// Columns 0, 4 and 5 hold success, count and an empty issues list.
		assertEquals(List.of("true", "1", "[]"), List.of(row.get(0), row.get(4), row.get(5)));
		assertEquals("Issues", ((ParamValue[]) connection.getTable().get(0))[0].getName());
		assertEquals("Case", listing("n1").at("/attributes/item_name/0/value").asText());
		// A GET checks that the SKU is absent before the PUT writes it.
		assertEquals(List.of("GET", "PUT"), server.requests("/listings/2021-08-01/items/S1/n1").stream().map(SpApiServer.Received::method).toList());
		ProcessingException e = assertThrows(ProcessingException.class,
			() -> submit("INSERT INTO ListingsItems (SKU, ProductType, Attributes) VALUES ('a1', 'LUGGAGE', 'Attrs#TEMP')"));
		// a1 exists, so the insert is refused and the stored listing keeps its red color.
		assertEquals("Unable to INSERT. Record already exists.", e.getMessage());
		assertEquals("red", listing("a1").at("/attributes/color/0/value").asText());
	}

	@Test
	void insertListingsItemForTheStatementsSeller() throws Exception
	{
		// The SellerId in the statement replaces the connection's S1 in the path, and a1 is absent
		// under S2, so the duplicate check passes and a second listing is stored.
		List<?> row = (List<?>) submit("INSERT INTO ListingsItems (SKU, SellerId, ProductType, Attributes) VALUES ('a1', 'S2', 'LUGGAGE', 'Attrs#TEMP')");
		assertEquals("true", row.get(0));
		assertEquals(List.of("GET", "PUT"), server.requests("/listings/2021-08-01/items/S2/a1").stream().map(SpApiServer.Received::method).toList());
		assertEquals(List.of("S1", "S2"), server.data("listings").stream().map(l -> l.path("sellerId").asText()).toList());
	}

	@Test
	void invalidResponseCountsNoUpdate() throws Exception
	{
		// AttributeName and AttributeValue give color a plain string, which the server rejects as
		// not an array.
		connection.getTempTables().insert("Flat#TEMP", Map.of("AttributeName", "color", "AttributeValue", "red"));
		List<?> row = (List<?>) submit("INSERT INTO ListingsItems (SKU, ProductType, Attributes) VALUES ('n2', 'LUGGAGE', 'Flat#TEMP')");
		// The rejection comes back as a failed row with count 0 and the issue text, not as an
		// exception; no row is counted and no listing is stored.
		assertEquals(List.of("false", "0"), List.of(row.get(0), row.get(4)));
		assertTrue(row.get(5).toString().contains("The value of color must be an array."));
		assertEquals(0, connection.getRowCount());
		assertNull(listing("n2"));
	}

	@Test
	void updateListingsItemPutsIt() throws Exception
	{
		// UPDATE sends a PUT with no GET before it and replaces the whole attributes object, so
		// color disappears; the product type is stored in the summaries.
		List<?> row = (List<?>) submit("UPDATE ListingsItems SET ProductType = 'SHOES', Attributes = 'Attrs#TEMP' WHERE SKU = 'a1'");
		assertEquals("true", row.get(0));
		assertEquals("PUT", server.requests("/listings/2021-08-01/items/S1/a1").get(0).method());
		assertEquals(json("{'item_name':[{'value':'Case'}]}"), listing("a1").get("attributes").toString());
		assertEquals("SHOES", listing("a1").at("/summaries/0/productType").asText());
		assertEquals("a1", connection.getRows().get(0).get("SKU"));
		assertEquals(1, connection.getRowCount());
	}

	@Test
	void insertInboundPlanPollsItsOperation() throws Exception
	{
		String insert = "INSERT INTO InboundPlan (Name, DestinationMarketplaces, SourceAddress, Items) VALUES ('p1', 'ATVPDKIKX0DER', '{\"name\":\"W\"}', "
			+ "'[{\"msku\":\"%s\",\"labelOwner\":\"SELLER\",\"prepOwner\":\"NONE\",\"quantity\":2}]')";
		// An inbound plan insert returns a one-element ParamValue array and polls its operation
		// twice.
		assertEquals(1, ((ParamValue[]) submit(String.format(insert, "a1"))).length);
		assertEquals(1, connection.getRowCount());
		assertEquals("p1", server.data("inboundPlans").get(0).path("name").asText());
		assertEquals(2, server.requests("/inbound/fba/2024-03-20/operations/").size());
		// With msku zz no row is counted and no second plan is stored.
		submit(String.format(insert, "zz"));
		assertEquals(0, connection.getRowCount());
		assertEquals(1, server.data("inboundPlans").size());
	}

	@Test
	void attributesPatchOneGroupOrAllGiven() throws Exception
	{
		patch("UPDATE ListingsItemsAttributes SET ProductType = 'LUGGAGE', AttributeValue = 'blue' WHERE SKU = 'a1' AND SellerId = 'S1' AND AttributeName = 'color'");
		// Request 1 is the PATCH following the first call; only the color value changes, while its
		// marketplace_id and item_name stay.
		assertEquals("PATCH", server.requests("/listings/2021-08-01/items/S1/a1").get(1).method());
		assertEquals(json("{'color':[{'value':'blue','marketplace_id':'ATVPDKIKX0DER'}],'item_name':[{'value':'Bag'}]}"), listing("a1").get("attributes").toString());
		assertEquals(1, connection.getRowCount());
		// On ListingsItems the Attributes value is a JSON patch operation applied as given; plain
		// text is refused.
		patch("UPDATE ListingsItems SET ProductType = 'LUGGAGE', Attributes = '{\"op\":\"replace\",\"path\":\"/attributes/item_name\",\"value\":[{\"value\":\"Case\"}]}'"
			+ " WHERE SKU = 'a1'");
		assertEquals("Case", listing("a1").at("/attributes/item_name/0/value").asText());
		ProcessingException e = assertThrows(ProcessingException.class,
			() -> patch("UPDATE ListingsItems SET ProductType = 'LUGGAGE', Attributes = 'Case' WHERE SKU = 'a1'"));
		assertEquals("The Attributes column accepts only JSON formatted values.", e.getMessage());
	}

	@Test
	void attributesPatchKeepsEachEntryAtItsIndex() throws Exception
	{
		server.load("listings", json("{'sku':'m1','sellerId':'S1','attributes':{'bullet_point':[{'value':'Mug','language_tag':'en_GB'},{'value':'Becher','language_tag':'de_DE'}]}}"));
		// Every entry of the attribute gets the new value at its own index, each keeping its
		// language_tag.
		patch("UPDATE ListingsItemsAttributes SET ProductType = 'MUG', AttributeValue = 'Dishwasher safe' WHERE SKU = 'm1' AND SellerId = 'S1' AND AttributeName = 'bullet_point'");
		assertEquals(json("[{'value':'Dishwasher safe','language_tag':'en_GB'},{'value':'Dishwasher safe','language_tag':'de_DE'}]"),
			listing("m1").get("attributes").get("bullet_point").toString());
	}
}
