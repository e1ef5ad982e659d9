package CyriVel;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A text in which [attr] stands for an attribute of the context's default item and [item.attr]
 * for one of the named item; the rest is taken as written.
 */
public class TemplateExpression
{
	private static final Pattern REFERENCE = Pattern.compile("\\[([^\\[\\]]+)\\]");
	private final String text;
	private final boolean emptyIfMissing;

	public TemplateExpression(String text, TagElement element)
	{
		this(text, element, true);
	}

	/**
	 * With emptyIfMissing false, a reference to an attribute that is not set makes the whole
	 * value null; with true it stands for an empty text.
	 */
	public TemplateExpression(String text, TagElement element, boolean emptyIfMissing)
	{
		this.text = text;
		this.emptyIfMissing = emptyIfMissing;
	}

	public String evaluate(RenderContext context) throws ProcessingException
	{
		StringBuilder result = new StringBuilder();
		Matcher matcher = REFERENCE.matcher(text);
		while (matcher.find()) {
			String reference = matcher.group(1);
			int dot = reference.indexOf('.');
			RsbItem item = dot == -1 ? context.getDefaultSource() : context.getSource(reference.substring(0, dot));
			String value = item.getAttribute(reference.substring(dot + 1));
			if (value == null && !emptyIfMissing) {
				return null;
			}
			matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
		}
		return matcher.appendTail(result).toString();
	}
}
