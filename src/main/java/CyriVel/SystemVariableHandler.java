package CyriVel;

public final class SystemVariableHandler implements ExpressionHandler {
  @Override
  public Expression toSystemVariable(ParseNode node) throws Exception {
    // The caller must pass a node that isSystemVariable accepted, or this cast fails.
    Literal arg = (Literal) node.getArgument();
    ArgList list = new ArgList();
    list.add(new Literal(LiteralType.STRING, arg.getValue()));
    // A named node keeps its name on the resulting expression.
    if (node.isNamed()) return new FunctionExpression("SYSTEM_VARIABLE", node.getName(), list);
    return new FunctionExpression("SYSTEM_VARIABLE", list);
  }

  @Override
  public boolean isSystemVariable(ParseNode node) {
    // A system variable is a function node whose argument is a literal starting with "@@".
    if (! (node instanceof FunctionNode)) return false;
    FunctionNode function = (FunctionNode) node;
    if (! ExpressionUtils.isLiteral(function.getArgument())) return false;
    String value = ((Literal) function.getArgument()).getValue();
    return (value != null) && value.startsWith("@@");
  }
}
