package CyriVel;

/**
 * The parameters of an action, with their attributes: the column file named after the action
 * (columns/<action>.txt, read as TableSchema reads a table's) lists them. IsResultOutput marks an
 * output, other:filterable a value that goes in the request, of its other:filtertype.
 */
public final class ParameterUtils
{
	private ParameterUtils()
	{
	}

	/** The parameters of the request's action (operationName, else Action). */
	public static ParameterList getParameters(MarketplaceRequest connection) throws ProcessingException
	{
		ParameterList parameters = new ParameterList();
		parameters.addAll(TableSchema.read(connection.getProperty("Schema"),
			StringUtils.defaultIfEmpty(connection.getProperty("operationName"), connection.getProperty("Action")), false));
		return parameters;
	}

	/** The parameters without the filters whose filter type is not one of the config's ConstraintTypes, when it has some. */
	public static ParameterList filterParameters(ConnectionProperties config, ParameterList parameters)
	{
		String[] types = StringUtils.split(config.getProperty("ConstraintTypes"), true, ",");
		ParameterList kept = new ParameterList();
		for (ParamValue parameter : parameters) {
			String type = parameter.getAttribute("other:filtertype");
			if (types == null || type == null || StringUtils.contains(types, type, true)) {
				kept.add(parameter);
			}
		}
		return kept;
	}
}
