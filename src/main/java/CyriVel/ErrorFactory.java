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
}
