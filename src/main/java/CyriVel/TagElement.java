package CyriVel;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A tag of a template: its name, attributes, body text (the text between its start and end tags),
 * child tags, line, location (where its body starts in the template) and the handler made for it.
 */
public class TagElement
{
	private static final Pattern TAG = Pattern.compile(
		"<(/?)([\\w:]+)((?:\\s+[\\w:.-]+\\s*=\\s*(?:\"[^\"]*\"|'[^']*'))*)\\s*(/?)>");
	private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
	/** The tags the engine knows, in the order createHandler makes them. */
	private static final KeywordName[] TAGS = { PrintElement.NAME, ParamSourceTag.SELECT_TOKENS, SetStatement.SET_KIND,
		WhenTag.NAME, OtherwiseTag.NAME };

	String name;
	Vector<TagAttribute> attributes = new Vector<TagAttribute>();
	String body = "";
	int line;
	int location;
	Object handler;
	private final Vector<TagElement> children = new Vector<TagElement>();

	TagElement(String name, int line, int location)
	{
		this.name = name;
		this.line = line;
		this.location = location;
	}

	public Vector<TagElement> getChildren()
	{
		return children;
	}

	public void removeChild(TagElement child)
	{
		children.remove(child);
	}

	public String getText()
	{
		return body;
	}

	/** Renders the child tags in order. */
	void renderChildren(RenderContext context) throws ProcessingException
	{
		for (TagElement child : children) {
			if (child.handler instanceof RenderListener) {
				((RenderListener) child.handler).execute(context);
			}
		}
	}

	/**
	 * Parses a template into a root element whose children are its top-level tags. Only the tags
	 * of TAGS are elements; any other text belongs to the body of the tag around it. Each element
	 * gets its handler once its end tag is read, and a TagHandler then takes its children.
	 */
	static TagElement parse(String text) throws TagParseException
	{
		Deque<TagElement> open = new ArrayDeque<TagElement>();
		open.push(new TagElement(null, 1, 0));
		int line = 1;
		int scanned = 0;
		Matcher matcher = TAG.matcher(text);
		while (matcher.find()) {
			if (kind(matcher.group(2)) < 0) {
				continue;
			}
			for (; scanned < matcher.start(); scanned++) {
				if (text.charAt(scanned) == '\n') {
					line++;
				}
			}
			TagElement element;
			if (matcher.group(1).isEmpty()) {
				element = new TagElement(matcher.group(2), line, matcher.end());
				Matcher attribute = ATTRIBUTE.matcher(matcher.group(3));
				while (attribute.find()) {
					element.attributes.add(new TagAttribute(attribute.group(1),
						attribute.group(2) != null ? attribute.group(2) : attribute.group(3)));
				}
				if (matcher.group(4).isEmpty()) {
					open.push(element);
					continue;
				}
			} else {
				element = open.peek();
				if (!matcher.group(2).equals(element.name)) {
					throw new TagParseException(matcher.group(2), "Unexpected end tag at line " + line + ".", element);
				}
				open.pop();
				element.body = text.substring(element.location, matcher.start());
			}
			element.handler = createHandler(element);
			if (element.handler instanceof TagHandler) {
				for (TagElement child : new Vector<TagElement>(element.children)) {
					((TagHandler) element.handler).bindChild(child);
				}
			}
			open.peek().children.add(element);
		}
		if (open.size() > 1) {
			throw new TagParseException(open.peek().name, "The tag has no end tag.", open.peek());
		}
		return open.peek();
	}

	private static int kind(String name)
	{
		for (int i = 0; i < TAGS.length; i++) {
			if (TAGS[i].matches(name)) {
				return i;
			}
		}
		return -1;
	}

	private static Object createHandler(TagElement element) throws TagParseException
	{
		switch (kind(element.name)) {
		case 0:
			return new PrintElement(element);
		case 1:
			return new ParamSourceTag(element);
		case 2:
			return new SetStatement(element);
		case 3:
			return new WhenTag(element);
		default:
			return new OtherwiseTag(element);
		}
	}
}
