package CyriVel;

/** An error in a template tag, raised while it is parsed or rendered; element is the tag. */
public class TagParseException extends ProcessingException
{
	public final TagElement element;

	public TagParseException(String tagName, String message, TagElement element)
	{
		super(tagName, message);
		this.element = element;
	}
}
