/*
 * Checks the SQL model from both ends: SqlStatement.of parses text into a typed statement whose
 * parts the tests read back, and toString renders a query in one canonical form. Several tests
 * then parse that output again and compare it, so the canonical form has to be stable under
 * reparsing. The last two tests apply the DateAddFunction and SystemVariableHandler rewriters to
 * parsed select items in place.
 */
package CyriVel;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class SqlModelTest
{
	@Test
	void selectParsesAndRendersBack() throws Exception
	{
		SqlStatement statement = SqlStatement.of("select *, OrderId AS id, [Buyer Name] FROM Orders o WHERE (CreatedAfter >= '2024-01-01'"
				+ " OR OrderStatus IN ('Shipped', 'Pending')) AND SellerId = @seller ORDER BY PurchaseDate DESC, OrderId ASC LIMIT 10");
		assertEquals(StatementType.SELECT, statement.getType());
		assertEquals("Orders", statement.getTarget().getName());
		SelectStatement select = (SelectStatement) statement.getQuery();
		ExprList<SelectItem> items = select.getSelectItems();
		assertTrue(items.get(0) instanceof WildcardFilter);
		assertEquals("id", ((Expression) items.get(1)).getAlias());
		assertEquals("Buyer Name", items.get(2).getName());
		// The AND is the root of the WHERE tree. Its left side is the parenthesised OR, whose
		// right side is the IN comparison.
		LogicalCondition where = (LogicalCondition) select.getWhere();
		Comparison in = (Comparison) ((LogicalCondition) where.getLeft()).getRight();
		assertEquals(ComparisonOperator.IN, in.getOperator());
		assertEquals(2, ((ValueRow) in.getRight()).getValues().length);
		assertEquals("@seller", ((Comparison) where.getRight()).getRight().getValue().toString());
		assertEquals("PurchaseDate", select.getOrderBy().get(0).getColumnName());
		assertEquals(10, select.getLimit());
		// Rendering puts keywords in upper case, turns [Buyer Name] into `Buyer Name`, adds AS
		// before the table alias and drops ASC, which is the default order.
		assertEquals("SELECT *, OrderId AS id, `Buyer Name` FROM Orders AS o WHERE (CreatedAfter >= '2024-01-01' OR OrderStatus"
				+ " IN ('Shipped', 'Pending')) AND SellerId = @seller ORDER BY PurchaseDate DESC, OrderId LIMIT 10", select.toString());
	}

	@Test
	void builtSelectOverValuesRendersAndParsesBack() throws Exception
	{
		ExprList<ColumnExpression> columns = new ExprList<>();
		columns.add(new ColumnExpression("AttributeName"));
		columns.add(new ColumnExpression("AttributeValue"));
		ExprList<ValueRow> rows = new ExprList<>();
		// The embedded apostrophe and the null value on the next line test literal escaping, which
		// renders as 'it''s red' and NULL.
		rows.add(new ValueRow(new Literal[] {new Literal(SqlType.STRING, "color"), new Literal(SqlType.STRING, "it's red")}));
		rows.add(new ValueRow(new Literal[] {new Literal(SqlType.STRING, "size"), new Literal(SqlType.STRING, null)}));
		// The select is built with no SQL text at all, so its toString is the only source of SQL
		// for the round trip below.
		SelectStatement select = new SelectStatement(null);
		select.setTable(TableIdentifier.builder("VALUES_DERIVED_TABLE").alias("Attrs")
				.source(new ValuesSource("VALUES_DERIVED_TABLE", "Attrs", rows, columns)).build());
		ExprList<SelectItem> selected = new ExprList<>();
		selected.add(new ColumnExpression("AttributeValue"));
		select.setColumns(selected);
		select.setWhere(new Comparison(new ColumnExpression("AttributeName"), ComparisonOperator.EQUAL, new Literal(SqlType.STRING, "color")));
		String sql = select.toString();
		// A ValuesSource renders as a derived table: the VALUES rows, then AS with the alias, then
		// the column names in parentheses.
		assertEquals("SELECT AttributeValue FROM (VALUES ('color', 'it''s red'), ('size', NULL)) AS Attrs (AttributeName, AttributeValue)"
				+ " WHERE AttributeName = 'color'", sql);
		SqlQuery parsed = SqlStatement.of(sql).getQuery();
		assertEquals("Attrs", parsed.getTable().getAlias());
		assertEquals("it's red", parsed.getTable().getSource().getRows().get(0).getValues()[1].getValue().toString());
		assertEquals(sql, parsed.toString());
	}

	@Test
	void insertParsesColumnsWithTheirValues() throws Exception
	{
		SqlStatement statement = SqlStatement.of("INSERT INTO Destinations (Name, [Resource Id], Count) VALUES ('sqs', @arn, -2);");
		assertEquals(StatementType.INSERT, statement.getType());
		ColumnExpression second = (ColumnExpression) statement.getQuery().getSelectItems().get(1);
		assertEquals("Resource Id", second.getName());
		// Each INSERT column carries the value at the same position in VALUES, so the second
		// column gets the @arn parameter.
		assertEquals("@arn", second.getAssignedValue().getValue().toString());
		assertEquals("INSERT INTO Destinations (Name, `Resource Id`, Count) VALUES ('sqs', @arn, -2)", statement.getQuery().toString());
	}

	@Test
	void updateAndDeleteParseAndRender() throws Exception
	{
		SqlQuery update = SqlStatement.of("UPDATE db.ListingsItems SET Price = 9.5, Note = NULL WHERE SKU = 'a' OR SKU != 'b'").getQuery();
		assertEquals(StatementType.UPDATE, update.getType());
		assertEquals("db.ListingsItems", update.getTable().getFullName());
		// The != written in the input renders as <>.
		assertEquals("UPDATE db.ListingsItems SET Price = 9.5, Note = NULL WHERE SKU = 'a' OR SKU <> 'b'", update.toString());
		SqlQuery delete = SqlStatement.of("delete from `my table` where Id = @p1 and Id = @p2").getQuery();
		assertEquals(StatementType.DELETE, delete.getType());
		assertEquals("my table", delete.getTableName());
		assertEquals("DELETE FROM `my table` WHERE Id = @p1 AND Id = @p2", delete.toString());
	}

	@Test
	void badSqlGivesSyntaxErrors()
	{
		// Each string fails at a different stage: input ending early, a WHERE without an operator,
		// a column and value count mismatch, an unclosed quote, a non-numeric LIMIT, an unknown
		// interval unit, and an extra token after the alias.
		for (String sql : new String[] {"SELECT a FROM", "SELECT a FROM t WHERE a", "INSERT INTO t (a, b) VALUES (1)", "SELECT 'open FROM t",
				"SELECT a FROM t LIMIT x", "SELECT DATE_ADD(d, INTERVAL 1 FORTNIGHT) FROM t", "SELECT a FROM t b c"})
		{
			assertThrows(ProcessingException.class, () -> SqlStatement.of(sql), sql);
		}
		ProcessingException e = assertThrows(ProcessingException.class, () -> SqlStatement.of("UPDATE t SET a 1"));
		// The position is a zero-based character offset: in "UPDATE t SET a 1" the 1 sits at index
		// 15.
		assertEquals("Syntax error at position 15 near '1': expected =.", e.getMessage());
		// A statement whose type is UNKNOWN can be constructed, but asking it for its query fails.
		assertThrows(ProcessingException.class, () -> new SqlStatement("DROP TABLE t", null, StatementType.UNKNOWN).getQuery());
	}

	@Test
	void tokenizerSkipsAQuotedIdentifier() throws Exception
	{
		// The doubled backtick inside `src``s` is an escaped backtick, so the skip has to read
		// past it and stop only at the real closing quote.
		String create = "CREATE TABLE `db`.`src``s` (id INT)";
		SqlTokenizer tokenizer = new SqlTokenizer(create);
		tokenizer.expect("CREATE");
		tokenizer.expect("TABLE");
		Tokens.skipIdentifier(tokenizer, "`");
		// The position ends after the qualified name and the space that follows it, which leaves
		// "(id INT)".
		assertEquals("(id INT)", create.substring(tokenizer.getPosition()));
		// A name that opens with a quote other than the one requested is rejected.
		assertThrows(ProcessingException.class, () -> Tokens.skipIdentifier(new SqlTokenizer("'x'"), "`"));
		assertThrows(ProcessingException.class, () -> new SqlTokenizer("DROP").expect("CREATE"));
	}

	@Test
	void dateAddRewritesTwoArgumentAddAndSubtractCalls() throws Exception
	{
		SelectStatement select = (SelectStatement) SqlStatement.of("SELECT DATE_SUB(OrderDate, INTERVAL 3 MONTH), SUBDATE(d, 5), adddate(d, 2),"
				+ " DATE_ADD(d, INTERVAL 1 YEAR) AS nextYear, DATE_ADD(d, 1, 2), NOW(d, 1), DATE_SUB(d, x) FROM Orders").getQuery();
		FunctionTransformer dateAdd = new DateAddFunction();
		ExprList<SelectItem> items = select.getSelectItems();
		for (int i = 0; i < items.size(); i++)
		{
			// Items the rewriter does not match keep their place in the list. Matched items are
			// replaced at the same index.
			if (dateAdd.matches((Expression) items.get(i)))
			{
				items.set(i, dateAdd.transform((Expression) items.get(i)));
			}
		}
		// An INTERVAL argument becomes a unit plus an amount, and subtraction prefixes -1 *. A
		// plain number counts as DAY and is negated directly, as in SUBDATE(d, 5) becoming -5. An
		// alias stays on the rewritten call. The three-argument call, NOW and the non-numeric
		// DATE_SUB are left unchanged.
		assertEquals("SELECT DATEADD('MONTH', -1 * 3, OrderDate), DATEADD('DAY', -5, d), DATEADD('DAY', 2, d), DATEADD('YEAR', 1, d) AS nextYear,"
				+ " DATE_ADD(d, 1, 2), NOW(d, 1), DATE_SUB(d, x) FROM Orders", select.toString());
	}

	@Test
	void systemVariablesBecomeSystemVariableCalls() throws Exception
	{
		ExprList<SelectItem> items = SqlStatement.of("SELECT @@version AS v, @@sql_mode, LOWER('x'), UPPER(Name), Name FROM t").getQuery().getSelectItems();
		ExpressionHandler handler = new SystemVariableHandler();
		assertTrue(handler.isSystemVariable((Expression) items.get(0)));
		// The alias stays on the converted call, and the variable name becomes a quoted string
		// argument.
		assertEquals("SYSTEM_VARIABLE('@@version') AS v", handler.toSystemVariable((Expression) items.get(0)).toString());
		assertEquals("SYSTEM_VARIABLE('@@sql_mode')", handler.toSystemVariable((Expression) items.get(1)).toString());
		for (int i = 2; i < items.size(); i++)
		{
			assertFalse(handler.isSystemVariable((Expression) items.get(i)), items.get(i).toString());
		}
	}
}
