package CyriVel;

/** A branch of select: its tags are rendered when its value equals the select's value. */
public class WhenTag
{
	static final KeywordName NAME = new KeywordName("when", "rsb:when", "api:when", "arc:when");
	private final TagElement element;
	private TemplateExpression value;

	public WhenTag(TagElement element)
	{
		this.element = element;
		for (TagAttribute attribute : element.attributes) {
			if (attribute.getName().equalsIgnoreCase("value")) {
				value = new TemplateExpression(attribute.getValue(), element);
			}
		}
	}

	public boolean accepts(String selected, RenderContext context) throws ProcessingException
	{
		return value != null && selected.equals(value.evaluate(context));
	}

	public void handle(RenderContext context) throws ProcessingException
	{
		element.renderChildren(context);
	}
}
