package CyriVel;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/** Base64 text to bytes, handed on to java.util.Base64 (line breaks in the text are skipped). */
final class Base64Utils
{
	private Base64Utils()
	{
	}

	static byte[] decode(String text)
	{
		return Base64.getMimeDecoder().decode(text);
	}

	/** The text's own bytes (UTF-8), for text that is not Base64. */
	static byte[] getBytes(String text)
	{
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
