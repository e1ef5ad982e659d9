package CyriVel;

import java.text.MessageFormat;

/**
 * Builds the project's ProcessingExceptions (the files also call it Errors, RequestErrors,
 * ExceptionWrapper, Exceptions and DialectErrors).
 */
public final class ErrorFactory
{
	private ErrorFactory()
	{
	}

	public static ProcessingException create(String message)
	{
		return new ProcessingException("", message);
	}

	/** The message is a MessageFormat pattern with {0}, {1} ... placeholders. */
	public static ProcessingException create(String message, Object... args)
	{
		return new ProcessingException("", MessageFormat.format(message, args));
	}
}
