package CyriVel;

/** Shared empty arrays. */
final class EmptyArrays
{
	static final byte[] BYTES = new byte[0];

	private EmptyArrays()
	{
	}
}
