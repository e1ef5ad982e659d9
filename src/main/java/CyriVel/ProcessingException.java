package CyriVel;

/**
 * The checked error of the project: where it arose (a component or tag name), its message and an
 * optional numeric code.
 */
public class ProcessingException extends Exception
{
	private final String source;
	private int code;

	public ProcessingException(String source, String message)
	{
		super(message);
		this.source = source;
	}

	public ProcessingException(String source, String message, int code)
	{
		this(source, message);
		this.code = code;
	}

	public ProcessingException(String source, String message, Throwable cause)
	{
		super(message, cause);
		this.source = source;
	}

	public String getSource()
	{
		return source;
	}

	public int getCode()
	{
		return code;
	}
}
