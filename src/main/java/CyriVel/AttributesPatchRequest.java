package CyriVel;

import java.util.HashMap;
import java.util.Hashtable;

public class AttributesPatchRequest extends AbstractMarketplaceRequest {
	
	// set when the statement targets the attributes table, which is sent to the /json endpoint
	private boolean jsonMode = false;
	
	@Override
	public void send(MarketRequest request, SqlStatement statement, ExecutionContext context) throws ProcessingException
	{
		prepareRequest(request, statement, context);
		jsonMode = StringUtils.equals("ListingsItemsAttributes", statement.getTarget().getName());
		if (fullReplace || StringUtils.equals("ListingsItemsAttributes",resourceName)) {
			sendRequest("PATCH", "application/json-patch+json", buildPatchBody(request, fullReplace), buildUrl(getUrlSuffix(), this, new Hashtable<>()));
		} else {
			sendRequest("PUT", "application/json", payloadBuilder.build(false, request), buildUrl(getUrlSuffix(), this, new Hashtable<>()));
		}			
		setMaxAttempts(1);
	}

	@Override
	public String getHttpMethod()
	{
		if(fullReplace || StringUtils.equals("ListingsItemsAttributes",resourceName))
			return "PATCH";
		else
			return "PUT";
	}

	@Override
	protected String getUrlSuffix()
	{
		if (jsonMode) {
			return "/json";
		}
		return super.getUrlSuffix();
	}

	// Builds the JSON patch document; without fullReplace every attribute in the group of the changed attribute is replaced.
	public String buildPatchBody(ConnectionProperties connection, boolean fullReplace) throws ProcessingException {

		Hashtable<String, FieldValue> row = this.payloadBuilder.getRowValues();
		Hashtable<String, FieldValue> keys = this.payloadBuilder.getKeyValues();
		JsonBuilder jsonBuilder = new JsonBuilder();

		final String sellerId;
		final String sku;
		final String productType = getRequiredValue(row, "ProductType".toLowerCase(), true);
		jsonBuilder.add("/json/productType", productType, JsonType.STRING);
		if(fullReplace) {
			final String attributeObject = getRequiredValue(row, "attributes", true);
			final String formattedAttributes;
			if (attributeObject.startsWith("[") && attributeObject.endsWith("]")) {
				formattedAttributes = attributeObject;
			} else if (attributeObject.startsWith("{") && attributeObject.endsWith("}")) {
				formattedAttributes = "[" + attributeObject + "]";
			} else {
				throw ErrorFactory.invalidFormat("The {0} column accepts only JSON formatted values.", "Attributes");
			}
			jsonBuilder.add("/json/patches", formattedAttributes, JsonType.RAW);
		} else {
			sellerId = getRequiredValue(keys, "SellerId", true);
			sku = getRequiredValue(keys, "SKU", true);
			final String attrName  = getRequiredValue(row, "AttributeName",true);
			try
			{	
				QueryStatement queryStatement = queryAttributeRows((MarketRequest) connection, sellerId, sku, attrName);
				final RegexPattern regexp = new RegexPattern("([_A-Za-z]+)\\/([0-9]+)\\/(.*)");
				RegexPattern attrRegexp = new RegexPattern("(([_A-Za-z0-9]+)([\\/])*)");
				HashMap<String, Integer> index = new HashMap<>();
				HashMap<String, String> valueChanges = new HashMap<>();
				int patchPathIndex = 0;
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
					// 12 is java.sql.Types.VARCHAR
					patchPath = (String) queryStatement.getValue(columns.get("AttributePath"), 12);
					value = (String) queryStatement.getValue(columns.get("AttributeValue"), 12);
					name = (String) queryStatement.getValue(columns.get("AttributeName"), 12);
					patchGroup = (String) queryStatement.getValue(columns.get("AttributeGroup"), 12);
					if (valueChanges.size() > 0 && valueChanges.containsKey(name)) {
						value = valueChanges.get(name);
					}
					PathMatch pathMatcher = regexp.match(patchPath);

					if (!index.containsKey(patchGroup)) {
						index.put(patchGroup, patchPathIndex);
						patchPathIndex += 1;
					}
					jsonBuilder.add("/json/patches[" + index.get(patchGroup) + "]/op", "replace",JsonType.STRING);
					jsonBuilder.add("/json/patches[" + index.get(patchGroup) + "]/path","/attributes/" + pathMatcher.group(1),JsonType.STRING);
					jsonBuilder.add("/json/patches[" + index.get(patchGroup) + "]/value[0]" + buildAttributePath(attrRegexp.match(pathMatcher.group(3))), value, StringUtils.isBlank(value)||StringUtils.equals(value, "null") ? JsonType.NULL : JsonType.STRING);				
				} 		
			}catch(Exception x) {
				throw RequestErrors.wrap(x);
			}
			keys.put("SellerId", new FieldValue("SellerId", sellerId));
			keys.put("SKU", new FieldValue("SKU", sku));
		}
		return jsonBuilder.toString();

	}

	private QueryStatement queryAttributeRows(MarketRequest marketConnection, String sellerId, String productSKU, String attrName) throws Exception {
		SelectStatement queryBuilder = buildValuesTable(marketConnection, sellerId, productSKU);
		ExprList columns = new ExprList<>();	
		columns.add(new ColumnExpression("AttributeGroup"));
		queryBuilder.setColumns(columns);

		Condition condition = new Comparison(new ColumnExpression("AttributeName"), Operator.EQUAL, new Literal(SqlType.STRING, attrName));
		queryBuilder.setWhere(condition);
		QueryStatement statement = marketConnection.getQueryService().executeQuery(
				new QueryCall(marketConnection, new ExecuteRequest(SqlStatement.of(queryBuilder.toString()), 1)),new RowLimit(), 0);		
		Literal [] rowLit = new Literal[1];
		while(statement.next() == true) {
			rowLit [0] = new Literal(SqlType.STRING,(String) statement.getValue(0, 12));
		}	
		columns.add(new ColumnExpression( "AttributeName"));
		columns.add(new ColumnExpression( "AttributePath"));
		columns.add(new ColumnExpression( "AttributeValue"));
		queryBuilder.setColumns(columns); 
		condition = new Comparison(new ColumnExpression("AttributeGroup"), Operator.IN, new ValueRow(rowLit));
		queryBuilder.setWhere(condition);
		statement = marketConnection.getQueryService().executeQuery(
				new QueryCall(marketConnection, new ExecuteRequest(SqlStatement.of(queryBuilder.toString()), 1)),new RowLimit(), 0);
		return statement;
	}

	private String buildAttributePath(PathMatch matcher) {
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
	private SelectStatement buildValuesTable(MarketRequest marketConnection, String sellerId, String sku) throws Exception {
		final String valuesQuery = "SELECT AttributeName, AttributePath, AttributeGroup, AttributeValue FROM ListingsItemsAttributes WHERE SKU = '" + String.valueOf(sku).replace("'", "''") + "' AND SellerId = '" + String.valueOf(sellerId).replace("'", "''") + "'";
		QueryStatement statement =  marketConnection.getQueryService().executeQuery(
				new QueryCall(marketConnection, new ExecuteRequest(SqlStatement.of(valuesQuery), 1)),new RowLimit(), 0);
		ExprList columns = new ExprList<>();
		columns.add(new ColumnExpression( "AttributeName"));
		columns.add(new ColumnExpression( "AttributePath"));
		columns.add(new ColumnExpression( "AttributeGroup"));
		columns.add(new ColumnExpression( "AttributeValue"));		
		HashMap<String,Integer> columnVector = null;
		ExprList rows = new ExprList<>();
		while(statement.next() == true) {
			if (columnVector == null)
			{
				columnVector = new HashMap<>();
				ParamValue[] colsRef = statement.getColumns();
				for (int i = 0; i < colsRef.length; i++)
				{
					columnVector.put(colsRef[i].getName(), i);
				}
			}
			Literal []row = new Literal[4];
			row[0] = new Literal(SqlType.STRING,(String) statement.getValue(columnVector.get("AttributeName"), 12));
			row[1] = new Literal(SqlType.STRING,(String) statement.getValue(columnVector.get("AttributePath"), 12));
			row[2] = new Literal(SqlType.STRING,(String) statement.getValue(columnVector.get("AttributeGroup"), 12));
			row[3] = new Literal(SqlType.STRING,(String) statement.getValue(columnVector.get("AttributeValue"), 12));		
			rows.add(new ValueRow(row));

		}
		SelectStatement queryBuilder =new SelectStatement(null);
		ValuesSource derivedSource = new ValuesSource("VALUES_DERIVED_TABLE","ListingsItemsAttributes",rows,columns);
		queryBuilder.setTable(TableIdentifier.builder("VALUES_DERIVED_TABLE").alias("ListingsItemsAttributes").schema((TableSchema) null).parent((TableIdentifier) null).options((TableOptions) null).source(derivedSource).build());
		return queryBuilder;

	}

	private String getRequiredValue(Hashtable<String, FieldValue> values, String key, boolean notNull) throws ProcessingException
	{
		FieldValue field = values.get(StringUtils.toKey(key));
		if (field == null)
		{
			if (notNull == true)
			{
				throw ErrorFactory.missingColumn(key);
			}
			else
			{
				return "";
			}
		}

		String value = field.getValue();
		if (notNull == true && StringUtils.isBlank(value))
		{
			throw ErrorFactory.missingColumn(key);
		}

		return value;
	}
}
