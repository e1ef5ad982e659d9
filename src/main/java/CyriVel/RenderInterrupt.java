package CyriVel;

/** Thrown inside a select's branch to end the select. */
public class RenderInterrupt extends ProcessingException
{
	public RenderInterrupt(String source, String message)
	{
		super(source, message);
	}
}
