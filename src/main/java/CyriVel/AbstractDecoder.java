package CyriVel;

/**
 * Base of the stream decoders. A caller feeds the compressed bytes with
 * {@link #decode(byte[], int, int)}, in one call or several, and takes the decoded bytes with
 * {@link #getOutput()}. A decoder is a state machine over {@link #state} that reads
 * {@link #input} no further than {@link #inputLimit}.
 */
public abstract class AbstractDecoder
{
  protected int state;
  protected final DecoderStream input = new DecoderStream();
  /** The number of bytes fed so far. */
  protected long inputLimit;

  /**
   * Feeds compressed bytes and decodes as far as they allow.
   *
   * @return true when the stream has ended in this call.
   */
  public boolean decode(byte[] data, int offset, int length)
  {
    input.feed(data, offset, length);
    inputLimit += length;
    return decode();
  }

  /** Takes the bytes decoded since the last call. */
  public byte[] getOutput()
  {
    return input.takeOutput();
  }

  protected abstract boolean decode();

  /** Starts a new stream. */
  public abstract void restart();
}
