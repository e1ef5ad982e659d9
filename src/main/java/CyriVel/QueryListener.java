package CyriVel;

/** Receives the log lines of a query. */
public interface QueryListener
{
	void log(String message);
}
