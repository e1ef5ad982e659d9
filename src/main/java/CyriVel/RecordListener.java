package CyriVel;

/** Gets each record that a RecordWriter reads, as the item values of the writer's context. */
public interface RecordListener
{
	void onRecord(ConnectionProperties record) throws ProcessingException;
}
