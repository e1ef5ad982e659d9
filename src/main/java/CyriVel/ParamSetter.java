package CyriVel;

/**
 * One step a route runs on its request before the path is built: it adds, renames or requires
 * filters.
 */
public interface ParamSetter
{
	public void apply(ReportRequest request) throws ProcessingException;
}
