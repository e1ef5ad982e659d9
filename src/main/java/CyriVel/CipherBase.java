package CyriVel;

/**
 * Base of the block cipher modes, such as {@link GcmEngine}.
 */
public abstract class CipherBase
{
}
