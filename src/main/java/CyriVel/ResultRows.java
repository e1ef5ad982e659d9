/*
 * An in-memory QueryStatement over rows added with addRow. Its cursor starts at -1, before the
 * first row. next and previous move the cursor one row at a time, and getObject and getConverted
 * read the current row, converting through the TypeConverter when the requested type differs from
 * the column type.
 */
package CyriVel;

import java.util.ArrayList;

class ResultRows implements QueryStatement
{
	private ArrayList<Object[]> rows = new ArrayList<Object[]>();
	private int cursor = -1;
	private ParamValue[] columns;
	private TypeConverter converter;

	public ResultRows(ParamValue[] columns, TypeConverter converter)
	{
		this.columns = columns;
		this.converter = converter;
	}
	public void addRow(Object[] row)
	{
		rows.add(row);
	}
	@Override
	public boolean previous() throws Exception
	{
		// Once on row 0, previous cannot move back to -1.
		if(this.cursor<=0)
		{
	    	return false;
		}
	    cursor--;
	    return true;
	}
	@Override
	public boolean next() throws Exception
	{
		// With no rows, cursor -1 equals size minus 1, so next returns false at once.
		if(this.cursor==this.rows.size()-1)
		{
			return false;
		}
	    cursor++;
	    return true;
	}
	@Override
	public boolean isBeforeCursor(int row) throws Exception
	{
	    // True only for rows 0 through cursor minus 1.
	    return (row<0 || row>=this.cursor)? false : true;
	}
	@Override
	public void reset() throws Exception
	{
	    this.cursor=-1;
	    // reset discards the rows as well as the cursor.
	    this.rows=new ArrayList<Object[]>();
	}
	@Override
	public ParamValue[] getColumns() throws Exception
	{
	    return this.columns;
	}
	@Override
	public Object getObject(int column) throws Exception
	{
		// The cursor must be on a row; at -1 the list lookup throws.
		return rows.get(cursor)[column];
	}
	@Override
    public Object getConverted(int column, int targetType) throws Exception
    {
	    Object obj=rows.get(cursor)[column];
	    if(obj==null)
	    {
		    return obj;
	    }
	    if(targetType!=columns[column].getType())
	    {
		    int srcLen=columns[column].getLength();
		    // The value is converted from its string form, using the column's declared length; a
		    // null was already returned unchanged above.
		    return converter.convert((Object) String.valueOf(obj), targetType, srcLen);
	    }
	    return obj;
	}
	@Override
	public void attach(QueryContext context)
	{
	}
	@Override
	public int getColumnCount()
	{
	    return columns.length;
	}
	@Override
	public int getRowCount() throws Exception
	{
		// Always returns -1, even though the rows are held in memory.
		return -1;
	}
}
