package CyriVel;

/**
 * An error of a decoder, with its code: 101 bad data or header, 130 out of input, 153 no memory
 * for the model, 199 an unknown state.
 */
public class DecodeException
  extends RuntimeException
{
  private final int code;

  public DecodeException(int code, String message)
  {
    super(message);
    this.code = code;
  }

  public int getCode()
  {
    return code;
  }
}
