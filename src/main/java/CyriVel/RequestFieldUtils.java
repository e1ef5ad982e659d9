package CyriVel;

/** Copies fields into a record. */
public final class RequestFieldUtils
{
	private RequestFieldUtils()
	{
	}

	/** Puts each value of the fields in the record under its name. */
	public static void copyFields(ParamMap record, ParamMap fields)
	{
		for (Object name : fields.getAttributes().keySet()) {
			record.put((String) name, fields.getValue((String) name));
		}
	}
}
