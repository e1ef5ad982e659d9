package CyriVel;

/** A sign-in plug-in: the handlers it runs when a connection opens and closes (or null), for the connections it applies to. */
public interface AuthPlugin
{
	ConnectionHandler getOpenHandler();

	ConnectionHandler getCloseHandler();

	boolean isApplicable(ConnectionProperties connection);
}
