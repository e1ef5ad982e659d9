/*
 * Recognizes function expressions whose literal argument starts with "@@" and rewrites them as
 * SYSTEM_VARIABLE calls. isSystemVariable is the test. toSystemVariable casts without checking, so
 * it expects a node that has passed that test.
 */
package CyriVel;

public final class SystemVariableHandler implements ExpressionHandler {
  @Override
  public Expression toSystemVariable(Expression node) throws Exception {
    Literal arg = (Literal) ((FunctionExpression) node).getArgument();
    ExprList<Expression> list = new ExprList<>();
    // The argument is passed on as a string literal with its text unchanged, including the @@
    // prefix, and the alias is kept when present.
    list.add(new Literal(SqlType.STRING, arg.getValue().toString()));
    if (node.hasAlias()) return new FunctionExpression("SYSTEM_VARIABLE", node.getAlias(), list);
    return new FunctionExpression("SYSTEM_VARIABLE", list);
  }

  @Override
  public boolean isSystemVariable(Expression node) {
    if (! (node instanceof FunctionExpression)) return false;
    FunctionExpression function = (FunctionExpression) node;
    if (! ExpressionUtils.isLiteral(function.getArgument())) return false;
    String value = ((Literal) function.getArgument()).getValue().toString();
    return (value != null) && value.startsWith("@@");
  }
}
