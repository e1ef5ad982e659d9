package CyriVel;

import java.security.GeneralSecurityException;
import java.security.Key;
import javax.crypto.Cipher;

/**
 * Encrypts one 16-byte block in place with a block cipher, here the JDK's AES.
 */
final class BlockEncryptor
{
  private BlockEncryptor()
  {
  }

  /**
   * @param block the block, replaced by its encryption.
   * @param key the key, which the cipher is initialized with.
   * @param cipher the cipher, in ECB mode without padding, initialized for encryption once per
   *        context (GcmContext), not per block.
   */
  static void encrypt(byte[] block, Key key, Cipher cipher)
  {
    try
    {
      cipher.doFinal(block, 0, 16, block);
    }
    catch (GeneralSecurityException ex)
    {
      throw new IllegalArgumentException("The block cipher refused the block: " + ex.getMessage(), ex);
    }
  }
}
