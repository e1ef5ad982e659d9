/*
 * Sends a change to a listing item's attributes, either as a JSON Patch PATCH request or as a PUT
 * of the report request's post data. execute picks the verb with the same test that type()
 * reports. When the statement targets ListingsItemsAttributes, the request element becomes /json.
 * For a PATCH without full replacement, buildPatchBody snapshots the item's attribute rows into an
 * inline VALUES table. It then finds every group containing the changed attribute and emits one
 * replace operation per group, substituting the new value for the changed attribute.
 */
package CyriVel;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class AttributesPatchRequest extends AbstractMarketplaceRequest {
	
	// set when the statement targets the attributes table, which is sent to the /json endpoint
	private boolean jsonMode = false;
	
	@Override
	public void execute(ConnectionProperties request, SqlStatement statement, ResponseHandler context) throws ProcessingException
	{
		init(request, statement, context);
		// Must be set before the send below, because repeatElement() reads it when the writer
		// argument is built.
		jsonMode = StringUtils.equals("ListingsItemsAttributes", statement.getTarget().getName());
		// Same condition as type(), so the verb reported and the verb sent always agree.
		if (fullReplace || StringUtils.equals("ListingsItemsAttributes",reportType)) {
			send("PATCH", "application/json-patch+json", buildPatchBody(request, fullReplace), createWriter(repeatElement(), this, new Hashtable<>()));
		} else {
			send("PUT", "application/json", reportRequest.buildPostData(false, request), createWriter(repeatElement(), this, new Hashtable<>()));
		}			
		flush(1);
	}

	@Override
	public String type()
	{
		if(fullReplace || StringUtils.equals("ListingsItemsAttributes",reportType))
			return "PATCH";
		else
			return "PUT";
	}

	@Override
	protected String repeatElement()
	{
		if (jsonMode) {
			return "/json";
		}
		return super.repeatElement();
	}

	// Builds the JSON patch document; without fullReplace every attribute in the group of the changed attribute is replaced.
	public String buildPatchBody(ConnectionProperties connection, boolean fullReplace) throws ProcessingException {

		// row holds the column values being written, and keys holds the filter values that
		// identify the item.
		Hashtable<String, FilterValue> row = this.reportRequest.values;
		Hashtable<String, FilterValue> keys = this.reportRequest.getParameters();
		JsonBuilder jsonBuilder = new JsonBuilder();

		final String sellerId;
		final String sku;
		final String productType = getRequiredValue(row, "ProductType".toLowerCase(), true);
		jsonBuilder.put("/json/productType", productType, JsonTypes.STRING);
		if(fullReplace) {
			final String attributeObject = getRequiredValue(row, "attributes", true);
			final String formattedAttributes;
			// A JSON array is passed through as the patch list, and a single object is wrapped
			// into a one-element array, e.g. {"op":"add"} becomes [{"op":"add"}]. Any other text
			// is rejected; only the first and last characters are checked.
			if (attributeObject.startsWith("[") && attributeObject.endsWith("]")) {
				formattedAttributes = attributeObject;
			} else if (attributeObject.startsWith("{") && attributeObject.endsWith("}")) {
				formattedAttributes = "[" + attributeObject + "]";
			} else {
				throw ErrorFactory.create("The {0} column accepts only JSON formatted values.", "Attributes");
			}
			jsonBuilder.put("/json/patches", formattedAttributes, JsonTypes.RAW);
		} else {
			sellerId = getRequiredValue(keys, "SellerId", true);
			sku = getRequiredValue(keys, "SKU", true);
			final String attrName  = getRequiredValue(row, "AttributeName",true);
			try
			{	
				// Rows come back for every attribute in any group that contains attrName, so the
				// other values of those groups are resent with their stored values.
				QueryStatement queryStatement = queryAttributeRows(connection, sellerId, sku, attrName);
				// Splits a stored path such as item_name/0/value into the attribute name
				// (item_name), the numeric element index (0) and the remainder (value).
				final RegexPatternWrapper regexp = new RegexPatternWrapper("([_A-Za-z]+)\\/([0-9]+)\\/(.*)");
				// Matches each word segment of the remainder, optionally followed by slashes, for
				// buildAttributePath.
				RegexPatternWrapper attrRegexp = new RegexPatternWrapper("(([_A-Za-z0-9]+)([\\/])*)");
				// index maps each AttributeGroup to a patch position, assigned in the order the
				// groups are first met, so all rows of one group write into the same patches
				// entry.
				HashMap<String, Integer> index = new HashMap<>();
				HashMap<String, String> valueChanges = new HashMap<>();
				int patchPathIndex = 0;
				// Only the edited attribute is in valueChanges; rows for other attributes keep
				// their stored value.
				valueChanges.put(getRequiredValue(row, "AttributeName",true),getRequiredValue(row, "AttributeValue".toLowerCase(),true));
				HashMap<String, Integer> columns = null;
				while (queryStatement.next())
				{
					String patchPath;
					String value;
					String name;
					String patchGroup;
					if (columns == null)
					{
						columns = new HashMap<>();
						ParamValue[] colsRef = queryStatement.getColumns();
						for (int i = 0; i < colsRef.length; i++)
						{
							columns.put(colsRef[i].getName(), i);
						}
						
					}
					patchPath = (String) queryStatement.getConverted(columns.get("AttributePath"), Types.VARCHAR);
					value = (String) queryStatement.getConverted(columns.get("AttributeValue"), Types.VARCHAR);
					name = (String) queryStatement.getConverted(columns.get("AttributeName"), Types.VARCHAR);
					patchGroup = (String) queryStatement.getConverted(columns.get("AttributeGroup"), Types.VARCHAR);
					if (valueChanges.size() > 0 && valueChanges.containsKey(name)) {
						value = valueChanges.get(name);
					}
					RegexMatch pathMatcher = regexp.createMatcher(patchPath);

					if (!index.containsKey(patchGroup)) {
						index.put(patchGroup, patchPathIndex);
						patchPathIndex += 1;
					}
					// For a first group g1, path item_name/0/value and value Blue, these lines
					// write patches[0]/op = replace, patches[0]/path = /attributes/item_name and
					// patches[0]/value[0]/value = Blue. A blank value or the text null is written
					// as JSON null.
					jsonBuilder.put("/json/patches[" + index.get(patchGroup) + "]/op", "replace",JsonTypes.STRING);
					jsonBuilder.put("/json/patches[" + index.get(patchGroup) + "]/path","/attributes/" + pathMatcher.group(1),JsonTypes.STRING);
					jsonBuilder.put("/json/patches[" + index.get(patchGroup) + "]/value[" + pathMatcher.group(2) + "]" + buildAttributePath(attrRegexp.createMatcher(pathMatcher.group(3))), value, StringUtils.isBlank(value)||StringUtils.equals(value, "null") ? JsonTypes.NULL : JsonTypes.STRING);				
				} 		
			}catch(Exception x) {
				throw ErrorFactory.wrap(x);
			}
			// The filters are put back as plain EQUAL comparisons on the item that was patched.
			keys.put("SellerId", new FilterValue("SellerId", sellerId, ComparisonOperator.EQUAL, null));
			keys.put("SKU", new FilterValue("SKU", sku, ComparisonOperator.EQUAL, null));
		}
		return jsonBuilder.toString();

	}

	/**
	 * Runs two queries against the snapshot from buildValuesTable. The first selects the
	 * AttributeGroup of every row named attrName; the second selects all rows whose group is in
	 * that list. The column list is extended in place, so the second result has AttributeGroup,
	 * AttributeName, AttributePath and AttributeValue, which callers look up by name.
	 */
	private QueryStatement queryAttributeRows(ConnectionProperties marketConnection, String sellerId, String productSKU, String attrName) throws Exception {
		SelectStatement queryBuilder = buildValuesTable(marketConnection, sellerId, productSKU);
		ExprList columns = new ExprList<>();	
		columns.add(new ColumnExpression("AttributeGroup"));
		queryBuilder.setColumns(columns);

		Condition condition = new Comparison(new ColumnExpression("AttributeName"), ComparisonOperator.EQUAL, new Literal(SqlType.STRING, attrName));
		queryBuilder.setWhere(condition);
		QueryStatement statement = marketConnection.getQueryService().executeQuery(
				new RequestContext(marketConnection, new ExecuteRequest(SqlStatement.of(queryBuilder.toString()), 1)),new RowLimit(), 0);		
		ArrayList<Literal> rowLit = new ArrayList<>();
		while(statement.next() == true) {
			rowLit.add(new Literal(SqlType.STRING,(String) statement.getConverted(0, Types.VARCHAR)));
		}	
		columns.add(new ColumnExpression( "AttributeName"));
		columns.add(new ColumnExpression( "AttributePath"));
		columns.add(new ColumnExpression( "AttributeValue"));
		queryBuilder.setColumns(columns); 
		condition = new Comparison(new ColumnExpression("AttributeGroup"), ComparisonOperator.IN, new ValueRow(rowLit.toArray(new Literal[0])));
		queryBuilder.setWhere(condition);
		statement = marketConnection.getQueryService().executeQuery(
				new RequestContext(marketConnection, new ExecuteRequest(SqlStatement.of(queryBuilder.toString()), 1)),new RowLimit(), 0);
		return statement;
	}

	/**
	 * Turns a remainder such as value/0/language_tag into /value[0]/language_tag: numeric segments
	 * become bracketed indexes, and other segments become slash-prefixed names.
	 */
	private String buildAttributePath(RegexMatch matcher) {
		StringBuilder attributePath = new StringBuilder();
		do {
			final String attrPath = matcher.group(2);
			if(StringUtils.isNumeric(attrPath)){
				attributePath.append("[").append(attrPath).append("]");
			}else {
				attributePath.append("/").append(attrPath);
			}
		} while(matcher.advance());
		return attributePath.toString();
	}

	// Loads the item's attribute rows into an inline VALUES table so they can be queried again.
	private SelectStatement buildValuesTable(ConnectionProperties marketConnection, String sellerId, String sku) throws Exception {
		// Single quotes in sku and sellerId are doubled, so a value like a'b stays inside its
		// string literal.
		final String valuesQuery = "SELECT AttributeName, AttributePath, AttributeGroup, AttributeValue FROM ListingsItemsAttributes WHERE SKU = '" + String.valueOf(sku).replace("'", "''") + "' AND SellerId = '" + String.valueOf(sellerId).replace("'", "''") + "'";
		QueryStatement statement =  marketConnection.getQueryService().executeQuery(
				new RequestContext(marketConnection, new ExecuteRequest(SqlStatement.of(valuesQuery), 1)),new RowLimit(), 0);
		ExprList columns = new ExprList<>();
		columns.add(new ColumnExpression( "AttributeName"));
		columns.add(new ColumnExpression( "AttributePath"));
		columns.add(new ColumnExpression( "AttributeGroup"));
		columns.add(new ColumnExpression( "AttributeValue"));		
		HashMap<String,Integer> columnIndexes = null;
		ExprList rows = new ExprList<>();
		while(statement.next() == true) {
			if (columnIndexes == null)
			{
				columnIndexes = new HashMap<>();
				ParamValue[] colsRef = statement.getColumns();
				for (int i = 0; i < colsRef.length; i++)
				{
					columnIndexes.put(colsRef[i].getName(), i);
				}
			}
			// Literals are stored in the same order as the columns list, so each VALUES row lines
			// up with those column names.
			Literal []row = new Literal[4];
			row[0] = new Literal(SqlType.STRING,(String) statement.getConverted(columnIndexes.get("AttributeName"), Types.VARCHAR));
			row[1] = new Literal(SqlType.STRING,(String) statement.getConverted(columnIndexes.get("AttributePath"), Types.VARCHAR));
			row[2] = new Literal(SqlType.STRING,(String) statement.getConverted(columnIndexes.get("AttributeGroup"), Types.VARCHAR));
			row[3] = new Literal(SqlType.STRING,(String) statement.getConverted(columnIndexes.get("AttributeValue"), Types.VARCHAR));		
			rows.add(new ValueRow(row));

		}
		SelectStatement queryBuilder =new SelectStatement(null);
		// The derived table is aliased ListingsItemsAttributes, so queries built on this statement
		// use the same table and column names as the real table while reading only the rows loaded
		// here.
		ValuesSource derivedSource = new ValuesSource("VALUES_DERIVED_TABLE","ListingsItemsAttributes",rows,columns);
		queryBuilder.setTable(TableIdentifier.builder("VALUES_DERIVED_TABLE").alias("ListingsItemsAttributes").schema(null).parent(null).options(null).source(derivedSource).build());
		return queryBuilder;

	}

	/**
	 * Looks the key up after normalizing it with StringUtils.toKey. With notNull, a missing or
	 * blank value throws a missing-value error. Without it, a missing entry gives an empty string
	 * and a present value is returned even if blank.
	 */
	private String getRequiredValue(Hashtable<String, FilterValue> values, String key, boolean notNull) throws ProcessingException
	{
		FilterValue field = values.get(StringUtils.toKey(key));
		if (field == null)
		{
			if (notNull == true)
			{
				throw ErrorFactory.missingRequiredValue(false, key);
			}
			else
			{
				return "";
			}
		}

		String value = field.getValue();
		if (notNull == true && StringUtils.isBlank(value))
		{
			throw ErrorFactory.missingRequiredValue(false, key);
		}

		return value;
	}
}
