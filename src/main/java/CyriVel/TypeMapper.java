package CyriVel;

import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/**
 * Maps a dialect's type codes to the JDBC types that values are bound with. With useSourceTypes a
 * code of the dialect's type list that is based on another JDBC type (sourceType) maps to that
 * type; with mapLargeObjects BLOB and CLOB map to LONGVARBINARY and LONGVARCHAR.
 */
public class TypeMapper
{
	private final JdbcDialect dialect;
	private final boolean useSourceTypes;
	private final boolean mapLargeObjects;
	private Vector types;

	public TypeMapper(JdbcDialect dialect, boolean useSourceTypes, boolean mapLargeObjects)
	{
		this.dialect = dialect;
		this.useSourceTypes = useSourceTypes;
		this.mapLargeObjects = mapLargeObjects;
	}

	/** The dialect's type list, read once. */
	public Vector getTypes() throws SQLException
	{
		if (types == null) {
			types = dialect.getTypeInfos();
		}
		return types;
	}

	public int toJdbcType(int type) throws SQLException
	{
		if (mapLargeObjects && type == Types.BLOB) {
			return Types.LONGVARBINARY;
		}
		if (mapLargeObjects && type == Types.CLOB) {
			return Types.LONGVARCHAR;
		}
		if (useSourceTypes) {
			for (Object entry : getTypes()) {
				SqlTypeInfo info = (SqlTypeInfo) entry;
				if (info.sqlType == type && info.sourceType != 0) {
					return info.sourceType;
				}
			}
		}
		return type;
	}

	/** The signed type that holds every value of the unsigned form of type. */
	public static int toSignedType(int type)
	{
		switch (type) {
			case Types.TINYINT:
				return Types.SMALLINT;
			case Types.SMALLINT:
				return Types.INTEGER;
			case Types.INTEGER:
				return Types.BIGINT;
			case Types.BIGINT:
				return Types.DECIMAL;
			default:
				return type;
		}
	}
}
