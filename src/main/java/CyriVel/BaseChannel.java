package CyriVel;

/** Base type of StreamChannel; it declares no members. */
public interface BaseChannel
{
}
