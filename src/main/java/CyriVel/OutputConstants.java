package CyriVel;

/** Flags of the ways a tag writes its text. */
final class OutputConstants
{
	/** The text is Base64 and is decoded before it is written. */
	static final boolean BASE64 = true;

	private OutputConstants()
	{
	}
}
