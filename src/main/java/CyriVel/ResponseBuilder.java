package CyriVel;

/** Turns a built error description into the exception a caller receives. */
public final class ResponseBuilder
{
	private ResponseBuilder()
	{
	}

	public static ProcessingException toException(RequestBuilder error)
	{
		return new ProcessingException("", error.message, error.code);
	}
}
