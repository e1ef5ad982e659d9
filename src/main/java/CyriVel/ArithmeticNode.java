/*
 * Renders two operand expressions joined by an arithmetic operator as SQL text, spaced around the
 * operator's symbol.
 */
package CyriVel;

/** Two expressions joined by an arithmetic operator. */
public class ArithmeticNode extends Expression
{
	private final ArithmeticOperator operator;
	private final Expression left;
	private final Expression right;

	public ArithmeticNode(ArithmeticOperator operator, Expression left, Expression right)
	{
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	@Override
	protected String toSql()
	{
		// Each operand is printed through its string form, with no parentheses added: MULTIPLY
		// over a and b gives "a * b".
		return left + " " + operator.getSymbol() + " " + right;
	}
}
