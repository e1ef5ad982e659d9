package CyriVel;

import java.io.ByteArrayOutputStream;

/**
 * A byte buffer for HTTP/3 frames, written or read front to back. Integers use QUIC's
 * variable-length encoding (RFC 9000, 16): the two high bits of the first byte give the length
 * (1, 2, 4 or 8 bytes), the rest is the value, big-endian.
 */
class FrameBuffer
{
	private final ByteArrayOutputStream out;
	private final byte[] in;
	private int pos;

	FrameBuffer()
	{
		this.out = new ByteArrayOutputStream();
		this.in = null;
	}

	FrameBuffer(byte[] data)
	{
		this.out = null;
		this.in = data;
	}

	void writeVarInt(long value)
	{
		if (value < 0 || value > 0x3FFFFFFFFFFFFFFFL) {
			throw new IllegalArgumentException("Value out of range for a variable-length integer: " + value);
		}
		int length = value < 0x40 ? 1 : value < 0x4000 ? 2 : value < 0x40000000L ? 4 : 8;
		int prefix = length == 1 ? 0 : length == 2 ? 1 : length == 4 ? 2 : 3;
		for (int i = length - 1; i >= 0; i--) {
			int b = (int) (value >>> (8 * i)) & 0xFF;
			if (i == length - 1) {
				b |= prefix << 6;
			}
			out.write(b);
		}
	}

	void writeBytes(byte[] bytes)
	{
		out.write(bytes, 0, bytes.length);
	}

	byte[] toByteArray()
	{
		return out.toByteArray();
	}

	long readVarInt()
	{
		int first = readByte();
		int length = 1 << (first >> 6);
		long value = first & 0x3F;
		for (int i = 1; i < length; i++) {
			value = (value << 8) | readByte();
		}
		return value;
	}

	byte[] readBytes(int count)
	{
		if (count > remaining()) {
			throw new IllegalStateException("Frame truncated: " + count + " bytes wanted, " + remaining() + " left");
		}
		byte[] result = new byte[count];
		System.arraycopy(in, pos, result, 0, count);
		pos += count;
		return result;
	}

	int remaining()
	{
		return in.length - pos;
	}

	private int readByte()
	{
		if (pos >= in.length) {
			throw new IllegalStateException("Frame truncated");
		}
		return in[pos++] & 0xFF;
	}
}
