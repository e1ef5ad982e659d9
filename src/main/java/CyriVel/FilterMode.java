package CyriVel;

/** The mode of a ValueFilter. */
public enum FilterMode
{
	WILDCARD;

	public static FilterMode wildcard()
	{
		return WILDCARD;
	}
}
