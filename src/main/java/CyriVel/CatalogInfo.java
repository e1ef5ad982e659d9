package CyriVel;

/** A catalog (database) that a connection lists. */
public class CatalogInfo
{
	private final String name;

	public CatalogInfo(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}
}
