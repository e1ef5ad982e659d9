package CyriVel;

/**
 * Receives the responses of a request: the connection whose output they go to (a connection is its
 * own handler). The holder in IntRingQueue declares no calls on it.
 */
public interface ResponseHandler
{
	ConnectionProperties getConnection();
}
