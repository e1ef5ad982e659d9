package CyriVel;

/** JSON text that does not parse (the files also call it JsonException). */
public class InvalidJsonException extends Exception
{
	public InvalidJsonException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
