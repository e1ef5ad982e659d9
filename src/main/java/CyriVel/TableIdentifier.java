package CyriVel;

/**
 * A table reference: catalog, schema, name and alias, or a VALUES derived table (source).
 * toString renders it as SQL text.
 */
public class TableIdentifier
{
	private final String catalog;
	private final String schema;
	private final String name;
	private final String alias;
	private final ValuesSource source;

	private TableIdentifier(Builder builder)
	{
		catalog = builder.catalog;
		schema = builder.schema;
		name = builder.name;
		alias = builder.alias;
		source = builder.source;
	}

	public static Builder builder(String name)
	{
		return builder(null, null, name);
	}

	public static Builder builder(String catalog, String schema, String name)
	{
		Builder builder = new Builder();
		builder.catalog = catalog;
		builder.schema = schema;
		builder.name = name;
		return builder;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getSchema()
	{
		return schema;
	}

	public String getName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	/** The VALUES table that this reference stands for, or null. */
	public ValuesSource getSource()
	{
		return source;
	}

	/** The non-empty parts of catalog.schema.name. */
	public String getFullName()
	{
		return join(false);
	}

	@Override
	public String toString()
	{
		if (source != null)
		{
			return source.toString();
		}
		return join(true) + (alias == null ? "" : " AS " + Expression.quote(alias));
	}

	private String join(boolean quote)
	{
		StringBuilder text = new StringBuilder();
		for (String part : new String[] {catalog, schema, name})
		{
			if (!StringUtils.isEmpty(part))
			{
				text.append(text.length() == 0 ? "" : ".").append(quote ? Expression.quote(part) : part);
			}
		}
		return text.toString();
	}

	/** Builds a TableIdentifier; catalog, schema and name come from TableIdentifier.builder. */
	public static final class Builder
	{
		private String catalog;
		private String schema;
		private String name;
		private String alias;
		private ValuesSource source;

		public Builder alias(String alias)
		{
			this.alias = alias;
			return this;
		}

		/** The table's columns, its parent table and its options: nothing reads them, so none is kept. */
		public Builder schema(TableSchema tableSchema)
		{
			return this;
		}

		public Builder parent(TableIdentifier parent)
		{
			return this;
		}

		public Builder options(TableOptions options)
		{
			return this;
		}

		public Builder source(ValuesSource source)
		{
			this.source = source;
			return this;
		}

		public TableIdentifier build()
		{
			return new TableIdentifier(this);
		}
	}
}
