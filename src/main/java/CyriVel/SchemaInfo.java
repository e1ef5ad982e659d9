package CyriVel;

/** A schema that a connection lists, with its catalog. */
public class SchemaInfo
{
	private final String name;
	private final String catalog;

	public SchemaInfo(String name, String catalog)
	{
		this.name = name;
		this.catalog = catalog;
	}

	public String getName()
	{
		return name;
	}

	public String getCatalog()
	{
		return catalog;
	}
}
