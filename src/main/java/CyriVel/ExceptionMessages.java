package CyriVel;

/** The text that describes an exception. */
final class ExceptionMessages
{
	private ExceptionMessages()
	{
	}

	/** The exception's message, or its class and message when it has none. */
	static String getMessage(Exception exception)
	{
		return exception.getMessage() != null ? exception.getMessage() : exception.toString();
	}
}
