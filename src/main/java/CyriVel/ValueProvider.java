package CyriVel;

/** Base type of ValueSource; it declares no members. */
public interface ValueProvider
{
}
