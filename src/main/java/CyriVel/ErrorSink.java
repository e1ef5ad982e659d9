package CyriVel;

/** Receives errors; the holders in IntRingQueue and IdcrlTicketRequest declare no calls on it. */
public interface ErrorSink
{
}
