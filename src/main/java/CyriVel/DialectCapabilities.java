package CyriVel;

/**
 * What a dialect offers its host: the properties a connection needs and the features it supports.
 */
public class DialectCapabilities
{
	public String[] requiredProperties = new String[0];
	public boolean extendedSupport;
	public boolean supportsTempTables;
	public boolean supportsNativeQuery;
}
