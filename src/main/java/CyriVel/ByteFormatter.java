package CyriVel;

/** Formats bytes for logs. */
final class ByteFormatter
{
	private ByteFormatter()
	{
	}

	/** Two lower-case hex digits a byte, no separators. */
	static String toHex(byte[] bytes)
	{
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
