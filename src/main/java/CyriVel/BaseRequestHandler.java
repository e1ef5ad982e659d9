package CyriVel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.TextNode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * The base of the marketplace request handlers. Its query side runs a SELECT on an SP-API table
 * (processRequest): the subclass makes the table's request (createRequest), tells the key columns
 * of the criteria (getFieldMetaInfo) and prepares the main job (prepareMainJob: a date range, an
 * error, the coverage). The request then goes to the connection's endpoint with its access token
 * (a restricted data token where the table's configuration asks for one),
 * once for each set of key values that one request may carry and each page that a next token
 * (other:pageTokenPath) gives. The rows are read from the JSON answers at the deepest of the table's
 * repeat paths (other:repeatelement) that they hold, by the columns' xPaths, checked against the
 * filters that the request could not carry, sorted when a sort column is not sortable (isSortable)
 * and cut to the LIMIT; a query that may be paged (canPage) reads no more pages once it has enough.
 * Its operation side runs an action (handleRequest, see ReportRequestHandler): prepare takes the
 * action's request, execute sends what the action's values route and hands on the records read.
 */
public abstract class BaseRequestHandler
{
	/** The parts of a leaf that the columns of a leaf table (other:leaf) take. */
	private static final List<String> LEAF_PARTS = List.of("group", "name", "path", "value");

	protected ConnectionProperties settings;
	/** The statement being run. */
	protected SqlStatement statement;
	protected BaseFilterBuilder request;
	protected TableSchema columnDefinitions;
	/** Each comparison of the WHERE clause, named after its column, with its operator and column. */
	protected ArrayList<FilterValue> criteria;
	/** An error recorded while the main job is prepared; the query ends with it. */
	protected ProcessingException pendingError;
	private final Hashtable<String, FilterValue> keyValues = new Hashtable<String, FilterValue>();
	private DateRange dateRange;
	private CoverageLevel coverage;

	/** Takes the connection whose queries the handler runs. */
	public void initialize(ConnectionProperties globalInfo)
	{
		settings = globalInfo;
	}

	/** Runs the context's SELECT: its rows, with their columns. */
	public QueryResult processRequest(RequestContext context) throws Exception
	{
		statement = context.getStatement();
		SelectStatement job = (SelectStatement) statement.getQuery();
		ValuesSource source = job.getTable() == null ? null : job.getTable().getSource();
		if (source != null) {
			return new QueryResult(-1, values(job, source));
		}
		String schema = settings.getProperty("Schema");
		columnDefinitions = new TableSchema(schema, job.getTableName());
		criteria = new ArrayList<FilterValue>();
		collectCriteria(job.getWhere());
		keyValues.clear();
		dateRange = null;
		coverage = null;
		pendingError = null;
		request = createRequest(columnDefinitions, job);
		if (request == null) {
			throw ErrorFactory.create("Invalid table name '{0}'", job.getTableName());
		}
		ReportRequest report = (ReportRequest) request;
		report.setTableLookup(TableLookup.forSchema(schema));
		report.setPrefix("");
		report.setSellerId(settings.getProperty("SellerId"));
		report.setMarketplaceId(MarketplaceUtils.getMarketplaceId(settings.getProperty("MarketPlace")));
		report.readStatement();
		String includedData = report.getConfig().getProperty("other:includedData");
		if (!StringUtils.isEmpty(includedData)) {
			report.putParameter("includedData", includedData);
		}

		// The values of the first key filter that one request can't carry whole are sent in sets.
		FilterValue keyFilter = null;
		List<String> keySets = new ArrayList<String>();
		for (FilterValue criterion : criteria) {
			Object info = getFieldMetaInfo(criterion, job.getTable(), criterion.getName());
			if (!(info instanceof KeyFilterInfo) || criterion.getColumn() == null) {
				continue;
			}
			keyValues.put(StringUtils.toKey(criterion.getName()), criterion);
			KeyFilterInfo key = (KeyFilterInfo) info;
			FilterValue filter = report.getFilter(StringUtils.defaultIfEmpty(criterion.getColumn().getAttribute("other:filtername"), criterion.getName()));
			String[] values = filter == null ? new String[0] : StringUtils.split(filter.getValue(), ",");
			if (keyFilter == null && key.mode == KeyFilterInfo.Mode.RestrictedIn && values.length > key.max) {
				keyFilter = filter;
				for (int i = 0; i < values.length; i += key.max) {
					keySets.add(String.join(",", Arrays.copyOfRange(values, i, Math.min(values.length, i + key.max))));
				}
			}
		}
		prepareMainJob(job);
		if (isLeafTable()) {
			// The API answers a leaf table's whole item, so the WHERE covers only part of its rows.
			setCoverage(CoverageLevel.Partial);
		}
		if (pendingError != null) {
			throw pendingError;
		}
		if (dateRange != null) {
			addBound(report, ComparisonOperator.BIGGER_EQUAL, dateRange.fromName, dateRange.from);
			addBound(report, ComparisonOperator.SMALLER, dateRange.toName, dateRange.to);
		}

		boolean sortHere = false;
		for (OrderByItem order : job.getOrderBy()) {
			sortHere |= !isSortable(columnDefinitions.getColumn(order.getColumnName()), order);
		}
		List<Condition> checks = new ArrayList<Condition>();
		if (coverage == CoverageLevel.Partial) {
			checks.add(job.getWhere());
		} else {
			for (PendingFilter filter : report.getPostponedFilters()) {
				checks.add(filter.getFilter() == Expressions.MATCH_ALL ? job.getWhere() : filter.getFilter());
			}
		}
		int limit = job.getLimit();
		boolean stopAtLimit = !sortHere && checks.isEmpty() && canPage(context);
		String tokenPath = report.getConfig().getProperty("other:pageTokenPath");
		List<Object[]> rows = new ArrayList<Object[]>();
		for (String keySet : keySets.isEmpty() ? Arrays.asList((String) null) : keySets) {
			String token = null;
			do {
				if (keySet != null) {
					report.putParameter(keyFilter.getName(), keySet);
				}
				report.setNextToken(token);
				ApiField.INSTANCE.apply(report);
				report.buildRequestPath();
				JsonNode answer = send(report);
				readRows(answer, report, rows);
				token = tokenPath == null ? null : text(JsonValidator.select(answer, tokenPath));
			} while (!StringUtils.isEmpty(token) && !(stopAtLimit && rows.size() >= limit));
		}
		return new QueryResult(-1, result(job, rows, checks, sortHere));
	}

	/** The rows that meet the checks, sorted here when sortHere is set, up to the LIMIT, in the selected columns. */
	private ResultRows result(SelectStatement job, List<Object[]> rows, List<Condition> checks, boolean sortHere) throws ProcessingException
	{
		List<Object[]> kept = new ArrayList<Object[]>();
		for (Object[] row : rows) {
			boolean meets = true;
			for (Condition check : checks) {
				meets = meets && matches(check, row);
			}
			if (meets) {
				kept.add(row);
			}
		}
		if (sortHere) {
			kept.sort((a, b) -> compareRows(a, b, job.getOrderBy()));
		}
		List<Integer> selected = new ArrayList<Integer>();
		for (SelectItem item : job.getSelectItems()) {
			for (int i = 0; i < columnDefinitions.getColumns().length; i++) {
				if (item instanceof WildcardFilter || item instanceof ColumnExpression && i == index(item.getName())) {
					selected.add(i);
				}
			}
		}
		ParamValue[] columns = new ParamValue[selected.size()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = columnDefinitions.getColumns()[selected.get(i)];
		}
		ResultRows result = new ResultRows(columns, Converters.DEFAULT);
		for (int r = 0; r < kept.size() && (job.getLimit() < 0 || r < job.getLimit()); r++) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < row.length; i++) {
				row[i] = kept.get(r)[selected.get(i)];
			}
			result.addRow(row);
		}
		return result;
	}

	/** The SELECT over a VALUES table: the rows that meet its WHERE clause, sorted, in the selected columns. */
	private ResultRows values(SelectStatement job, ValuesSource values) throws ProcessingException
	{
		ParamValue[] columns = new ParamValue[values.getColumns().size()];
		for (int i = 0; i < columns.length; i++) {
			columns[i] = new ParamValue(values.getColumns().get(i).getName(), values.getColumns().get(i).getName());
		}
		columnDefinitions = new TableSchema(columns);
		List<Object[]> rows = new ArrayList<Object[]>();
		for (ValueRow row : values.getRows()) {
			Object[] texts = new Object[columns.length];
			for (int i = 0; i < texts.length; i++) {
				Value value = row.getValues()[i].getValue();
				texts[i] = value == null || value.getType() == null && "NULL".equalsIgnoreCase(value.toString()) ? null : value.toString();
			}
			rows.add(texts);
		}
		return result(job, rows, job.getWhere() == null ? List.of() : List.of(job.getWhere()), true);
	}

	/** The rows of the call's SELECT, as processRequest reads them (the limit being the SELECT's own). */
	public QueryStatement executeQuery(RequestContext call, RowLimit limit, int timeout) throws Exception
	{
		return processRequest(call).getRows();
	}

	/** The base makes no request. */
	protected BaseFilterBuilder createRequest(TableSchema arguments, SqlQuery job)
	{
		return null;
	}

	/** Whether the API sorts by the column; the base sorts the rows itself. */
	protected boolean isSortable(ParamValue column, OrderByItem context)
	{
		return false;
	}

	/** Whether the query may stop reading pages at its limit; the base reads them all. */
	protected boolean canPage(RequestContext fetch)
	{
		return false;
	}

	/** A KeyFilterInfo for a key column of the table; the base knows no keys. */
	protected Object getFieldMetaInfo(FilterValue param, TableIdentifier table, String columnName) throws ProcessingException
	{
		return null;
	}

	protected void prepareMainJob(SelectStatement mainJob)
	{
	}

	/** The criteria on key columns, by lower-case column name. */
	protected Hashtable getKeyValues()
	{
		return keyValues;
	}

	/** Restricts the table's request to the range's bounds. */
	protected void setDateRange(TableIdentifier table, DateRange range)
	{
		dateRange = range;
	}

	protected void setCoverage(CoverageLevel level)
	{
		coverage = level;
	}

	private void collectCriteria(Condition condition)
	{
		if (condition instanceof LogicalCondition) {
			collectCriteria(((LogicalCondition) condition).getLeft());
			collectCriteria(((LogicalCondition) condition).getRight());
		} else if (condition instanceof Comparison && ((Comparison) condition).getLeft() instanceof ColumnExpression) {
			Comparison comparison = (Comparison) condition;
			String name = comparison.getLeft().getName();
			Expression right = comparison.getRight();
			criteria.add(new FilterValue(name, right instanceof Literal ? right.getValue().toString() : null, comparison.getOperator(),
				index(name) < 0 ? null : columnDefinitions.getColumns()[index(name)]));
		}
	}

	/** The index of the table's column of the name in any case, or -1. */
	private int index(String name)
	{
		ParamValue[] columns = columnDefinitions.getColumns();
		for (int i = 0; i < columns.length; i++) {
			if (columns[i].getName().equalsIgnoreCase(name)) {
				return i;
			}
		}
		return -1;
	}

	private void addBound(ReportRequest report, ComparisonOperator operator, String name, DateTimeValue bound) throws ProcessingException
	{
		if (bound != null) {
			ParamValue column = columnDefinitions.getColumn(name);
			report.addComparison(operator, new Operand(column, column.getName(), null), new Operand(null, bound.toString(), null), false);
		}
	}

	/**
	 * The JSON answer of a GET of the request's path, with the access token, or a restricted data
	 * token for the path where the table's configuration asks for one (other:rdt, other:requiresrdt).
	 */
	private JsonNode send(ReportRequest report) throws ProcessingException
	{
		DataRecord headers = new DataRecord();
		headers.put("x-amz-access-token", StringUtils.defaultIfEmpty(MarketplaceUtils.getAccessToken(settings), ""));
		headers.put("httpmethod", "GET");
		MarketplaceUtils.authorize(settings, report, new HttpRequest(settings, headers), headers, StringUtils.toBoolean(report.getConfig().getProperty("other:rdt"), false),
			StringUtils.toBoolean(report.getConfig().getProperty("other:requiresrdt"), false), report.getResourcePath());
		HttpRequest http = new HttpRequest(settings, headers);
		http.setUrl(MarketplaceUtils.getEndpoint(settings) + report.getPath());
		http.setAccept("application/json");
		return JsonValidator.read(new HttpExecutor(http).executeChecked("json").body());
	}

	/**
	 * Adds a row for each item at the repeat path; in a leaf table (ListingsItemsAttributes), a row
	 * for each value under the item.
	 */
	private void readRows(JsonNode answer, ReportRequest report, List<Object[]> rows) throws ProcessingException
	{
		String repeat = report.getConfig().getProperty("other:repeatelement");
		if (repeat == null) {
			throw ErrorFactory.create("other:repeatelement not configured for table.");
		}
		String path = JsonValidator.deepest(answer, StringUtils.split(repeat, ","));
		boolean leafTable = isLeafTable();
		for (JsonNode item : JsonValidator.items(answer, path)) {
			List<String[]> leaves = new ArrayList<String[]>();
			if (leafTable) {
				leaves(item, "", leaves);
			} else {
				leaves.add(null);
			}
			for (String[] leaf : leaves) {
				rows.add(row(item, report, leaf));
			}
		}
	}

	/** Whether the table's rows are the values under an item (columns with other:leaf). */
	private boolean isLeafTable()
	{
		return Arrays.stream(columnDefinitions.getColumns()).anyMatch(c -> c.getAttribute("other:leaf") != null);
	}

	/**
	 * The values of the columns: a mirror column's from its filter, a leaf column's from the leaf,
	 * the others' from the item at their xPath.
	 */
	private Object[] row(JsonNode item, ReportRequest report, String[] leaf) throws ProcessingException
	{
		ParamValue[] columns = columnDefinitions.getColumns();
		Object[] row = new Object[columns.length];
		for (int i = 0; i < columns.length; i++) {
			ParamValue column = columns[i];
			String text;
			if (StringUtils.toBoolean(column.getAttribute("other:mirror"), false)) {
				text = null;
				for (Object name : report.getFieldMappings().keySet()) {
					text = column.getName().equalsIgnoreCase((String) name) ? (String) report.getFieldMappings().get(name) : text;
				}
			} else if (leaf != null && column.getAttribute("other:leaf") != null) {
				text = leaf[LEAF_PARTS.indexOf(column.getAttribute("other:leaf"))];
			} else {
				String path = StringUtils.defaultIfEmpty(column.getAttribute("other:fullXPath"), StringUtils.defaultIfEmpty(column.getAttribute("other:xPath"), ""));
				text = text(JsonValidator.select(item, path.isEmpty() || path.endsWith("/") ? path + column.getName() : path));
			}
			row[i] = text == null ? null : Converters.DEFAULT.convert(text, column.getType(), 0);
		}
		return row;
	}

	/**
	 * The values under a node: each its group (the first step), name (the steps without indexes,
	 * joined by dots, a last "value" left out), path (the steps joined by /) and text.
	 */
	private static void leaves(JsonNode node, String path, List<String[]> leaves)
	{
		if (node.isValueNode()) {
			String[] steps = path.split("/");
			List<String> names = new ArrayList<String>();
			for (String step : steps) {
				if (!step.matches("\\d+")) {
					names.add(step);
				}
			}
			if (names.size() > 1 && names.get(names.size() - 1).equals("value")) {
				names.remove(names.size() - 1);
			}
			leaves.add(new String[] { steps[0], String.join(".", names), path, node.asText() });
			return;
		}
		String prefix = path.isEmpty() ? "" : path + "/";
		if (node.isArray()) {
			for (int i = 0; i < node.size(); i++) {
				leaves(node.get(i), prefix + i, leaves);
			}
		} else {
			node.fields().forEachRemaining(member -> leaves(member.getValue(), prefix + member.getKey(), leaves));
		}
	}

	/** The texts of the nodes, joined by ", " (an object or array as JSON), or null for none. */
	private static String text(List<JsonNode> nodes)
	{
		List<String> texts = new ArrayList<String>();
		for (JsonNode node : nodes) {
			texts.add(node.isValueNode() ? node.asText() : node.toString());
		}
		return texts.isEmpty() ? null : String.join(", ", texts);
	}

	/** Whether the row meets the condition (a comparison of a column with a value, or an AND or OR of them); null is met. */
	private boolean matches(Condition condition, Object[] row) throws ProcessingException
	{
		if (condition instanceof LogicalCondition) {
			LogicalCondition logical = (LogicalCondition) condition;
			boolean left = matches(logical.getLeft(), row);
			return logical.getOperator() == LogicalOperator.And ? left && matches(logical.getRight(), row) : left || matches(logical.getRight(), row);
		}
		if (!(condition instanceof Comparison)) {
			return true;
		}
		Comparison comparison = (Comparison) condition;
		int index = index(comparison.getLeft().getName());
		Object value = index < 0 ? null : row[index];
		Expression right = comparison.getRight();
		if (value == null) {
			return false;
		}
		switch (comparison.getOperator()) {
		case IN:
			for (Expression item : ((ValueRow) right).getValues()) {
				if (compare(value, item) == 0) {
					return true;
				}
			}
			return false;
		case LIKE:
			return WildcardMatcher.matches(value.toString(), String.valueOf(right.getValue()).replace('%', '*').replace('_', '?'));
		case EQUAL:
			return compare(value, right) == 0;
		case NOT_EQUAL:
			return compare(value, right) != 0;
		case BIGGER:
			return compare(value, right) > 0;
		case BIGGER_EQUAL:
			return compare(value, right) >= 0;
		case SMALLER:
			return compare(value, right) < 0;
		default:
			return compare(value, right) <= 0;
		}
	}

	/** The value against a constant, as numbers, dates or texts. */
	private static int compare(Object value, Expression constant) throws ProcessingException
	{
		String text = String.valueOf(constant.getValue());
		if (value instanceof Number) {
			return Double.compare(((Number) value).doubleValue(), Double.parseDouble(text));
		}
		if (value instanceof DateTimeValue) {
			return ((DateTimeValue) value).compareTo(DateTimeValue.parse(text));
		}
		return value.toString().compareTo(text);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private int compareRows(Object[] a, Object[] b, List<OrderByItem> orderBy)
	{
		for (OrderByItem order : orderBy) {
			Object x = a[index(order.getColumnName())];
			Object y = b[index(order.getColumnName())];
			int result = x == null ? (y == null ? 0 : -1) : y == null ? 1 : ((Comparable) x).compareTo(y);
			if (result != 0) {
				return order.isDescending() ? -result : result;
			}
		}
		return 0;
	}

	// ---- the operation side: an action run by handleRequest

	/**
	 * The action's request (MarketplaceRequest) in the three parts it plays: the connection whose
	 * action's parameters are read, the template whose properties, fields and output records the
	 * action writes, and the context whose access token its requests carry.
	 */
	protected MarketplaceRequest connection;
	protected MarketplaceRequest template;
	protected MarketplaceRequest context;
	/** The action's settings: the request's properties, with the constraint types that apply to the action. */
	protected ConnectionProperties config;
	/** The values of the action's parameters, and those that route its request (url, requestType, postdata, token, repeatelementxpath). */
	protected ParamMap params;
	protected ApiEndpoint endpoint;
	/** The HTTP request that execute sends. */
	protected HttpRequest sender;
	protected String requestUrl;

	/** Runs the request's action; the base runs none. */
	public void handleRequest(MarketplaceRequest request) throws ProcessingException
	{
		throw ErrorFactory.create("The action {0} is not supported.", request.getProperty("Action"));
	}

	/** Takes the request whose action runs next. */
	protected void prepare(MarketplaceRequest request)
	{
		connection = template = context = request;
		params = request.getParameterValues();
		config = new ConnectionProperties();
		config.putAll(request);
		endpoint = new ApiEndpoint(request, params);
		sender = new HttpRequest(request);
	}

	/**
	 * Sends the request that the values route (url, requestType, postdata as its JSON body, and
	 * token as its access token, else the context's) and hands the filler a record of each object at
	 * repeatelementxpath (the whole answer without one) in the JSON answer, or in its member of the
	 * filler's payload name: the object's members by name, an object or array as JSON text.
	 */
	protected void execute(HttpRequest sender, ParamMap params, RequestFiller filler, MarketplaceRequest context) throws ProcessingException
	{
		String token = params.get("token");
		sender.setUrl(params.get("url"));
		sender.setMethod(params.get("requestType"));
		sender.setHeader("x-amz-access-token", StringUtils.defaultIfEmpty(StringUtils.isEmpty(token) ? MarketplaceUtils.getAccessToken(context) : token, ""));
		if (!StringUtils.isEmpty(params.get("postdata"))) {
			sender.setContentType("application/json");
			sender.setBody(params.get("postdata"));
		}
		JsonNode answer = JsonValidator.read(StringUtils.defaultIfEmpty(new HttpExecutor(sender).executeChecked("json").body(), "{}"));
		String payload = filler instanceof PayloadName ? ((PayloadName) filler).getPayloadName() : null;
		for (JsonNode item : JsonValidator.items(payload == null ? answer : answer.path(payload), StringUtils.defaultIfEmpty(params.get("repeatelementxpath"), "/json"))) {
			ParamMap record = new ParamMap();
			item.fields().forEachRemaining(member -> record.set(member.getKey(), text(List.of(member.getValue()))));
			filler.fillRequestParams(record);
		}
	}

	/** A JSON object of the values, each a JSON text or a list of JSON texts (an array). */
	@SuppressWarnings("unchecked")
	protected String toJson(Hashtable values)
	{
		StringBuilder json = new StringBuilder();
		for (Object name : values.keySet()) {
			Object value = values.get(name);
			json.append(json.length() == 0 ? "{" : ",").append(TextNode.valueOf((String) name)).append(':')
				.append(value instanceof List ? "[" + String.join(",", (List<String>) value) + "]" : value);
		}
		return json.length() == 0 ? "{}" : json.append('}').toString();
	}

	/** Whether reports of the type hold restricted data (ApiConstants.REPORT_TYPES), whose documents only a restricted data token reads. */
	public static boolean isRestrictedReportType(String reportType)
	{
		return ApiConstants.REPORT_TYPES.contains(reportType);
	}
}
