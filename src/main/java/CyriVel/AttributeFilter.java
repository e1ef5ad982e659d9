package CyriVel;

/**
 * Which attribute keys an RsbItem collects: a namespace pattern (null for unprefixed keys only), a
 * name pattern, whether the patterns use wildcards, and whether the filter excludes.
 */
public class AttributeFilter
{
	public String namespacePattern;
	public String namePattern;
	public boolean useWildcards;
	public boolean exclude;
}
