package CyriVel;

/** JSON text that does not parse. */
public class InvalidJsonException extends Exception
{
	public InvalidJsonException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
