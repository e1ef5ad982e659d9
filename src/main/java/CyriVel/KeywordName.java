package CyriVel;

/** The names a tag is written under: its plain name, its prefixed forms (rsb:, api:, arc:) and aliases. */
class KeywordName
{
	private final String[] names;

	KeywordName(String... names)
	{
		this.names = names;
	}

	boolean matches(String name)
	{
		for (String n : names) {
			if (n.equals(name)) {
				return true;
			}
		}
		return false;
	}

	/** The name the element is written under, or the plain name if it is none of these. */
	String resolveName(TagElement element)
	{
		return matches(element.name) ? element.name : names[0];
	}
}
