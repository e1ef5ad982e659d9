package CyriVel;

/**
 * Rows read through a cursor: move it, read the current row's values as they are or converted to
 * another type.
 */
public interface QueryStatement
{
	boolean previous() throws Exception;

	boolean next() throws Exception;

	boolean isBeforeCursor(int row) throws Exception;

	void reset() throws Exception;

	ParamValue[] getColumns() throws Exception;

	Object getObject(int column) throws Exception;

	/** The value of the column converted to the JDBC type targetType. */
	Object getConverted(int column, int targetType) throws Exception;

	void attach(QueryContext context);

	int getColumnCount();

	int getRowCount() throws Exception;
}
