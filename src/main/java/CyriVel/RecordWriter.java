package CyriVel;

import com.fasterxml.jackson.databind.JsonNode;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads a JSON answer into records for a listener: each node at the repeat path (the deepest of its
 * |-separated alternatives that the answer holds; each element of an array there) is a record of
 * its members' values (an object or array as JSON text) by name, or by the alias of the member's
 * full path. The listener gets each record as the item values of the writer's context.
 */
public class RecordWriter
{
	private final ConnectionProperties context;
	private Hashtable aliases = new Hashtable();
	private String repeatPath = "/json";
	private RecordListener listener;

	public RecordWriter(ConnectionProperties context)
	{
		this.context = context;
	}

	public void setAliases(Hashtable aliases)
	{
		this.aliases = aliases;
	}

	public void setRepeatPath(String repeatPath)
	{
		this.repeatPath = repeatPath;
	}

	public void setListener(RecordListener listener)
	{
		this.listener = listener;
	}

	/** Hands on the records of the answer; an empty answer has none. */
	public void write(String answer) throws ProcessingException
	{
		JsonNode document = JsonValidator.read(StringUtils.isBlank(answer) ? "{}" : answer);
		String path = JsonValidator.deepest(document, StringUtils.split(repeatPath, "|"));
		if (path == null) {
			return;
		}
		String prefix = ("/json/" + String.join("/", JsonValidator.steps(path))).replaceAll("/$", "") + "/";
		for (JsonNode item : JsonValidator.items(document, path)) {
			context.getItemValues().clear();
			item.fields().forEachRemaining(member -> context.getItemValues().put(StringUtils.valueOrDefault(aliases.get(prefix + member.getKey()), member.getKey()),
				member.getValue().isNull() ? null : member.getValue().isValueNode() ? member.getValue().asText() : member.getValue().toString()));
			listener.onRecord(context);
		}
	}
}
