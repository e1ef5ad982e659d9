package CyriVel;

import java.util.Hashtable;

/** Helpers shared by the providers. */
public final class ProviderUtils
{
	private ProviderUtils()
	{
	}

	/** Reads "Name=value;Name=value" pairs; a name without '=' is skipped. */
	public static Hashtable parseConnectionString(String text)
	{
		Hashtable<String, String> values = new Hashtable<String, String>();
		for (String pair : StringUtils.split(text, true, ";")) {
			int pos = pair.indexOf('=');
			if (pos > 0) {
				values.put(pair.substring(0, pos).trim(), pair.substring(pos + 1).trim());
			}
		}
		return values;
	}
}
