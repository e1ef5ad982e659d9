/*
 * Builds one JSON object across calls to put, which all write into the same root; toString gives
 * the document built so far. Each put turns the value into a node by its type, then walks the
 * path's steps from the root. Walking a step creates any missing object or array member, or
 * replaces one of the wrong kind. setUsePaths affects only the puts that follow it.
 */
package CyriVel;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.BooleanNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.node.TextNode;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Writes a JSON document (through Jackson) from values put at paths under /json, such as
 * /json/patches[0]/op: each step is an object member, and [i] an element of an array member.
 * Without paths, a name is a member of the root.
 */
public class JsonBuilder
{
	private static final ObjectMapper MAPPER = new ObjectMapper();
	/**
	 * Splits a step into a name and an optional index: "patches[0]" gives patches and 0, while
	 * "op" gives op and no index.
	 */
	private static final Pattern STEP = Pattern.compile("([^\\[]*)(?:\\[(\\d+)\\])?");
	private final ObjectNode root = MAPPER.createObjectNode();
	private boolean usePaths = true;

	public void setUsePaths(boolean usePaths)
	{
		this.usePaths = usePaths;
	}

	/** Puts the value, of a JsonTypes type, at the path. */
	public void put(String path, String value, int type) throws ProcessingException
	{
		JsonNode node = toNode(value, type);
		// With paths, "/json/patches[0]/op" becomes patches[0] and op; without them, the whole
		// path is one member name.
		String[] steps = usePaths ? path.replaceFirst("^/json/?", "").split("/") : new String[] { path };
		ObjectNode current = root;
		for (int i = 0; i < steps.length; i++)
		{
			Matcher step = STEP.matcher(steps[i]);
			// matches must run before group can read the name and index.
			step.matches();
			String name = step.group(1);
			boolean last = i == steps.length - 1;
			if (step.group(2) == null)
			{
				if (last)
				{
					current.set(name, node);
				}
				else
				{
					current = current.get(name) instanceof ObjectNode ? (ObjectNode) current.get(name) : current.putObject(name);
				}
				continue;
			}
			ArrayNode array = current.get(name) instanceof ArrayNode ? (ArrayNode) current.get(name) : current.putArray(name);
			int index = Integer.parseInt(step.group(2));
			// Pads the array with nulls up to the index: index 2 on an empty array adds three
			// nulls.
			while (array.size() <= index)
			{
				array.addNull();
			}
			if (last)
			{
				array.set(index, node);
			}
			else
			{
				// A padding null or a non-object element becomes an empty object, so the next step
				// can go into it.
				if (!(array.get(index) instanceof ObjectNode))
				{
					array.set(index, MAPPER.createObjectNode());
				}
				current = (ObjectNode) array.get(index);
			}
		}
	}

	private static JsonNode toNode(String value, int type) throws ProcessingException
	{
		try {
			switch (type) {
			case JsonTypes.RAW:
			case JsonTypes.NUMBER:
				// Parsed as JSON text, so "12" becomes a number node; a parse failure is wrapped
				// below.
				return MAPPER.readTree(value);
			case JsonTypes.NULL:
				return NullNode.getInstance();
			case JsonTypes.BOOLEAN:
				// parseBoolean gives true only for "true" in any case; any other text gives false.
				return BooleanNode.valueOf(Boolean.parseBoolean(value.trim()));
			default:
				return TextNode.valueOf(value);
			}
		} catch (Exception e) {
			throw ErrorFactory.wrap(e, "Invalid JSON value: {0}", value);
		}
	}

	@Override
	public String toString()
	{
		return root.toString();
	}
}
