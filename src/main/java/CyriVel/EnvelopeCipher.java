/*
 * Seals a byte array under a caller key: each call makes a fresh random session key and salt,
 * encrypts the data with the session key, and encrypts the session key with the caller key. It
 * then joins salt, wrapped key and ciphertext into one array. Decrypt cuts that array at fixed
 * offsets and undoes both layers in reverse order. Each cipher step builds its own CipherEngine,
 * so calls share no state.
 */
package CyriVel;

/**
 * Envelope encryption:
 * 
 * Package format:
 *      SALT (16)   SESSION KEY (32)   ENCRYPTED ( Data )
 * 
 *      SESSION KEY = random session key encrypted with the caller's key, SALT as IV
 *      ENCRYPTED   = Data encrypted with the session key and a zero IV
 * 
 */
public class EnvelopeCipher
{

    public byte[] encrypt( byte[] aesKey, byte[] data )
        throws Exception
    {
        byte[] iv       = new byte[ 16 ];
        
        // Both values are fresh per call, so encrypting the same data twice gives different
        // packages.
        byte[] session  = this.randomBytes( 32 );
        byte[] salt     = this.randomBytes( 16 );
        
        byte[] encrypted = this.encryptCore( session, iv, data );
        return this.concat( 
        		salt, 
        		this.encryptCore( aesKey, salt, session ),
        		encrypted );
    }

    public byte[] decrypt( byte[] aesKey, byte[] data )
        throws Exception
    {
        byte[] iv      = new byte[ 16 ];
        byte[] salt    = this.slice( data, 0, 16 );
        
        // Reads exactly 32 bytes as the wrapped key, so the layout holds only while encryptCore
        // returns 32 bytes for a 32-byte session key.
        byte[] encryptedSession = this.slice( data, 16, 32 );
        byte[] session = this.decryptCore( aesKey, salt, encryptedSession );

        // For a 100-byte package this is offset 48, length 52. Empty data encrypts to a 48-byte
        // package whose tail slice is empty, and any package under 48 bytes makes a slice throw.
        byte[] encrypted = this.slice( data, ( 16 + 32 ), data.length - 16 - 32 );
        return this.decryptCore( session, iv, encrypted );
    }

    
    private byte[] randomBytes( int len )
    {
        RandomBytes random = new RandomBytes();
        random.setLength( len );
        random.generate();
        return random.getBytes();
    }
    
    private byte[] concat( byte[] data1, byte[] data2, byte[] data3 )
    {
        byte[] concat = new byte[ data1.length + data2.length + data3.length ];
        System.arraycopy( data1, 0, concat, 0, data1.length );
        System.arraycopy( data2, 0, concat, data1.length, data2.length );
        System.arraycopy( data3, 0, concat, ( data1.length + data2.length ), data3.length );
        return concat;
    }

    private byte[] slice( byte[] data, int offset, int length )
    {
        byte[] slice = new byte[ length ];
        System.arraycopy( data, offset, slice, 0, length );
        return slice;
    }

    private byte[] encryptCore( byte[] key, byte[] iv, byte[] data )
        throws Exception
    {
        // Null or empty input returns an empty array without creating an engine; decryptCore does
        // the same.
        if ( null == data || data.length <= 0 )
            return new byte[ 0 ];

        CipherEngine cipher = this.newCipher();
        cipher.setKey( key );
        cipher.setIv( iv );
        cipher.setInput( data );

        cipher.encrypt();
        return cipher.getOutput();
    }

    private byte[] decryptCore( byte[] key, byte[] iv, byte[] data )
        throws Exception
    {
        if ( null == data || data.length <= 0 )
            return new byte[ 0 ];

        CipherEngine cipher = this.newCipher();
        cipher.setKey( key );
        cipher.setIv( iv );
        cipher.setInput( data );

        cipher.decrypt();
        return cipher.getOutput();
    }

    private CipherEngine newCipher()
    {
        // data format and algorithm codes of the cipher engine
        CipherEngine cipher = new CipherEngine();
        cipher.setDataFormat( 2 );
        cipher.setAlgorithm( 3 );
        return cipher;
    }
    
}
