package CyriVel;

/**
 * An error of the cipher engines: a call out of order or a corrupted context.
 */
public class CryptoException extends Exception
{
  public CryptoException(String message)
  {
    super(message);
  }
}
