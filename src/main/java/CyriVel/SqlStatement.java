package CyriVel;

import java.util.Map;

/**
 * A SQL statement as the project runs it: its text, the values of its parameters and its kind, with
 * the statement model parsed from the text.
 */
public class SqlStatement
{
	private final String text;
	private final Map<String, Object> parameters;
	private final StatementType type;
	private SqlQuery query;

	public SqlStatement(String text, Map<String, Object> parameters, StatementType type)
	{
		this.text = text;
		this.parameters = parameters;
		this.type = type;
	}

	/** Parses the text; the kind is the parsed statement's. */
	public static SqlStatement of(String sql) throws ProcessingException
	{
		SqlQuery query = SqlParser.parse(sql);
		SqlStatement statement = new SqlStatement(sql, null, query.getType());
		statement.query = query;
		return statement;
	}

	public String getText()
	{
		return text;
	}

	public StatementType getType()
	{
		return type;
	}

	/** The values of the parameters that the text names (@name), by that name; null when none. */
	public Map<String, Object> getParameters()
	{
		return parameters;
	}

	/** The statement model, parsed from the text when first asked for. */
	public SqlQuery getQuery() throws ProcessingException
	{
		if (query == null)
		{
			query = SqlParser.parse(text);
		}
		return query;
	}

	/** The table that the statement reads or writes. */
	public TableIdentifier getTarget() throws ProcessingException
	{
		return getQuery().getTable();
	}
}
