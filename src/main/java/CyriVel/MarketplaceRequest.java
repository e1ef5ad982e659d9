package CyriVel;

import java.util.ArrayList;
import java.util.List;

/**
 * One action run on a connection: the connection's properties with the action's own over them
 * (Action or operationName, and others that the action reads, such as fullTableUrl), the values of
 * its parameters, and its output: the records it commits, each carrying the fields too.
 * ReportRequestHandler.handleRequest runs it.
 */
public class MarketplaceRequest extends ConnectionProperties
{
	private final ParamMap parameters = new ParamMap();
	private final ParamMap fields = new ParamMap();
	private final List<ParamMap> records = new ArrayList<ParamMap>();
	private ParamMap record;

	public MarketplaceRequest(ConnectionProperties connection)
	{
		putAll(connection);
	}

	/** The values of the action's parameters by name; a name may hold several. */
	public ParamMap getParameterValues()
	{
		return parameters;
	}

	/** The values that each output record carries. */
	public ParamMap getFields()
	{
		return fields;
	}

	/** Starts an output record; commit adds it to the output. */
	public ParamMap createParams()
	{
		record = new ParamMap();
		return record;
	}

	public void commit()
	{
		records.add(record);
	}

	/** The output records in the order committed. */
	public List<ParamMap> getRecords()
	{
		return records;
	}

	/** Runs the operation on this request with the values. */
	public void dispatch(ReportOperation operation, ParamMap params) throws ProcessingException
	{
		operation.execute(this, params);
	}
}
