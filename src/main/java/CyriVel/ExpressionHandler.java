package CyriVel;

/** Recognises system-variable nodes and turns them into SYSTEM_VARIABLE calls. */
public interface ExpressionHandler
{
	boolean isSystemVariable(Expression node);

	Expression toSystemVariable(Expression node) throws Exception;
}
