package CyriVel;

import java.io.OutputStream;
import java.util.Map;
import java.util.Vector;

/**
 * One rendering of a template: its items (a default item and named ones), its output and feed
 * streams, the tags being rendered, the current line and the errors reported.
 */
public class RenderContext
{
	private final RsbItem defaultItem;
	private final Map<String, RsbItem> items;
	private final OutputStream output;
	OutputStream feedStream;
	private final Vector<RenderListener> tags = new Vector<RenderListener>();
	private int lineNumber;
	private ProcessingException reported;
	/** Each failure once, as "line N: message", N being the line of the innermost tag it arose in. */
	public final Vector<String> errors = new Vector<String>();

	/** items is kept, not copied: the items that setm sets or creates are seen in it. */
	public RenderContext(RsbItem defaultItem, Map<String, RsbItem> items, OutputStream output, OutputStream feedStream)
	{
		this.defaultItem = defaultItem;
		this.items = items;
		this.output = output;
		this.feedStream = feedStream;
	}

	/** Parses the template and renders its tags in order; text outside the tags is not written. */
	public void render(String template) throws ProcessingException
	{
		TagElement.parse(template).renderChildren(this);
	}

	public OutputStream getOutputStream()
	{
		return output;
	}

	public RsbItem getDefaultSource()
	{
		return defaultItem;
	}

	/** The named item; an item not there yet is created empty. */
	public RsbItem getSource(String name)
	{
		return items.computeIfAbsent(name, key -> new RsbItem());
	}

	public void setLineNumber(int line)
	{
		lineNumber = line;
	}

	public void pushTag(RenderListener tag)
	{
		tags.add(tag);
	}

	public void popTag(RenderListener tag)
	{
		tags.remove(tag);
	}

	public void reportError(RenderListener tag, ProcessingException error)
	{
		if (error != reported) {
			reported = error;
			errors.add("line " + lineNumber + ": " + error.getMessage());
		}
	}
}
