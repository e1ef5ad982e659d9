package CyriVel;

/** A step that runs when a connection opens or closes. */
public interface ConnectionHandler
{
	String getDescription();

	void execute(ConnectContext context) throws ProcessingException;
}
