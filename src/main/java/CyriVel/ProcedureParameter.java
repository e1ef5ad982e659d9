package CyriVel;

/** An input of a stored procedure; required ones must be given a value. */
public class ProcedureParameter extends ParamValue
{
	public ProcedureParameter(String name, int type)
	{
		super(name, "", "", name, name, type, 0);
	}
}
