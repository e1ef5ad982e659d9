package CyriVel;

import java.util.List;

/**
 * The API operation of a table for one statement type: its path templates (the one whose
 * placeholders the request fills best is used), the setters run on the request, the alternate
 * setters run instead when the request prefers them (the sandbox), and whether the query string is
 * appended to the path.
 */
public class ApiOperation
{
	private final StatementType type;
	private final String[] pathTemplates;
	private final List setters;
	private final List alternateSetters;
	private final boolean appendsQuery;

	public ApiOperation(StatementType type, String[] pathTemplates, List setters)
	{
		this(type, pathTemplates, setters, null, true);
	}

	public ApiOperation(StatementType type, String[] pathTemplates, List setters, List alternateSetters)
	{
		this(type, pathTemplates, setters, alternateSetters, true);
	}

	public ApiOperation(StatementType type, String[] pathTemplates, List setters, List alternateSetters, boolean appendsQuery)
	{
		this.type = type;
		this.pathTemplates = pathTemplates;
		this.setters = setters;
		this.alternateSetters = alternateSetters;
		this.appendsQuery = appendsQuery;
	}

	public StatementType getType()
	{
		return type;
	}

	public String[] getPathTemplates()
	{
		return pathTemplates;
	}

	public List getSetters()
	{
		return setters;
	}

	public List getAlternateSetters()
	{
		return alternateSetters;
	}

	public boolean appendsQuery()
	{
		return appendsQuery;
	}
}
