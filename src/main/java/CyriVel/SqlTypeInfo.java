package CyriVel;

/**
 * One entry of a dialect's type list: its name, its type code (and the JDBC type it is based on,
 * for the codes outside java.sql.Types), sizes and how a column of it is created.
 */
public class SqlTypeInfo
{
	public String typeName;
	public int sqlType;
	public int sourceType;
	public int precision;
	public String createFormat;
	public String createParams;
	public String genericName;
	public boolean fixedSize;
	public boolean preferred;
	public boolean searchable;
	public String maxPrecision;
	public String maxScale;
	public String defaultPrecision;
	public String defaultScale;
}
