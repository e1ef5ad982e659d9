package CyriVel;

/** Receives responses; the holder in IntRingQueue declares no calls on it. */
public interface ResponseHandler
{
}
