package CyriVel;

/** The member of an answer that holds the records of an action's request; null reads them from the whole answer. */
public interface PayloadName
{
	String getPayloadName();
}
