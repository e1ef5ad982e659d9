package CyriVel;

/** The branch of select that is rendered when no when branch matches. */
public class OtherwiseTag implements RenderListener
{
	static final KeywordName NAME = new KeywordName("otherwise", "rsb:otherwise", "api:otherwise", "arc:otherwise");
	private final TagElement element;

	public OtherwiseTag(TagElement element)
	{
		this.element = element;
	}

	@Override
	public void execute(RenderContext context) throws ProcessingException
	{
		element.renderChildren(context);
	}
}
