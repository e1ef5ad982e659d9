package CyriVel;

/**
 * Implements the Galois/Counter Mode (GCM) on top of a block cipher.
 * The state is kept in a {@link GcmContext}: first the initialization vector
 * is fed, then the additional authenticated data, then the text is
 * encrypted or decrypted and finally the tag is computed.
 */
public class GcmEngine extends CipherBase
{

  /**
   * Reduction table needed in computations.
   */
  private static final long[] reductionTable = {0, 7200, 14400, 9312, 28800, 27808, 18624, 21728, 57600, 64800, 55616, 50528, 37248, 36256, 43456, 46560};

  /**
   * Constructor.
   */
  public GcmEngine()
      throws CryptoException
  {
    super();
  }


  /**
   * Inits a context for use with package methods.
   *
   * @param c the context.
   */
  static void initContext(GcmContext c)
  {
    // Init arrays
    c.hash = new byte[16];
    c.counter = new byte[16];
    c.initialCounter = new byte[16];
    c.buffer = new byte[16];

    // Init other variables
    c.bufferPos = 0;
    // state 0 accepts updateAad, 1 updateCipher and 2 processCipherBlocks. finishTag sets it back
    // to 0.
    c.state = 0;
    c.ivIs96Bits = true;
    c.headerBits = 0;
    c.cipherBits = 0;
    c.tableLow = new long[16];
    c.tableHigh = new long[16];
    c.auxData = null;
    // incrementCounter refuses only when the count is exactly zero. Starting below zero keeps that
    // check from triggering as the count is decremented.
    c.blocksLeft = -1;

    // Compute hash subkeys
    computeHashSubkeys(c);
  }

  /**
   * Computes hash subkeys.  Only call this once per key.  The context requires
   * the key and the block cipher to be set.
   *
   * @param c the context.
   */
  private static void computeHashSubkeys(GcmContext c)
  {
    // Declare variables
    byte[] aux = new byte[16];
    long h, l;

    // Requires c.key and c.cipher. Encrypting the zero block gives the hash subkey H, as GCM
    // defines it.
    BlockEncryptor.encrypt(aux, c.key, c.cipher);

    // readInt32 returns non-negative longs, so shifting and or-ing builds each 64-bit half without
    // sign spill.
    h = readInt32(aux, 0) << 32 | readInt32(aux, 4);
    l = readInt32(aux, 8) << 32 | readInt32(aux, 12);
    // Entry n ends up holding n times H for every 4-bit n. Entry 8 is H, and entries 4, 2 and 1
    // are H shifted right one bit at a time with reduction. The last loop fills the rest by xor,
    // e.g. entry 5 = entry 4 xor entry 1.
    c.tableLow[8] = l;
    c.tableHigh[8] = h;
    for(int i = 4; i > 0; i >>>= 1)
    {
      // A bit shifted out of the low end is folded back by xoring the reduction constant into the
      // top of h.
      long tmp = (l & 0x01) * 0xE1000000;
      l = (h << 63) | (l >>> 1);
      h = (h >>> 1) ^ (tmp << 32);
      c.tableLow[i] = l;
      c.tableHigh[i] = h;
    }
    for(int i = 2; i <= 8; i *= 2)
    {
      l = c.tableLow[i];
      h = c.tableHigh[i];
      for(int j = 0; j < i; j++)
      {
        c.tableLow[i + j] = l ^ c.tableLow[j];
        c.tableHigh[i + j] = h ^ c.tableHigh[j];
      }
    }
  }

  /**
   * Feeds initialization vector data. Must precede all other updates.
   *
   * @param c the context.
   * @param data the data (can be null or zero-length).
   * @throws CryptoException if called after another update has occurred, or
   *             if the context is corrupted.
   */
  public static void updateAad(GcmContext c, byte[] data)
      throws CryptoException
  {

    // Check status
    if(c.state != 0)
    {
      throw new CryptoException("Invalid call.");
    }
    if((c.bufferPos < 0) || (c.bufferPos >= 16))
    {  // Corrupted context
      throw new CryptoException("Invalid arguments.");
    }

    // Update context
    if(data == null)
    {
      data = new byte[0];
    }
    // More than 12 bytes in total clears the flag. For example, 12 bytes in one or two calls keep
    // it, and 13 clear it.
    if((c.bufferPos + data.length) > 12)
    {
      c.ivIs96Bits = false;
    }
    int n = 0;
    int k = 0;
    // Whole 16-byte blocks are hashed straight from data only when nothing is buffered; the rest
    // goes through the buffer. k tracks the read position in data.
    if(c.bufferPos == 0)
    {
      for(n = 0; n < (data.length & (~15)); n += 16)
      {
        for(int i = 0; i < 16; i++)
        {
          c.hash[i] ^= data[n + i];
        }
        multiplyH(c, c.hash);
        c.headerBits += 128;
      }
      k += n;
    }
    while(n < data.length)
    {
      c.buffer[c.bufferPos] = data[k++];
      c.bufferPos++;
      if(c.bufferPos == 16)
      {
        for(int i = 0; i < 16; i++)
        {
          c.hash[i] ^= c.buffer[i];
        }
        multiplyH(c, c.hash);
        c.bufferPos = 0;
        c.headerBits += 128;
      }
      n++;
    }
  }

  /**
   * Feeds additional authenticated data. The first call completes the
   * initial counter from the initialization vector.
   *
   * @param c the context.
   * @param data the data (can be null or zero-length)
   * @throws CryptoException if the context is corrupted.
   */
  public static void updateCipher(GcmContext c, byte[] data)
      throws CryptoException
  {

    // Check status
    if((c.bufferPos > 16) || (c.bufferPos < 0))
    {  // Corrupted context
      throw new CryptoException("Invalid arguments.");
    }

    // Complete the initial counter
    if(c.state == 0)
    {
      // A 12-byte vector becomes the counter with 00 00 00 01 appended. Any other length is hashed
      // together with its bit length to form the counter.
      if(c.ivIs96Bits && (c.bufferPos == 12))
      {
        System.arraycopy(c.buffer, 0, c.counter, 0, 12);
        c.counter[12] = 0;
        c.counter[13] = 0;
        c.counter[14] = 0;
        c.counter[15] = 1;
      }
      else
      {
        for(int i = 0; i < c.bufferPos; i++)
        {
          c.hash[i] ^= c.buffer[i];
        }
        if(c.bufferPos > 0)
        {
          c.headerBits += 8 * c.bufferPos;
          multiplyH(c, c.hash);
        }
        for(int i = 0; i < 8; i++)
        {
          c.buffer[i] = 0;
        }
        // The length block holds the bit length of the vector in its last 8 bytes, e.g. 128 for a
        // 16-byte vector.
        writeInt32((int) (c.headerBits >>> 32), c.buffer, 8);
        writeInt32((int) c.headerBits, c.buffer, 12);
        for(int i = 0; i < 16; i++)
        {
          c.hash[i] ^= c.buffer[i];
        }
        multiplyH(c, c.hash);
        System.arraycopy(c.hash, 0, c.counter, 0, 16);
        c.hash = new byte[16];
      }
      // initialCounter keeps this first counter value for the tag.
      System.arraycopy(c.counter, 0, c.initialCounter, 0, 16);
      c.buffer = new byte[16];
      c.bufferPos = 0;
      // headerBits and hash restart here, so from now on they count and hash only the additional
      // data.
      c.headerBits = 0;
      c.state = 1;
    }
    if((c.state != 1) || (c.bufferPos >= 16))
    {  // Corrupted context
      throw new CryptoException("Invalid arguments.");
    }
    if(data == null)
    {
      data = new byte[0];
    }
    int n = 0;
    int k = 0;
    if(c.bufferPos == 0)
    {
      for(n = 0; n < (data.length & (~15)); n += 16)
      {
        for(int i = 0; i < 16; i++)
        {
          c.hash[i] ^= data[n + i];
        }
        multiplyH(c, c.hash);
        c.headerBits += 128;
      }
      k += n;
    }
    while(n < data.length)
    {
      // Data is xored straight into hash, so a partial last block is multiplied as if padded with
      // zeros.
      c.hash[c.bufferPos] ^= data[k++];
      c.bufferPos++;
      if(c.bufferPos == 16)
      {
        multiplyH(c, c.hash);
        c.bufferPos = 0;
        c.headerBits += 128;
      }
      n++;
    }
  }

  /**
   * Encrypts or decrypts the given data. When enciphering, {@code input} is read
   * and {@code output} is written; when deciphering, {@code output} is read and
   * {@code input} is written.
   *
   * @param c the context.
   * @param input the plain text.
   * @param output the cipher text, at least the same size as the input.
   * @param encipher true to encipher, false to decipher.
   * @throws CryptoException if the context is corrupted.
   */
  public static void processCipherBlocks(GcmContext c, byte[] input, byte[] output, boolean encipher)
      throws CryptoException
  {

    // Check status
    if((c.bufferPos > 16) || (c.bufferPos < 0))
    {  // Corrupted context
      throw new CryptoException("Invalid arguments.");
    }
    if(c.state == 1)
    {
      // A partial last block of additional data is flushed before the text starts.
      if(c.bufferPos > 0)
      {
        c.headerBits += 8 * c.bufferPos;
        multiplyH(c, c.hash);
      }
      // The first text block uses the counter after initialCounter. From here on, c.buffer holds
      // keystream and bufferPos counts its used bytes.
      incrementCounter(c);
      System.arraycopy(c.counter, 0, c.buffer, 0, 16);
      BlockEncryptor.encrypt(c.buffer, c.key, c.cipher);
      c.bufferPos = 0;
      c.state = 2;
    }
    if(c.state != 2)
    {  // Corrupted context
      throw new CryptoException("Invalid arguments.");
    }

    // Update context
    if(input == null)
    {
      input = new byte[0];
    }
    int n = 0;
    if(c.bufferPos == 0)
    {
      if(encipher)
      {
        for(n = 0; n < (input.length & (~15)); n += 16)
        {
          for(int i = 0; i < 16; i++)
          {
            output[n + i] = (byte) (input[n + i] ^ c.buffer[i]);
            c.hash[i] ^= output[n + i];
          }
          c.cipherBits += 128;
          multiplyH(c, c.hash);
          incrementCounter(c);
          System.arraycopy(c.counter, 0, c.buffer, 0, 16);
          BlockEncryptor.encrypt(c.buffer, c.key, c.cipher);
        }
      }
      else
      {
        for(n = 0; n < (input.length & (~15)); n += 16)
        {
          for(int i = 0; i < 16; i++)
          {
            // The cipher text is hashed before input is written, which stays correct even when
            // both arrays are the same.
            c.hash[i] ^= output[n + i];
            input[n + i] = (byte) (output[n + i] ^ c.buffer[i]);
          }
          c.cipherBits += 128;
          multiplyH(c, c.hash);
          incrementCounter(c);
          System.arraycopy(c.counter, 0, c.buffer, 0, 16);
          BlockEncryptor.encrypt(c.buffer, c.key, c.cipher);
        }
      }
    }
    while(n < input.length)
    {
      // A used-up keystream block is multiplied and replaced only when another byte arrives. A
      // final full block is therefore left for finishTag, which adds 8 * 16 = 128 bits for it.
      if(c.bufferPos == 16)
      {
        c.cipherBits += 128;
        multiplyH(c, c.hash);
        incrementCounter(c);
        System.arraycopy(c.counter, 0, c.buffer, 0, 16);
        BlockEncryptor.encrypt(c.buffer, c.key, c.cipher);
        c.bufferPos = 0;
      }
      byte t;
      if(encipher)
      {
        output[n] = (byte) (input[n] ^ c.buffer[c.bufferPos]);
        t = output[n];
      }
      else
      {
        t = output[n];
        input[n] = (byte) (output[n] ^ c.buffer[c.bufferPos]);
      }
      c.hash[c.bufferPos++] ^= t;
      n++;
    }
  }

  /**
   * Finishes GCM processing and returns the computed tag.
   *
   * @param c the context.
   * @param tag receives the computed tag.
   * @throws CryptoException if the context is corrupted or not in the encryption phase.
   */
  public static void finishTag(GcmContext c, byte[] tag)
      throws CryptoException
  {

    // Check status
    if((c.bufferPos > 16) || (c.bufferPos < 0))
    {  // Corrupted context
      throw new CryptoException("Invalid arguments.");
    }
    if(c.state != 2)
    {
      throw new CryptoException("Invalid arguments.");
    }
    // bufferPos 0 means every text block has already been multiplied.
    if(c.bufferPos > 0)
    {
      c.cipherBits += 8 * c.bufferPos;
      multiplyH(c, c.hash);
    }
    // Length block: bit lengths of the additional data and of the text, 64 bits each, big-endian.
    writeInt32((int) (c.headerBits >>> 32), c.buffer, 0);
    writeInt32((int) c.headerBits, c.buffer, 4);
    writeInt32((int) (c.cipherBits >>> 32), c.buffer, 8);
    writeInt32((int) c.cipherBits, c.buffer, 12);
    for(int i = 0; i < 16; i++)
    {
      c.hash[i] ^= c.buffer[i];
    }
    multiplyH(c, c.hash);
    System.arraycopy(c.initialCounter, 0, c.buffer, 0, 16);
    BlockEncryptor.encrypt(c.buffer, c.key, c.cipher);
    // A tag shorter than 16 bytes gets the leading bytes only. A longer one keeps its extra bytes.
    for(int i = 0; i < 16 && i < tag.length; i++)
    {
      tag[i] = (byte) (c.buffer[i] ^ c.hash[i]);
    }
    c.state = 0;
  }

  /**
   * Reads a big-endian 32-bit integer from the given array at the given offset.
   *
   * @param a the array.
   * @param offset the offset.
   * @return the integer (as a long for unsigned issues).
   */
  private static long readInt32(byte[] a, int offset)
  {
    // The masks stop sign extension, e.g. byte 0xFF reads as 255, not -1.
    return ((((long) a[offset]) << 24) & 0xFF000000L) |
        ((((long) a[offset + 1]) << 16) & 0xFF0000L) |
        ((((long) a[offset + 2]) << 8) & 0xFF00L) |
        (((long) a[offset + 3]) & 0xFFL);
  }

  /**
   * Writes a big-endian 32-bit integer to the given array at the given offset.
   *
   * @param value the integer to write.
   * @param a the array.
   * @param offset the offset.
   */
  private static void writeInt32(int value, byte[] a, int offset)
  {
    a[offset] = (byte) (value >>> 24);
    a[offset + 1] = (byte) (value >>> 16);
    a[offset + 2] = (byte) (value >>> 8);
    a[offset + 3] = (byte) value;
  }

  /**
   * Multiply by H using the tables.
   *
   * @param c the context.
   * @param x the array.
   */
  private static void multiplyH(GcmContext c, byte[] x)
  {
    // Declare variables
    long z1, z2;
    int rem;
    byte i0;
    byte i1;

    // The low nibble of byte 15 seeds z without a shift. Every later nibble shifts z right by 4
    // bits first.
    i0 = (byte) (x[15] & 0xF);
    z1 = c.tableLow[i0];
    z2 = c.tableHigh[i0];
    for(int i = 15; i >= 0; i--)
    {
      i0 = (byte) (x[i] & 0xF);
      i1 = (byte) ((x[i] & 0xFF) >>> 4);
      if(i != 15)
      {
        // The 4 bits shifted out of z1 select a reduction value, which is xored into the top 16
        // bits of z2.
        rem = (int) (z1 & 0xFL);
        z1 = (z2 << 60) | (z1 >>> 4);
        z2 = (z2 >>> 4) ^ (reductionTable[rem] << 48);
        z1 ^= c.tableLow[i0];
        z2 ^= c.tableHigh[i0];
      }
      rem = (int) (z1 & 0xFL);
      z1 = (z2 << 60) | (z1 >>> 4);
      z2 = (z2 >>> 4) ^ (reductionTable[rem] << 48);
      z1 ^= c.tableLow[i1];
      z2 ^= c.tableHigh[i1];
    }
    // z2 is the high half, so it goes to bytes 0 to 7.
    writeInt32((int) (z2 >>> 32), x, 0);
    writeInt32((int) z2, x, 4);
    writeInt32((int) (z1 >>> 32), x, 8);
    writeInt32((int) z1, x, 12);
  }


  /**
   * Increments the counter in the context.
   *
   * @param c the context.
   * @throws CryptoException if too many blocks encrypted/decrypted.
   */
  private static void incrementCounter(GcmContext c)
      throws CryptoException
  {
    // Check remaining number of blocks
    if(c.blocksLeft == 0)
    {
      throw new CryptoException("Too many blocks.");
    }

    // Count the block and increment the last four bytes of the counter
    c.blocksLeft--;
    int i = 15;
    while(i >= 12)
    {
      // Only bytes 12 to 15 count, wrapping modulo 2^32 without touching byte 11. For example, 00
      // 00 00 FF becomes 00 00 01 00.
      if((++c.counter[i--] & 0xFF) != 0)
      {
        break;
      }
    }
  }
}
