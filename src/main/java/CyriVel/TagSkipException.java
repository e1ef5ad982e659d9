package CyriVel;

/** Thrown by a branch to end its rendering early; the branch still counts as taken. */
public class TagSkipException extends ProcessingException
{
	public TagSkipException(String source, String message)
	{
		super(source, message);
	}
}
