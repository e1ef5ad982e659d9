package CyriVel;

/**
 * Builds the project's ProcessingExceptions.
 */
public final class ErrorFactory
{
	private ErrorFactory()
	{
	}

	/** The message with the arguments in place of {0}, {1} ... (quotes are kept as they are). */
	public static ProcessingException create(String message, Object... args)
	{
		return new ProcessingException("", format(message, args));
	}

	public static ProcessingException missingParameter(String name)
	{
		return create("Missing required parameter: {0}.", name);
	}

	/** A value that a column (or, in a stored procedure, an input) requires is empty. */
	public static ProcessingException missingRequiredValue(boolean isProcedure, String name)
	{
		return create(isProcedure ? "Missing required input '{0}'." : "Missing required value for column '{0}'.", name);
	}

	/** The cause with its own message; a ProcessingException stays as it is. */
	public static ProcessingException wrap(Throwable cause)
	{
		return cause instanceof ProcessingException ? (ProcessingException) cause : new ProcessingException("", cause.getMessage(), cause);
	}

	public static ProcessingException wrap(Throwable cause, String message, Object... args)
	{
		return new ProcessingException("", create(message, args).getMessage(), cause);
	}

	/** Puts the arguments in place of {0}, {1} ... (quotes are kept as they are). */
	public static String format(String message, Object[] args)
	{
		return StringUtils.format(message, args);
	}

	/** An error raised by the named source (a dialect), with the formatted message. */
	public static ProcessingException createError(String source, String message, Object[] args)
	{
		return new ProcessingException(source, format(message, args));
	}

	/** The cause with its own message and the code. */
	public static ProcessingException wrap(Throwable cause, int code)
	{
		return new ProcessingException("", cause.getMessage(), code);
	}
}
