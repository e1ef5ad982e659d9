package CyriVel;

public interface ParamSink extends BaseSink
{

	/**
	 * Records how a column of a table may be used.
	 */
	public abstract void setOptions(String tableName, String targetColumnName, boolean supported,
			boolean unBounded, boolean posted) ;
}
