package CyriVel;

import java.security.GeneralSecurityException;
import java.security.Key;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The state of one GCM operation of {@link GcmEngine}: the AES key and its block cipher, the hash
 * subkey tables, the counters and the bytes buffered between updates.
 */
public class GcmContext
{
  Key key;
  Cipher cipher;
  byte[] hash;
  byte[] counter;
  byte[] initialCounter;
  byte[] buffer;
  byte[] auxData;
  int bufferPos;
  int state;
  boolean ivIs96Bits;
  long headerBits;
  long cipherBits;
  long blocksLeft;
  long[] tableLow;
  long[] tableHigh;

  /**
   * A context on an AES key (16, 24 or 32 bytes), initialized and ready for
   * {@link GcmEngine#updateAad}.
   *
   * @param aesKey the key.
   */
  public GcmContext(byte[] aesKey)
      throws GeneralSecurityException
  {
    key = new SecretKeySpec(aesKey, "AES");
    cipher = Cipher.getInstance("AES/ECB/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, key);
    GcmEngine.initContext(this);
  }
}
