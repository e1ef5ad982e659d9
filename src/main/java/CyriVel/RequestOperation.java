package CyriVel;

/** A write that a statement runs on a connection, its results going to the handler's connection. */
public interface RequestOperation
{
	void execute(ConnectionProperties connection, SqlStatement statement, ResponseHandler handler) throws ProcessingException;
}
