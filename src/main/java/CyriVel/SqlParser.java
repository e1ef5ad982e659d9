/*
 * Parses SQL text into the statement model by recursive descent. parse builds one tokenizer over
 * the text, statement picks the branch by the first keyword, and each clause method takes tokens
 * from that shared tokenizer in the order SQL writes them. Conditions nest so that OR binds looser
 * than AND: or() is built from and(), and and() from comparison(). An unexpected token raises the
 * tokenizer's syntax error naming what was expected.
 */
package CyriVel;

import java.util.Arrays;

/**
 * Parses the statements that SqlStatement.of is given: SELECT (select list, FROM a table or a
 * VALUES derived table, WHERE, ORDER BY, LIMIT), INSERT of one row, UPDATE and DELETE.
 */
final class SqlParser
{
	/**
	 * Used as the ValuesSource name and the table name of every VALUES derived table.
	 */
	private static final String DERIVED_TABLE = "VALUES_DERIVED_TABLE";
	/**
	 * Opening characters of a quoted identifier. A single quote is not among them, so '...' is
	 * always a string literal and never a name.
	 */
	private static final String QUOTES = "`\"[";
	// Words that end a select item or a table reference instead of naming its alias.
	private static final String[] CLAUSES = {"FROM", "WHERE", "ORDER", "LIMIT", "SET"};

	private final SqlTokenizer tokens;

	private SqlParser(String sql)
	{
		tokens = new SqlTokenizer(sql);
	}

	static SqlQuery parse(String sql) throws ProcessingException
	{
		SqlParser parser = new SqlParser(sql);
		SqlQuery query = parser.statement();
		// The semicolon is optional, but any other leftover token fails: in "SELECT a FROM t x y",
		// x becomes the alias and the error points at y.
		parser.tokens.accept(";");
		if (parser.tokens.peek() != null)
		{
			throw parser.tokens.error("the end of the statement");
		}
		return query;
	}

	private SqlQuery statement() throws ProcessingException
	{
		if (tokens.accept("SELECT"))
		{
			return select();
		}
		if (tokens.accept("INSERT"))
		{
			tokens.expect("INTO");
			return insert(new InsertStatement(table()));
		}
		if (tokens.accept("UPDATE"))
		{
			UpdateStatement update = new UpdateStatement(table());
			tokens.expect("SET");
			// Each "column = expression" pair is kept as a ColumnExpression that carries its new
			// value.
			do
			{
				String column = identifier();
				tokens.expect("=");
				update.columns.add(new ColumnExpression(column, expression()));
			}
			while (tokens.accept(","));
			update.where = where();
			return update;
		}
		if (tokens.accept("DELETE"))
		{
			tokens.expect("FROM");
			DeleteStatement delete = new DeleteStatement(table());
			delete.where = where();
			return delete;
		}
		throw tokens.error("SELECT, INSERT, UPDATE or DELETE");
	}

	private SelectStatement select() throws ProcessingException
	{
		// The table stays null unless FROM follows, so "SELECT @@x" has no table.
		SelectStatement select = new SelectStatement(null);
		do
		{
			if (tokens.accept("*"))
			{
				select.columns.add(new WildcardFilter());
			}
			else
			{
				Expression item = expression();
				// Takes "a AS b" or "a b", but not "a FROM", because FROM is in CLAUSES.
				item.alias = alias();
				select.columns.add(item);
			}
		}
		while (tokens.accept(","));
		if (tokens.accept("FROM"))
		{
			select.table = table();
		}
		select.where = where();
		if (tokens.accept("ORDER"))
		{
			tokens.expect("BY");
			do
			{
				String column = identifier();
				// ASC is looked for only when DESC is absent. Both are optional, and neither means
				// ascending.
				boolean descending = tokens.accept("DESC");
				if (!descending)
				{
					tokens.accept("ASC");
				}
				select.orderBy.add(new OrderByItem(column, descending));
			}
			while (tokens.accept(","));
		}
		if (tokens.accept("LIMIT"))
		{
			String limit = tokens.peek();
			// Only plain digits pass. "1.5" comes as one token and fails, and "-" is a separate
			// token, so a negative limit cannot parse.
			if (limit == null || !limit.matches("[0-9]+"))
			{
				throw tokens.error("a number");
			}
			select.limit = Integer.parseInt(tokens.next());
		}
		return select;
	}

	private InsertStatement insert(InsertStatement insert) throws ProcessingException
	{
		tokens.expect("(");
		ExprList<String> names = new ExprList<>();
		do
		{
			names.add(identifier());
		}
		while (tokens.accept(","));
		tokens.expect(")");
		tokens.expect("VALUES");
		Expression[] values = row();
		// For example, "(a, b) VALUES (1)" fails as naming 2 columns but giving 1 value.
		if (values.length != names.size())
		{
			throw new ProcessingException("SQL", "The INSERT names " + names.size() + " columns but gives " + values.length + " values.");
		}
		for (int i = 0; i < values.length; i++)
		{
			insert.columns.add(new ColumnExpression(names.get(i), values[i]));
		}
		return insert;
	}

	private TableIdentifier table() throws ProcessingException
	{
		// A parenthesis starts a VALUES derived table with one or more rows. AS is optional, but
		// the alias is required, and a column list may follow it.
		if (tokens.accept("("))
		{
			tokens.expect("VALUES");
			ExprList<ValueRow> rows = new ExprList<>();
			do
			{
				rows.add(new ValueRow(row()));
			}
			while (tokens.accept(","));
			tokens.expect(")");
			tokens.accept("AS");
			String alias = identifier();
			ExprList<ColumnExpression> columns = new ExprList<>();
			if (tokens.accept("("))
			{
				do
				{
					columns.add(new ColumnExpression(identifier()));
				}
				while (tokens.accept(","));
				tokens.expect(")");
			}
			ValuesSource source = new ValuesSource(DERIVED_TABLE, alias, rows, columns);
			return TableIdentifier.builder(DERIVED_TABLE).alias(alias).source(source).build();
		}
		// Dotted names shift left, with at most two dots: "t" gives {null, null, t}, "s.t" gives
		// {null, s, t}, and "c.s.t" gives {c, s, t}.
		String[] parts = {null, null, identifier()};
		for (int i = 0; i < 2 && tokens.accept("."); i++)
		{
			parts = new String[] {parts[1], parts[2], identifier()};
		}
		return TableIdentifier.builder(parts[0], parts[1], parts[2]).alias(alias()).build();
	}

	/** The alias after AS, or a word that starts no clause; null when there is none. */
	private String alias() throws ProcessingException
	{
		String next = tokens.peek();
		// Clause words are compared in upper case, so a lower-case "where" is not taken as an
		// alias either.
		if (tokens.accept("AS") || Tokens.isIdentifier(next, QUOTES) && !Arrays.asList(CLAUSES).contains(next.toUpperCase()))
		{
			return identifier();
		}
		return null;
	}

	private Condition where() throws ProcessingException
	{
		return tokens.accept("WHERE") ? or() : null;
	}

	private Condition or() throws ProcessingException
	{
		Condition condition = and();
		while (tokens.accept("OR"))
		{
			// Left-associative: "a OR b OR c" builds ((a OR b) OR c).
			condition = new LogicalCondition(condition, LogicalOperator.Or, and());
		}
		return condition;
	}

	private Condition and() throws ProcessingException
	{
		Condition condition = comparison();
		while (tokens.accept("AND"))
		{
			condition = new LogicalCondition(condition, LogicalOperator.And, comparison());
		}
		return condition;
	}

	private Condition comparison() throws ProcessingException
	{
		// A leading parenthesis is always read as a grouped condition, so a comparison's left side
		// cannot begin with "(".
		if (tokens.accept("("))
		{
			Condition condition = or();
			tokens.expect(")");
			return condition;
		}
		Expression left = expression();
		String symbol = tokens.peek();
		for (ComparisonOperator operator : ComparisonOperator.values())
		{
			// Symbols match ignoring case, and "!=" counts as NOT_EQUAL. IN takes a parenthesized
			// list as a ValueRow, and every other operator takes one expression.
			if (operator.getSymbol().equalsIgnoreCase(symbol) || operator == ComparisonOperator.NOT_EQUAL && "!=".equals(symbol))
			{
				tokens.next();
				return new Comparison(left, operator, operator == ComparisonOperator.IN ? new ValueRow(row()) : expression());
			}
		}
		throw tokens.error("a comparison operator");
	}

	private Expression[] row() throws ProcessingException
	{
		tokens.expect("(");
		return arguments().toArray(new Expression[0]);
	}

	/** The comma-separated expressions up to the closing parenthesis, which is taken too. */
	private ExprList<Expression> arguments() throws ProcessingException
	{
		ExprList<Expression> values = new ExprList<>();
		// An immediate ")" gives an empty list, as in a call with no arguments.
		if (!tokens.accept(")"))
		{
			do
			{
				values.add(expression());
			}
			while (tokens.accept(","));
			tokens.expect(")");
		}
		return values;
	}

	private Expression expression() throws ProcessingException
	{
		String token = tokens.peek();
		if (token == null)
		{
			throw tokens.error("an expression");
		}
		char first = token.charAt(0);
		if (first == '\'')
		{
			tokens.next();
			return new Literal(SqlType.STRING, unquote(token));
		}
		if (Character.isDigit(first) || token.equals("-"))
		{
			// The tokenizer returns "-" as its own token, so "-5" becomes the literal "-5", while
			// "- x" fails for want of a number.
			String sign = tokens.accept("-") ? "-" : "";
			String number = tokens.peek();
			if (number == null || !Character.isDigit(number.charAt(0)))
			{
				throw tokens.error("a number");
			}
			return new Literal(SqlType.NUMBER, sign + tokens.next());
		}
		if (token.startsWith("@@"))
		{
			tokens.next();
			ExprList<Expression> variable = new ExprList<>();
			// An @@ variable becomes a FunctionExpression with an empty name and the variable as
			// its one Literal argument.
			variable.add(new Literal(token));
			return new FunctionExpression("", variable);
		}
		if (first == '@' || token.equalsIgnoreCase("NULL"))
		{
			// @parameters and NULL become Literals with no type given.
			return new Literal(tokens.next());
		}
		if (token.equalsIgnoreCase("INTERVAL"))
		{
			tokens.next();
			Expression amount = expression();
			// The unit is upper-cased before matching, so "INTERVAL 3 day" gives DAY.
			String unit = identifier().toUpperCase();
			for (IntervalUnit intervalUnit : IntervalUnit.values())
			{
				if (intervalUnit.name().equals(unit))
				{
					return new IntervalNode(amount, intervalUnit);
				}
			}
			throw new ProcessingException("SQL", "Unknown interval unit " + unit + ".");
		}
		String name = identifier();
		if (tokens.accept("("))
		{
			// A name followed by "(" is a function call, and its name is upper-cased.
			return new FunctionExpression(name.toUpperCase(), arguments());
		}
		return new ColumnExpression(name);
	}

	private String identifier() throws ProcessingException
	{
		String token = tokens.peek();
		if (!Tokens.isIdentifier(token, QUOTES))
		{
			throw tokens.error("a name");
		}
		tokens.next();
		// Quoted identifiers lose their quotes, and bare ones are kept as written.
		return QUOTES.indexOf(token.charAt(0)) >= 0 ? unquote(token) : token;
	}

	/** The text between the quotes, with each doubled closing quote made single. */
	private static String unquote(String token)
	{
		// For example, "[a]]b]" gives "a]b" and "'it''s'" gives "it's".
		String close = token.startsWith("[") ? "]" : token.substring(0, 1);
		return token.substring(1, token.length() - 1).replace(close + close, close);
	}
}
