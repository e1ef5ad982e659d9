package CyriVel;

/** Rewrites the function calls that it matches into other expressions. */
public interface FunctionTransformer
{
	boolean matches(Expression value);

	Expression transform(Expression value) throws Exception;
}
