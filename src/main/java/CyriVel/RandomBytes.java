package CyriVel;

import java.security.SecureRandom;

/**
 * Cryptographically strong random bytes: set the length, generate, then get the bytes.
 */
public class RandomBytes
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private int length;
    private byte[] bytes;

    public void setLength( int length )
    {
        this.length = length;
    }

    public void generate()
    {
        this.bytes = new byte[ this.length ];
        RANDOM.nextBytes( this.bytes );
    }

    public byte[] getBytes()
    {
        return this.bytes;
    }
}
