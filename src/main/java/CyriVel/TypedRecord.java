package CyriVel;

/** A record with the query that produced it and a numeric record type. */
public class TypedRecord
{
	protected final Object record;
	protected final Object query;
	private int type;

	public TypedRecord(Object record, Object query)
	{
		this.record = record;
		this.query = query;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int type)
	{
		this.type = type;
	}
}
