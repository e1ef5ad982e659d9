package CyriVel;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.ArrayList;
import java.util.List;

/**
 * Checks that a text is JSON, through Jackson, and reads a
 * document's nodes by path.
 */
public class JsonValidator
{
	private static final ObjectMapper MAPPER = new ObjectMapper();
	private String text;

	public void setText(String text)
	{
		this.text = text;
	}

	public void parse() throws InvalidJsonException
	{
		try {
			MAPPER.readTree(text);
		} catch (JsonProcessingException e) {
			throw new InvalidJsonException(e.getOriginalMessage(), e);
		}
	}

	/** The document of the text. */
	public static JsonNode read(String text) throws ProcessingException
	{
		try {
			return MAPPER.readTree(text);
		} catch (JsonProcessingException e) {
			throw ErrorFactory.wrap(e, "Invalid JSON: {0}", e.getOriginalMessage());
		}
	}

	/**
	 * The steps of a path such as /json/payload/Orders or summaries/productType: a leading json step
	 * is the document's root, which the other paths start from too.
	 */
	public static String[] steps(String path)
	{
		String steps = path.replaceAll("^/?(json(/|$))?|/$", "");
		return steps.isEmpty() ? new String[0] : steps.split("/");
	}

	/**
	 * The nodes at the path from the node: a step [n] is the n-th element (from 1) of an array, a
	 * name the member of an object, or of each object of an array.
	 */
	public static List<JsonNode> select(JsonNode node, String path)
	{
		List<JsonNode> nodes = List.of(node);
		for (String step : steps(path)) {
			List<JsonNode> next = new ArrayList<JsonNode>();
			for (JsonNode current : nodes) {
				if (step.matches("\\[\\d+\\]")) {
					current = current.get(Integer.parseInt(step.substring(1, step.length() - 1)) - 1);
					if (current != null) {
						next.add(current);
					}
					continue;
				}
				for (JsonNode item : current.isArray() ? current : List.of(current)) {
					if (item.has(step)) {
						next.add(item.get(step));
					}
				}
			}
			nodes = next;
		}
		return nodes;
	}

	/** The nodes at the path (none for a null path), each array taken as its elements: the items of a repeat path. */
	public static List<JsonNode> items(JsonNode node, String path)
	{
		List<JsonNode> items = new ArrayList<JsonNode>();
		for (JsonNode found : path == null ? List.<JsonNode>of() : select(node, path)) {
			if (found.isArray()) {
				found.forEach(items::add);
			} else {
				items.add(found);
			}
		}
		return items;
	}

	/** Of the paths, the deepest that holds nodes of the node, or null when none does. */
	public static String deepest(JsonNode node, String[] paths)
	{
		String found = null;
		for (String path : paths) {
			if (!select(node, path).isEmpty() && (found == null || steps(path).length > steps(found).length)) {
				found = path;
			}
		}
		return found;
	}
}
