package CyriVel;

import java.security.GeneralSecurityException;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * A symmetric cipher: set the key, IV and input, encrypt or decrypt, then get the output.
 * Algorithm 3 is AES in CFB mode, which keeps the length of the data, and data format 2 is raw
 * bytes in and out; these are the codes EnvelopeCipher uses and the only ones implemented. The
 * work is handed on to the JDK's AES.
 */
public class CipherEngine
{
    private byte[] key;
    private byte[] iv;
    private byte[] input;
    private byte[] output;
    private int dataFormat;
    private int algorithm;

    public void setKey( byte[] key )
    {
        this.key = key;
    }

    public void setIv( byte[] iv )
    {
        this.iv = iv;
    }

    public void setInput( byte[] input )
    {
        this.input = input;
    }

    public void setDataFormat( int dataFormat )
    {
        this.dataFormat = dataFormat;
    }

    public void setAlgorithm( int algorithm )
    {
        this.algorithm = algorithm;
    }

    public byte[] getOutput()
    {
        return this.output;
    }

    public void encrypt()
        throws GeneralSecurityException
    {
        this.output = this.run( Cipher.ENCRYPT_MODE );
    }

    public void decrypt()
        throws GeneralSecurityException
    {
        this.output = this.run( Cipher.DECRYPT_MODE );
    }

    private byte[] run( int mode )
        throws GeneralSecurityException
    {
        if ( this.algorithm != 3 || this.dataFormat != 2 )
            throw new GeneralSecurityException( "Unsupported algorithm " + this.algorithm + " or data format " + this.dataFormat + "." );

        Cipher cipher = Cipher.getInstance( "AES/CFB/NoPadding" );
        cipher.init( mode, new SecretKeySpec( this.key, "AES" ), new IvParameterSpec( this.iv ) );
        return cipher.doFinal( this.input );
    }
}
