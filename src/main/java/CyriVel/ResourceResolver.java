package CyriVel;

/**
 * Resolves and assigns resources by URI.
 */
public interface ResourceResolver
{
	public ResolvedResource resolve(String uri, int driverSO) throws ProcessingException;

	public void assign(String uri, String body, String uriType) throws ProcessingException;
}
