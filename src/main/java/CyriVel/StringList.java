package CyriVel;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/** A list of text lines, such as the header lines of a request. */
public class StringList extends ArrayList<String>
{
	/** The lines, each ended by CRLF, as UTF-8 bytes. */
	public byte[] toBytes()
	{
		StringBuilder text = new StringBuilder();
		for (String line : this) {
			text.append(line).append("\r\n");
		}
		return text.toString().getBytes(StandardCharsets.UTF_8);
	}
}
