package CyriVel;

/** An error of a control, with its code: IdcrlTicketRequest throws it to its host (602 for a missing URN). */
public class ErrorSink extends RuntimeException
{
	private final int code;

	public ErrorSink(int code, String message)
	{
		super(message);
		this.code = code;
	}

	public int getCode()
	{
		return code;
	}
}
