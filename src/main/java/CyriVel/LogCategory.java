package CyriVel;

/** What a message of the connection's log is about. */
public enum LogCategory
{
	GENERAL
}
