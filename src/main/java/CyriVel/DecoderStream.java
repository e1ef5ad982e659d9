package CyriVel;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The bytes a decoder works on: the compressed bytes fed in, read by bits, least significant bit
 * of each byte first, and the decoded bytes written out for the caller to take.
 */
public class DecoderStream
{
  private byte[] data = new byte[256];
  private int length;
  private long bitPosition;
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();

  void feed(byte[] bytes, int offset, int count)
  {
    if (length + count > data.length)
    {
      data = Arrays.copyOf(data, Math.max(2 * data.length, length + count));
    }
    System.arraycopy(bytes, offset, data, length, count);
    length += count;
  }

  /**
   * Reads the next bits as a number, the first bit read being the lowest.
   *
   * @param count the number of bits, at most 31.
   * @return the number, or -1 when fewer bits are left; then nothing is read.
   */
  public int readBits(int count)
  {
    if (bitPosition + count > 8L * length)
    {
      return -1;
    }
    int value = 0;
    for (int i = 0; i < count; i++, bitPosition++)
    {
      value |= ((data[(int) (bitPosition >>> 3)] >> (bitPosition & 7)) & 1) << i;
    }
    return value;
  }

  /** The number of whole bytes read so far. */
  public long position()
  {
    return bitPosition >>> 3;
  }

  void write(int b)
  {
    output.write(b);
  }

  byte[] takeOutput()
  {
    byte[] bytes = output.toByteArray();
    output.reset();
    return bytes;
  }
}
