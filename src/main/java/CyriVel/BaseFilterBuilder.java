package CyriVel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Turns a parsed statement into a request: build() collects the selected columns, the values of an
 * INSERT or UPDATE, the WHERE comparisons the request can carry as filters (the others are
 * postponed, to be applied to the rows) in the request's format, the order, and then builds the
 * request path. Filters and
 * values are stored under StringUtils.toKey of their name.
 */
public abstract class BaseFilterBuilder
{
	protected final SqlQuery statement;
	protected final TableSchema schema;
	protected SchemaDefinitions config;
	protected StatementType statementType;
	protected Hashtable filters = new Hashtable();
	protected Hashtable values = new Hashtable();
	protected final ArrayList<PendingFilter> postponedFilters = new ArrayList<PendingFilter>();
	/** Values of path placeholders that no filter gives, by lower-case name, such as sellerid. */
	protected final Hashtable<String, String> pathOptions = new Hashtable<String, String>();
	protected String requestPath;
	private String nextToken;
	protected ConnectionProperties properties;
	/** The values of the statement's parameters (@name), by name; null when it has none. */
	private java.util.Map<String, Object> statementParameters;

	protected BaseFilterBuilder(SqlQuery statement, TableSchema schema)
	{
		this.statement = statement;
		this.schema = schema;
	}

	/** Builds the request from the statement, ending with its path. */
	public void build() throws ProcessingException
	{
		readStatement();
		buildRequestPath();
	}

	/** Reads the statement's columns, values, filters and order into the request, without its path. */
	protected void readStatement() throws ProcessingException
	{
		if (statement != null)
		{
			statementType = statement.getType();
			if (statementType == StatementType.SELECT)
			{
				prepareColumns();
			}
			else
			{
				collectValues();
			}
			if (statement.getWhere() != null)
			{
				processWhere(statement.getWhere());
			}
			for (Object filter : filters.values())
			{
				if (((FilterValue) filter).getColumn() != null)
				{
					convertFilterValue((FilterValue) filter);
				}
			}
			if (statement instanceof SelectStatement)
			{
				for (OrderByItem order : ((SelectStatement) statement).getOrderBy())
				{
					addOrderBy(order);
				}
			}
		}
	}

	private void collectValues() throws ProcessingException
	{
		for (SelectItem item : statement.getSelectItems())
		{
			Expression value = ((ColumnExpression) item).getAssignedValue();
			values.put(StringUtils.toKey(item.getName()),
				new FilterValue(item.getName(), value == null ? null : parameterValue(value.getValue().toString()), ComparisonOperator.EQUAL, schema.getColumn(item.getName())));
		}
	}

	/**
	 * Walks a WHERE condition: each comparison of a column with a value or an IN list is offered to
	 * visitComparison and, when it is not taken, postponed; so is an OR, which the request can't
	 * carry. The comparisons taken are added to sent. False when something was postponed.
	 */
	protected boolean collectFilters(Condition condition, List<FilterValue> sent, boolean validate) throws ProcessingException
	{
		if (condition instanceof LogicalCondition && ((LogicalCondition) condition).getOperator() == LogicalOperator.And)
		{
			boolean left = collectFilters(((LogicalCondition) condition).getLeft(), sent, validate);
			return collectFilters(((LogicalCondition) condition).getRight(), sent, validate) && left;
		}
		boolean taken = false;
		if (condition instanceof Comparison)
		{
			Comparison comparison = (Comparison) condition;
			Expression left = comparison.getLeft();
			Expression right = comparison.getRight();
			if (left instanceof ColumnExpression && (right instanceof Literal || right instanceof ValueRow))
			{
				Operand column = new Operand(schema.getColumn(left.getName()), left.getName(), null);
				Operand value = right instanceof Literal ? new Operand(null, right.getValue().toString(), null) : new Operand(null, null, texts((ValueRow) right));
				taken = visitComparison(comparison.getOperator(), column, value, validate, comparison);
				if (taken)
				{
					sent.add(new FilterValue(column.text, value.text, comparison.getOperator(), column.column));
				}
			}
		}
		if (!taken)
		{
			postponedFilters.add(new PendingFilter(condition, BoolOperator.Where));
		}
		return taken;
	}

	private static List<String> texts(ValueRow row)
	{
		List<String> texts = new ArrayList<String>();
		for (Expression value : row.getValues())
		{
			texts.add(String.valueOf(value.getValue()));
		}
		return texts;
	}

	/** Offers a comparison of a column (r) with a value (obj) to addComparison. */
	public boolean visitComparison(ComparisonOperator op, Operand r, Operand obj, boolean validate, Condition comparison)
		throws ProcessingException
	{
		return addComparison(op, r, obj, validate);
	}

	/**
	 * The base sends no order: false leaves the rows to be sorted after they are read.
	 */
	public boolean addOrderBy(OrderByItem order)
	{
		return false;
	}

	public abstract void prepareColumns() throws ProcessingException;

	/** Collects the filters of the WHERE condition; false when the rows must still be filtered. */
	public abstract boolean processWhere(Condition where);

	/** Adds the filter of a comparison; false when the request can't carry it. */
	public abstract boolean addComparison(ComparisonOperator op, Operand r, Operand obj, boolean validate) throws ProcessingException;

	public abstract void convertFilterValue(FilterValue filter) throws ProcessingException;

	protected abstract void buildRequestPath() throws ProcessingException;

	/** The path with its query string, once built. */
	public String getPath()
	{
		return requestPath;
	}

	public ArrayList<PendingFilter> getPostponedFilters()
	{
		return postponedFilters;
	}

	/** The filters, by lower-case name. */
	public Hashtable getParameters()
	{
		return filters;
	}

	/** Sets a filter of the request's own (no column), replacing one of the same name. */
	public void putParameter(String name, String value)
	{
		filters.put(StringUtils.toKey(name), new FilterValue(name, value, ComparisonOperator.EQUAL, null));
	}

	public void setStatementType(StatementType statementType)
	{
		this.statementType = statementType;
	}

	/** The token of the page that continues a listing, or null on its first request. */
	public String getNextToken()
	{
		return nextToken;
	}

	public void setNextToken(String nextToken)
	{
		this.nextToken = nextToken;
	}

	/** The seller, the {sellerId} of the paths. */
	public void setSellerId(String sellerId)
	{
		pathOptions.put("sellerid", sellerId);
	}

	public void setProperties(ConnectionProperties properties)
	{
		this.properties = properties;
	}

	/** The connection's PageSize, or null. */
	public String getDefaultPageSize()
	{
		return properties == null ? null : properties.getProperty("PageSize");
	}

	public void setStatementParameters(java.util.Map<String, Object> statementParameters)
	{
		this.statementParameters = statementParameters;
	}

	/** The value of a parameter (@name) that the statement has, else the text. */
	private String parameterValue(String text)
	{
		return text != null && text.startsWith("@") && statementParameters != null && statementParameters.containsKey(text.substring(1))
			? String.valueOf(statementParameters.get(text.substring(1))) : text;
	}
}
