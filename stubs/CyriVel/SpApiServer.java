package CyriVel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.GZIPOutputStream;

/*
 * A small working replacement for Amazon's Selling Partner API (SP-API) and its Login with Amazon token
 * endpoint, used by the tests. A JDK HTTP server on 127.0.0.1 at a free port (url(), where a connection
 * property points the project) keeps collections of JSON objects in memory that tests load and read back
 * (orders, listings, transactions, reports, documents, purchaseOrders, operations, destinations,
 * subscriptions, feeds, inboundPlans). Each route does on them what the SP-API documents: filters by the
 * query parameters, pages with the page size and next token, stores what is written, moves reports,
 * feeds and inbound operations on by one step a poll, serves documents, and answers a bad request with
 * the SP-API's error list. Every request is recorded. SP-API routes want an x-amz-access-token header;
 * restricted data (an order's buyer and address, a restricted report's document) a restricted data token
 * from this server. /auth/o2/token is a plain stand-in that issues tokens.
 */
class SpApiServer extends StubServer
{
	/** A request as received: query parameters decoded, header names in any case. */
	record Received(String method, String path, Map<String, String> query, Map<String, String> headers, String body)
	{
	}

	/** A listing route: where its items are kept and go in the answer, its paging (next token parameter: name|other name), required parameters and filters. */
	private record Listing(String collection, String itemsPath, String tokenPath, String tokenParam, String sizeParam, int defaultSize,
		int maxSize, String[] required, Filter... filters)
	{
	}

	/** A query parameter filtering a listing: its values against those at field (a dotted path); "in?" passes items without the field. */
	private record Filter(String param, String field, String op, int max)
	{
	}

	private record Cursor(List<ObjectNode> rows, int size)
	{
	}

	private record Route(String method, Pattern path, Handler handler)
	{
	}

	private interface Handler
	{
		Object handle(Call call) throws IOException;
	}

	/** An error answer: status, SP-API error code (or OAuth error of the token endpoint) and message. */
	static final class Fail extends RuntimeException
	{
		final int status;
		final String code;

		Fail(int status, String code, String message)
		{
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	private static final class Call
	{
		final Received r;
		final String path;
		final Map<String, String> q;
		Matcher m;
		int status = 200;

		Call(Received r)
		{
			this.r = r;
			path = r.path().replaceAll("(.)/$", "$1");
			q = new HashMap<String, String>(r.query());
		}

		String p(String name)
		{
			return URLDecoder.decode(m.group(name), StandardCharsets.UTF_8);
		}

		ObjectNode json()
		{
			try {
				return (ObjectNode) JSON.readTree(r.body());
			}
			catch (IOException | ClassCastException e) {
				throw bad("The request body is not a JSON object.");
			}
		}
	}

	static final ObjectMapper JSON = new ObjectMapper();
	private static final Listing ORDERS = new Listing("orders", "payload.Orders", "payload.NextToken", "NextToken", "MaxResultsPerPage", 100,
		100, new String[] { "MarketplaceIds", "CreatedAfter|LastUpdatedAfter|AmazonOrderIds" },
		new Filter("MarketplaceIds", "MarketplaceId", "in", 50), new Filter("AmazonOrderIds", "AmazonOrderId", "in", 50),
		new Filter("OrderStatuses", "OrderStatus", "in", 0), new Filter("FulfillmentChannels", "FulfillmentChannel", "in", 0),
		new Filter("CreatedAfter", "PurchaseDate", ">=", 0),
		new Filter("CreatedBefore", "PurchaseDate", "<=", 0), new Filter("LastUpdatedAfter", "LastUpdateDate", ">=", 0),
		new Filter("LastUpdatedBefore", "LastUpdateDate", "<=", 0));
	private static final Listing LISTINGS = new Listing("listings", "items", "pagination.nextToken", "pageToken|nextToken", "pageSize", 10, 20,
		new String[] { "marketplaceIds" }, new Filter("marketplaceIds", "summaries.marketplaceId", "in?", 1),
		new Filter("withStatus", "summaries.status", "in", 0), new Filter("lastUpdatedAfter", "summaries.lastUpdatedDate", ">=", 0));
	private static final Listing TRANSACTIONS = new Listing("transactions", "payload.transactions", "payload.nextToken", "nextToken", null,
		100, 100, new String[] { "postedAfter|relatedIdentifierName" }, new Filter("postedAfter", "postedDate", ">=", 0), new Filter("postedBefore", "postedDate", "<", 0),
		new Filter("marketplaceId", "marketplaceDetails.marketplaceId", "in?", 1), new Filter("transactionStatus", "transactionStatus", "in", 1));
	private static final Listing REPORTS = new Listing("reports", "reports", "nextToken", "nextToken", "pageSize", 10, 100,
		new String[] { "reportTypes" }, new Filter("reportTypes", "reportType", "in", 10), new Filter("processingStatuses", "processingStatus", "in", 0),
		new Filter("marketplaceIds", "marketplaceIds", "in?", 10), new Filter("createdSince", "createdTime", ">=", 0),
		new Filter("createdUntil", "createdTime", "<=", 0));
	private static final Listing PURCHASE_ORDERS = new Listing("purchaseOrders", "payload.orders", "payload.pagination.nextToken", "nextToken",
		"limit", 100, 100, new String[0], new Filter("createdAfter", "orderDetails.purchaseOrderDate", ">=", 0),
		new Filter("createdBefore", "orderDetails.purchaseOrderDate", "<=", 0), new Filter("purchaseOrderState", "purchaseOrderState", "in", 1));

	/** At most this many items go in one page, whatever the request's page size: lets tests page small data. */
	int pageCap = Integer.MAX_VALUE;
	/** Report types whose documents only a restricted data token reads. */
	final Set<String> restrictedReportTypes = new HashSet<String>();
	/** The document text that a requested report of a type yields when done (empty otherwise). */
	final Map<String, String> reportContents = new HashMap<String, String>();

	private final Map<String, List<ObjectNode>> data = new HashMap<String, List<ObjectNode>>();
	private final List<Received> requests = new CopyOnWriteArrayList<Received>();
	private final Map<String, Cursor> cursors = new HashMap<String, Cursor>();
	private final Map<ObjectNode, Deque<Runnable>> steps = new IdentityHashMap<ObjectNode, Deque<Runnable>>();
	private final Map<String, JsonNode> restrictedTokens = new HashMap<String, JsonNode>();
	private final List<Route> routes = new ArrayList<Route>();
	private int counter;

	SpApiServer() throws IOException
	{
		super("/");
		route("POST", "/auth/o2/token", this::accessToken);
		route("GET", "/orders/v0/orders", c -> list(c, ORDERS, null, null, orderView(c)));
		route("GET", "/orders/v0/orders/{id}", c -> payload(orderView(c).apply(find("orders", "AmazonOrderId", c.p("id")))));
		route("GET", "/listings/2021-08-01/items/{sellerId}", this::searchListings);
		route("GET", "/listings/2021-08-01/items/{sellerId}/{sku}", c -> included(c).apply(listing(c, null)));
		route("PUT", "/listings/2021-08-01/items/{sellerId}/{sku}", this::putListing);
		route("PATCH", "/listings/2021-08-01/items/{sellerId}/{sku}", this::patchListing);
		route("GET", "/finances/2024-06-19/transactions", this::transactions);
		route("GET", "/reports/2021-06-30/reports", this::reports);
		route("POST", "/reports/2021-06-30/reports", this::createReport);
		route("GET", "/reports/2021-06-30/reports/{id}", c -> poll(find("reports", "reportId", c.p("id"))));
		route("DELETE", "/reports/2021-06-30/reports/{id}", c -> cancel(find("reports", "reportId", c.p("id"))));
		route("GET", "/reports/2021-06-30/documents/{id}", c -> documentLink(c, "reportDocumentId"));
		route("POST", "/feeds/2021-06-30/documents", this::createFeedDocument);
		route("GET", "/feeds/2021-06-30/documents/{id}", c -> documentLink(c, "feedDocumentId"));
		route("POST", "/feeds/2021-06-30/feeds", this::createFeed);
		route("GET", "/feeds/2021-06-30/feeds/{id}", c -> poll(find("feeds", "feedId", c.p("id"))));
		route("DELETE", "/feeds/2021-06-30/feeds/{id}", c -> cancel(find("feeds", "feedId", c.p("id"))));
		route("GET", "/doc/{id}", this::documentContent);
		route("PUT", "/doc/{id}", c -> {
			find("documents", "documentId", c.p("id")).put("content", c.r.body());
			return null;
		});
		route("POST", "/tokens/2021-03-01/restrictedDataToken", this::restrictedDataToken);
		route("GET", "/vendor/orders/v1/purchaseOrders", this::purchaseOrders);
		route("GET", "/vendor/orders/v1/purchaseOrders/{id}", c -> payload(find("purchaseOrders", "purchaseOrderNumber", c.p("id"))));
		route("GET", "/inbound/fba/2024-03-20/operations/{id}", c -> poll(find("operations", "operationId", c.p("id"))));
		route("POST", "/inbound/fba/2024-03-20/inboundPlans", this::createInboundPlan);
		route("POST", "/notifications/v1/destinations", this::createDestination);
		route("POST", "/notifications/v1/subscriptions/{type}", this::createSubscription);
	}

	/** Adds the JSON object, or each object of the JSON array, to the collection. */
	synchronized SpApiServer load(String collection, String json) throws IOException
	{
		JsonNode node = JSON.readTree(json);
		for (JsonNode item : node.isArray() ? node : List.of(node))
			data(collection).add((ObjectNode) item);
		return this;
	}

	/** The collection's objects, live. */
	synchronized List<ObjectNode> data(String collection)
	{
		return data.computeIfAbsent(collection, k -> new CopyOnWriteArrayList<ObjectNode>());
	}

	List<Received> requests()
	{
		return requests;
	}

	/** The requests received for paths starting with the given one. */
	List<Received> requests(String path)
	{
		return requests.stream().filter(r -> r.path().startsWith(path)).collect(Collectors.toList());
	}

	private void route(String method, String template, Handler handler)
	{
		routes.add(new Route(method, Pattern.compile(template.replaceAll("\\{(\\w+)\\}", "(?<$1>[^/]+)")), handler));
	}

	@Override
	synchronized void handle(HttpExchange exchange) throws IOException
	{
		Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		exchange.getRequestHeaders().forEach((name, values) -> headers.put(name, String.join(",", values)));
		Received received = new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
			form(exchange.getRequestURI().getRawQuery()), headers, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		requests.add(received);
		Call call = new Call(received);
		Object result;
		try {
			Route route = routes.stream().filter(r -> r.method().equals(received.method()) && (call.m = r.path().matcher(call.path)).matches())
				.findFirst().orElseThrow(() -> new Fail(404, "NotFound", "Resource not found: " + received.method() + " " + call.path + "."));
			if (!call.path.matches("/(auth|doc)/.*") && StringUtils.isNullOrEmpty(headers.get("x-amz-access-token")))
				throw denied();
			result = route.handler().handle(call);
		}
		catch (RuntimeException e) {
			Fail fail = e instanceof Fail ? (Fail) e : new Fail(500, "InternalFailure", String.valueOf(e));
			call.status = fail.status;
			ObjectNode errors = JSON.createObjectNode();
			errors.putArray("errors").add(obj("code", fail.code, "message", fail.getMessage(), "details", ""));
			result = call.path.startsWith("/auth/") ? obj("error", fail.code, "error_description", fail.getMessage()) : errors;
		}
		byte[] bytes = result instanceof byte[] ? (byte[]) result : result == null ? new byte[0] : JSON.writeValueAsBytes(result);
		exchange.getResponseHeaders().set("Content-Type", result instanceof byte[] ? "application/octet-stream" : "application/json");
		reply(exchange, call.status, bytes);
	}

	// ---- listings, filters and pages

	/** One page of the collection's items that match the request, or of the rest that its next token stands for. */
	private ObjectNode list(Call c, Listing l, Predicate<ObjectNode> extra, Comparator<ObjectNode> order, UnaryOperator<JsonNode> view)
	{
		String token = Arrays.stream(l.tokenParam().split("\\|")).map(c.q::get).filter(t -> t != null).findFirst().orElse(null);
		int requested = l.sizeParam() != null && c.q.containsKey(l.sizeParam()) ? number(c, l.sizeParam(), l.maxSize()) : 0;
		Cursor cursor = token == null ? null : cursors.remove(token);
		if (token != null && cursor == null)
			throw bad("Invalid " + l.tokenParam() + ": " + token + ".");
		if (token == null) {
			for (String required : l.required())
				if (Arrays.stream(required.split("\\|")).allMatch(name -> StringUtils.isNullOrEmpty(c.q.get(name))))
					throw bad("Missing required parameter: " + required.replace("|", " or ") + ".");
			List<Filter> given = Arrays.stream(l.filters()).filter(f -> c.q.containsKey(f.param())).collect(Collectors.toList());
			for (Filter f : given)
				if (f.op().startsWith("in") ? f.max() > 0 && c.q.get(f.param()).split(",").length > f.max() : date(c, f.param()) == null)
					throw bad("Invalid " + f.param() + ": at most " + f.max() + " values are allowed.");
			List<ObjectNode> rows = data(l.collection()).stream().filter(item -> given.stream().allMatch(f -> matches(item, f, c.q.get(f.param()))))
				.filter(extra == null ? item -> true : extra).collect(Collectors.toList());
			if (order != null)
				rows.sort(order);
			cursor = new Cursor(rows, requested > 0 ? requested : l.defaultSize());
		}
		int size = Math.min(requested > 0 ? requested : cursor.size(), pageCap);
		ObjectNode root = JSON.createObjectNode();
		ArrayNode page = JSON.createArrayNode();
		cursor.rows().stream().limit(size).forEach(item -> page.add(view == null ? item.deepCopy() : view.apply(item)));
		set(root, l.itemsPath(), page);
		if (cursor.rows().size() > size) {
			token = "nt" + (++counter) + UUID.randomUUID().toString().substring(0, 8);
			cursors.put(token, new Cursor(cursor.rows().subList(size, cursor.rows().size()), cursor.size()));
			set(root, l.tokenPath(), JSON.getNodeFactory().textNode(token));
		}
		return root;
	}

	private static boolean matches(JsonNode item, Filter f, String value)
	{
		List<String> have = values(item, f.field());
		if (f.op().startsWith("in"))
			return have.isEmpty() ? f.op().equals("in?") : have.stream().anyMatch(Arrays.asList(value.trim().split("\\s*,\\s*"))::contains);
		Instant bound = instant(value);
		return have.stream().map(SpApiServer::instant).anyMatch(t -> t != null
			&& (f.op().equals(">=") ? !t.isBefore(bound) : f.op().equals("<") ? t.isBefore(bound) : !t.isAfter(bound)));
	}

	/** The text values at a dotted path, through arrays on the way. */
	static List<String> values(JsonNode node, String path)
	{
		List<JsonNode> nodes = List.of(node);
		for (String step : path.split("\\.")) {
			List<JsonNode> next = new ArrayList<JsonNode>();
			for (JsonNode n : nodes)
				for (JsonNode e : n.path(step).isArray() ? n.path(step) : List.of(n.path(step)))
					if (e.isValueNode() || e.isContainerNode())
						next.add(e);
			nodes = next;
		}
		return nodes.stream().filter(JsonNode::isValueNode).map(JsonNode::asText).collect(Collectors.toList());
	}

	/** An ISO 8601 date-time (UTC without an offset) or date; null if the text is none. */
	static Instant instant(String text)
	{
		for (int i = 0; i < 3; i++)
			try {
				return i == 0 ? OffsetDateTime.parse(text).toInstant() : i == 1 ? LocalDateTime.parse(text).toInstant(ZoneOffset.UTC)
					: LocalDate.parse(text).atStartOfDay(ZoneOffset.UTC).toInstant();
			}
			catch (RuntimeException e) {
			}
		return null;
	}

	/** The request's date parameter, null when absent; a bad date is a bad request. */
	private static Instant date(Call c, String name)
	{
		String text = c.q.get(name);
		if (text != null && instant(text) == null)
			throw bad("Invalid " + name + ": '" + text + "' is not an ISO 8601 date-time.");
		return text == null ? null : instant(text);
	}

	private static int number(Call c, String name, int max)
	{
		String text = c.q.get(name);
		if (!text.matches("\\d{1,9}") || Integer.parseInt(text) < 1 || Integer.parseInt(text) > max)
			throw bad("Invalid " + name + ": " + text + " is not a number from 1 to " + max + ".");
		return Integer.parseInt(text);
	}

	// ---- reads

	/** Without a restricted data token an order shows no buyer and only the city, region, postal and country codes of its address. */
	private UnaryOperator<JsonNode> orderView(Call c)
	{
		Set<String> granted = granted(c);
		return order -> {
			ObjectNode copy = order.deepCopy();
			if (!granted.contains("buyerInfo"))
				copy.remove("BuyerInfo");
			if (!granted.contains("shippingAddress") && copy.path("ShippingAddress").isObject())
				((ObjectNode) copy.get("ShippingAddress")).retain("City", "StateOrRegion", "PostalCode", "CountryCode");
			return copy;
		};
	}

	/** Listings items of the seller; identifiers of identifiersType SKU, ASIN or FNSKU select some. */
	private Object searchListings(Call c)
	{
		String ids = c.q.get("identifiers");
		String type = c.q.getOrDefault("identifiersType", "");
		if (ids != null && (type.isEmpty() || ids.split(",").length > 20))
			throw bad("Invalid identifiers: at most 20, with identifiersType.");
		Filter filter = new Filter("identifiers", type.equals("SKU") ? "sku" : type.equals("FNSKU") ? "summaries.fnSku" : "summaries.asin", "in", 0);
		return list(c, LISTINGS, item -> seller(item, c) && (ids == null || matches(item, filter, ids)), null, included(c));
	}

	private static boolean seller(JsonNode item, Call c)
	{
		return !item.has("sellerId") || item.get("sellerId").asText().equals(c.p("sellerId"));
	}

	/** The listings item of the path's seller and SKU, else the new item given, else none found. */
	private ObjectNode listing(Call c, ObjectNode created)
	{
		if (!c.q.containsKey("marketplaceIds"))
			throw bad("Missing required parameter: marketplaceIds.");
		ObjectNode item = data("listings").stream().filter(i -> i.path("sku").asText().equals(c.p("sku")) && seller(i, c)).findFirst().orElse(created);
		if (item == null)
			throw new Fail(404, "NOT_FOUND", "SKU '" + c.p("sku") + "' not found in marketplace " + c.q.get("marketplaceIds") + ".");
		return item;
	}

	/** An item shows its SKU and the parts that includedData names (summaries by default). */
	private static UnaryOperator<JsonNode> included(Call c)
	{
		return item -> {
			ObjectNode view = obj("sku", item.path("sku").asText());
			for (String part : c.q.getOrDefault("includedData", "summaries").split(","))
				if (item.has(part))
					view.set(part, item.get(part));
			return view;
		};
	}

	/** Transactions posted from postedAfter (needed without a related identifier) until postedBefore; none when those are more than 180 days apart. */
	private Object transactions(Call c)
	{
		Instant after = date(c, "postedAfter");
		Instant before = date(c, "postedBefore");
		if (after != null && before != null && before.isBefore(after))
			throw bad("Invalid postedBefore: it must be later than postedAfter.");
		String name = c.q.get("relatedIdentifierName");
		String value = c.q.get("relatedIdentifierValue");
		boolean tooLong = after != null && Duration.between(after, before == null ? Instant.now() : before).toDays() > 180;
		return list(c, TRANSACTIONS, item -> !tooLong && (value == null || values(item, "relatedIdentifiers.relatedIdentifierValue").contains(value)
			&& (name == null || values(item, "relatedIdentifiers.relatedIdentifierName").contains(name))), null, null);
	}

	/** Reports created since createdSince (90 days ago by default), the newest first. */
	private Object reports(Call c)
	{
		c.q.putIfAbsent("createdSince", Instant.now().minus(90, ChronoUnit.DAYS).toString());
		return list(c, REPORTS, null, Comparator.comparing((ObjectNode r) -> r.path("createdTime").asText()).reversed(), null);
	}

	/** Purchase orders: a created range is at most 7 days; sortOrder (ASC, DESC) sorts by the order date. */
	private Object purchaseOrders(Call c)
	{
		Instant after = date(c, "createdAfter");
		Instant before = date(c, "createdBefore");
		if (after != null && before != null && Duration.between(after, before).toSeconds() > 7 * 86400)
			throw bad("The date range to search must not be more than 7 days.");
		Comparator<ObjectNode> order = Comparator.comparing(o -> o.path("orderDetails").path("purchaseOrderDate").asText());
		return list(c, PURCHASE_ORDERS, null, !c.q.containsKey("sortOrder") ? null : c.q.get("sortOrder").equals("DESC") ? order.reversed() : order, null);
	}

	// ---- writes

	/** Creates or replaces a listings item; INVALID (nothing stored) without a product type or with attributes that are not arrays. */
	private Object putListing(Call c)
	{
		ObjectNode body = c.json();
		ArrayNode issues = JSON.createArrayNode();
		if (!body.path("attributes").isObject())
			issue(issues, "attributes", "The attributes are required.");
		body.path("attributes").fields().forEachRemaining(e -> {
			if (!e.getValue().isArray())
				issue(issues, e.getKey(), "The value of " + e.getKey() + " must be an array.");
		});
		ObjectNode item = listing(c, obj("sku", c.p("sku"), "sellerId", c.p("sellerId")));
		return submit(c, body, issues, item, body.get("attributes"));
	}

	/** Applies a JSON patch (add, replace, merge: set the attribute; delete: remove it) to the item's attributes. */
	private Object patchListing(Call c)
	{
		ObjectNode item = listing(c, null);
		ObjectNode body = c.json();
		ArrayNode issues = JSON.createArrayNode();
		if (body.path("patches").isEmpty())
			issue(issues, "patches", "At least one patch is required.");
		ObjectNode attributes = item.path("attributes").isObject() ? item.get("attributes").deepCopy() : JSON.createObjectNode();
		for (JsonNode patch : body.path("patches")) {
			String path = patch.path("path").asText();
			String name = path.matches("/attributes/[^/]+") ? path.substring(12) : null;
			String op = patch.path("op").asText();
			if (name != null && op.equals("delete"))
				attributes.remove(name);
			else if (name != null && op.matches("add|replace|merge") && patch.path("value").isArray())
				attributes.set(name, patch.get("value"));
			else
				issue(issues, path, "Invalid patch: " + op + " " + path + " with an array value.");
		}
		return submit(c, body, issues, item, attributes);
	}

	/** Stores the item with its attributes unless there are issues (INVALID) or the mode is VALIDATION_PREVIEW (VALID). */
	private Object submit(Call c, ObjectNode body, ArrayNode issues, ObjectNode item, JsonNode attributes)
	{
		if (!body.path("productType").isTextual())
			issue(issues, "productType", "The productType is required.");
		String status = !issues.isEmpty() ? "INVALID" : "VALIDATION_PREVIEW".equals(c.q.get("mode")) ? "VALID" : "ACCEPTED";
		if (status.equals("ACCEPTED")) {
			if (!data("listings").contains(item))
				add("listings", item);
			item.set("attributes", attributes);
			ArrayNode summaries = item.withArray("summaries");
			(summaries.isEmpty() ? summaries.addObject().put("createdDate", now()) : (ObjectNode) summaries.get(0)).put("marketplaceId", c.q.get("marketplaceIds").split(",")[0])
				.put("productType", body.get("productType").asText()).put("lastUpdatedDate", now());
		}
		ObjectNode answer = obj("sku", c.p("sku"), "status", status, "submissionId", UUID.randomUUID().toString().replace("-", ""));
		answer.set("issues", issues);
		return answer;
	}

	private static void issue(ArrayNode issues, String attribute, String message)
	{
		issues.addObject().put("code", "90220").put("message", message).put("severity", "ERROR").putArray("attributeNames").add(attribute);
	}

	/** Starts creating an inbound plan: its operation ends FAILED if an item's msku is no listed SKU, else SUCCESS with the plan stored. */
	private Object createInboundPlan(Call c)
	{
		ObjectNode body = c.json();
		need(body, "destinationMarketplaces", "items", "sourceAddress");
		for (JsonNode item : body.get("items"))
			need(item, "msku", "labelOwner", "prepOwner", "quantity");
		String planId = "wf" + UUID.randomUUID().toString().replace("-", "");
		ObjectNode operation = add("operations", obj("operationId", UUID.randomUUID().toString(), "operation", "createInboundPlan",
			"operationStatus", "IN_PROGRESS"));
		ArrayNode problems = operation.putArray("operationProblems");
		steps.put(operation, new ArrayDeque<Runnable>(List.of(() -> {
			Set<String> skus = data("listings").stream().map(i -> i.path("sku").asText()).collect(Collectors.toSet());
			for (JsonNode item : body.get("items"))
				if (!skus.contains(item.get("msku").asText()))
					problems.add(obj("code", "InvalidMsku", "message", "The msku " + item.get("msku").asText() + " is not a listed SKU.",
						"severity", "ERROR", "details", ""));
			operation.put("operationStatus", problems.isEmpty() ? "SUCCESS" : "FAILED");
			if (problems.isEmpty())
				add("inboundPlans", body.deepCopy().put("inboundPlanId", planId).put("status", "ACTIVE").put("createdAt", now()));
		})));
		c.status = 202;
		return obj("inboundPlanId", planId, "operationId", operation.get("operationId").asText());
	}

	private Object createDestination(Call c)
	{
		ObjectNode body = c.json();
		need(body, "name", "resourceSpecification");
		ObjectNode destination = add("destinations", obj("name", body.get("name").asText(), "destinationId", UUID.randomUUID().toString()));
		destination.set("resource", body.get("resourceSpecification"));
		return payload(destination);
	}

	/** One subscription per notification type, to an existing destination. */
	private Object createSubscription(Call c)
	{
		ObjectNode body = c.json();
		need(body, "payloadVersion", "destinationId");
		String type = c.p("type");
		find("destinations", "destinationId", body.get("destinationId").asText());
		if (data("subscriptions").stream().anyMatch(s -> s.path("notificationType").asText().equals(type)))
			throw new Fail(409, "Conflict", "A subscription for " + type + " already exists.");
		ObjectNode subscription = body.deepCopy().put("subscriptionId", UUID.randomUUID().toString());
		add("subscriptions", subscription.deepCopy().put("notificationType", type));
		return payload(subscription);
	}

	// ---- actions: reports, feeds, documents, tokens

	/** Requests a report: IN_QUEUE, then IN_PROGRESS and DONE with its document on the next polls. */
	private Object createReport(Call c)
	{
		ObjectNode body = c.json();
		need(body, "reportType", "marketplaceIds");
		String type = body.get("reportType").asText();
		ObjectNode report = queue("reports", body.deepCopy().put("reportId", String.valueOf(50000 + ++counter)),
			r -> r.put("reportDocumentId", document(reportContents.getOrDefault(type, ""), restrictedReportTypes.contains(type))));
		c.status = 202;
		return obj("reportId", report.get("reportId").asText());
	}

	private Object createFeedDocument(Call c)
	{
		need(c.json(), "contentType");
		String id = document("", false);
		c.status = 201;
		return obj("feedDocumentId", id, "url", url() + "/doc/" + id);
	}

	/** Submits a feed of an uploaded document: IN_QUEUE, then IN_PROGRESS and DONE with its processing report on the next polls. */
	private Object createFeed(Call c)
	{
		ObjectNode body = c.json();
		need(body, "feedType", "marketplaceIds", "inputFeedDocumentId");
		ObjectNode input = find("documents", "documentId", body.get("inputFeedDocumentId").asText());
		ObjectNode feed = queue("feeds", obj("feedId", String.valueOf(70000 + ++counter), "feedType", body.get("feedType").asText()),
			f -> f.put("resultFeedDocumentId", document(processingReport(f.get("feedId").asText(), input.path("content").asText()), false)));
		feed.set("marketplaceIds", body.get("marketplaceIds"));
		c.status = 202;
		return obj("feedId", feed.get("feedId").asText());
	}

	/** Stores a report or feed IN_QUEUE; the next polls move it to IN_PROGRESS, then to DONE, where done completes it. */
	private ObjectNode queue(String collection, ObjectNode item, Consumer<ObjectNode> done)
	{
		add(collection, item.put("createdTime", now()).put("processingStatus", "IN_QUEUE"));
		steps.put(item, new ArrayDeque<Runnable>(List.of(() -> item.put("processingStatus", "IN_PROGRESS")
			.put("processingStartTime", now()), () -> done.accept(item.put("processingStatus", "DONE").put("processingEndTime", now())))));
		return item;
	}

	/** A JSON listings feed's processing report: its messages, those without sku or operationType invalid (other feeds: lines after a header). */
	private static String processingReport(String feedId, String content)
	{
		JsonNode json;
		try {
			json = JSON.readTree(content);
		}
		catch (IOException e) {
			json = JSON.createObjectNode();
		}
		ArrayNode issues = JSON.createArrayNode();
		for (JsonNode message : json.path("messages"))
			if (!message.hasNonNull("sku") || !message.hasNonNull("operationType"))
				issues.add(obj("messageId", message.path("messageId").asText(), "code", "InvalidMessage", "severity", "ERROR", "message",
					"The message needs sku and operationType."));
		int processed = json.has("messages") ? json.get("messages").size() : (int) Math.max(0, content.lines().filter(l -> !l.isBlank()).count() - 1);
		ObjectNode report = JSON.createObjectNode();
		report.set("header", obj("sellerId", json.path("header").path("sellerId").asText(), "version", "2.0", "feedId", feedId));
		report.set("issues", issues);
		report.putObject("summary").put("errors", issues.size()).put("warnings", 0).put("messagesProcessed", processed)
			.put("messagesAccepted", processed - issues.size()).put("messagesInvalid", issues.size());
		return report.toString();
	}

	/** Where a document's content is read; a restricted report's document only with a restricted data token for its path. */
	private Object documentLink(Call c, String idName)
	{
		ObjectNode document = find("documents", "documentId", c.p("id"));
		if (document.path("restricted").asBoolean() && !restrictedTokens.containsKey(c.r.headers().get("x-amz-access-token")))
			throw denied();
		granted(c);
		ObjectNode link = obj(idName, c.p("id"), "url", url() + "/doc/" + c.p("id"));
		if (document.has("compressionAlgorithm"))
			link.set("compressionAlgorithm", document.get("compressionAlgorithm"));
		return link;
	}

	/** A document's content, gzipped when its compressionAlgorithm is GZIP. */
	private Object documentContent(Call c) throws IOException
	{
		ObjectNode document = find("documents", "documentId", c.p("id"));
		byte[] content = document.path("content").asText().getBytes(StandardCharsets.UTF_8);
		if (!"GZIP".equals(document.path("compressionAlgorithm").asText()))
			return content;
		ByteArrayOutputStream zipped = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
			out.write(content);
		}
		return zipped.toByteArray();
	}

	private Object restrictedDataToken(Call c)
	{
		ObjectNode body = c.json();
		need(body, "restrictedResources");
		for (JsonNode resource : body.get("restrictedResources"))
			need(resource, "method", "path");
		String token = "Atz.sprdt|" + UUID.randomUUID();
		restrictedTokens.put(token, body.get("restrictedResources"));
		return obj("restrictedDataToken", token).put("expiresIn", 3600);
	}

	/** The data elements that the request's restricted data token grants (none without one); one for another method or path is refused. */
	private Set<String> granted(Call c)
	{
		JsonNode resources = restrictedTokens.get(c.r.headers().get("x-amz-access-token"));
		for (JsonNode r : resources == null ? List.<JsonNode>of() : resources)
			if (r.path("method").asText().equalsIgnoreCase(c.r.method()) && c.path.matches(("/" + r.path("path").asText()).replaceFirst("^//", "/")
				.replaceAll("(.)/$", "$1").replaceAll("\\{[^/]+\\}", "[^/]+")))
				return new HashSet<String>(values(r, "dataElements"));
		if (resources != null)
			throw denied();
		return Set.of();
	}

	/** Login with Amazon (form post): an access token for a refresh token, an authorization code (and a new refresh token) or client credentials. */
	private Object accessToken(Call c)
	{
		Map<String, String> form = form(c.r.body());
		String grant = form.get("grant_type");
		String key = Map.of("refresh_token", "refresh_token", "authorization_code", "code", "client_credentials", "scope").get(String.valueOf(grant));
		if (key == null)
			throw new Fail(400, grant == null ? "invalid_request" : "unsupported_grant_type", "Unsupported or missing grant_type: " + grant + ".");
		if (StringUtils.isNullOrEmpty(form.get(key)))
			throw new Fail(400, "invalid_request", "The request is missing " + key + ".");
		ObjectNode answer = obj("access_token", "Atza|" + UUID.randomUUID(), "token_type", "bearer").put("expires_in", 3600);
		if (!grant.equals("client_credentials"))
			answer.put("refresh_token", grant.equals("refresh_token") ? form.get(key) : "Atzr|" + UUID.randomUUID());
		issued.add(answer.get("access_token").asText());
		issued.add(answer.path("refresh_token").asText());
		return answer;
	}

	// ---- helpers

	/** Answers the object as it is, then moves it on by one step. */
	private Object poll(ObjectNode item)
	{
		ObjectNode answer = item.deepCopy();
		Deque<Runnable> pending = steps.get(item);
		if (pending != null && !pending.isEmpty())
			pending.poll().run();
		return answer;
	}

	/** Cancels a report or feed that is still IN_QUEUE. */
	private Object cancel(ObjectNode item)
	{
		if (!"IN_QUEUE".equals(item.path("processingStatus").asText()))
			throw bad("Only an IN_QUEUE request can be cancelled; this one is " + item.path("processingStatus").asText() + ".");
		steps.remove(item.put("processingStatus", "CANCELLED"));
		return null;
	}

	private String document(String content, boolean restricted)
	{
		String id = "amzn1.spdoc.1.4.na." + UUID.randomUUID();
		add("documents", obj("documentId", id, "content", content)).put("restricted", restricted);
		return id;
	}

	private ObjectNode find(String collection, String idName, String id)
	{
		return data(collection).stream().filter(item -> item.path(idName).asText().equals(id)).findFirst()
			.orElseThrow(() -> new Fail(404, "NotFound", "No " + idName + " " + id + " was found."));
	}

	private ObjectNode add(String collection, ObjectNode item)
	{
		data(collection).add(item);
		return item;
	}

	private static void need(JsonNode body, String... names)
	{
		for (String name : names)
			if (body.path(name).isContainerNode() ? body.get(name).isEmpty() : body.path(name).asText().isEmpty())
				throw bad("Missing required parameter: " + name + ".");
	}

	private static ObjectNode payload(JsonNode value)
	{
		ObjectNode answer = JSON.createObjectNode();
		answer.set("payload", value);
		return answer;
	}

	private static void set(ObjectNode root, String path, JsonNode value)
	{
		String[] steps = path.split("\\.");
		ObjectNode node = root;
		for (int i = 0; i < steps.length - 1; i++)
			node = node.has(steps[i]) ? (ObjectNode) node.get(steps[i]) : node.putObject(steps[i]);
		node.set(steps[steps.length - 1], value);
	}

	private static ObjectNode obj(String... pairs)
	{
		ObjectNode node = JSON.createObjectNode();
		for (int i = 0; i < pairs.length; i += 2)
			node.put(pairs[i], pairs[i + 1]);
		return node;
	}

	private static String now()
	{
		return Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	static Fail bad(String message)
	{
		return new Fail(400, "InvalidInput", message);
	}

	private static Fail denied()
	{
		return new Fail(403, "Unauthorized", "Access to requested resource is denied.");
	}
}
