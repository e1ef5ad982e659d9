package CyriVel;

/** An operation that the dialect does not offer. */
public class NotSupportedException extends ProcessingException
{
	public NotSupportedException(String message)
	{
		super("", message);
	}
}
