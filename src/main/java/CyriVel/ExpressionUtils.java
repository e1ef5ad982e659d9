package CyriVel;

/** Checks on expression nodes. */
public final class ExpressionUtils
{
	private ExpressionUtils()
	{
	}

	public static boolean isLiteral(Expression node)
	{
		return node instanceof Literal;
	}
}
