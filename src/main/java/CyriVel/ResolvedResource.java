package CyriVel;

/** What a ResourceResolver gives for a URI: the resource's body and its type. */
public class ResolvedResource
{
	public String body;
	public String uriType;
}
