package CyriVel;

import java.util.HexFormat;

/** Formats bytes for logs. */
final class ByteFormatter
{
	private ByteFormatter()
	{
	}

	/** Two lower-case hex digits a byte, no separators. */
	static String toHex(byte[] bytes)
	{
		return HexFormat.of().formatHex(bytes);
	}
}
