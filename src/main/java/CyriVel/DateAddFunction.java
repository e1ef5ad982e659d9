/*
 * Rewrites ADDDATE, DATE_ADD, SUBDATE and DATE_SUB calls that have two arguments into a
 * DATEADD(unit, amount, date) call. matches accepts only a FunctionExpression with one of those
 * four names, exactly two arguments and a second argument that is a Literal or an IntervalNode.
 * transform depends on that check, because it casts the input and, when the second argument is not
 * a Literal, casts it to IntervalNode. Subtraction names are handled by negating the amount, so
 * both families map onto the same DATEADD form.
 */
package CyriVel;

final class DateAddFunction implements FunctionTransformer
{
    /**
     * Names treated as addition, where the amount passes through unchanged.
     */
    private final static String[] addDateNames =
            new String[] {"ADDDATE", "DATE_ADD"};
    /**
     * Names treated as subtraction, where transform negates the amount.
     */
    private final static String[] subDateNames =
            new String[] {"SUBDATE", "DATE_SUB"};

    private final static Literal yearUnit =
            new Literal(new Value(SqlType.STRING, "YEAR"));
    private final static Literal monthUnit =
            new Literal(new Value(SqlType.STRING, "MONTH"));
    private final static Literal dayUnit =
            new Literal(new Value(SqlType.STRING, "DAY"));
    private final static Literal hourUnit =
            new Literal(new Value(SqlType.STRING, "HOUR"));
    private final static Literal minuteUnit =
            new Literal(new Value(SqlType.STRING, "MINUTE"));
    private final static Literal secondUnit =
            new Literal(new Value(SqlType.STRING, "SECOND"));

    /**
     * Factor for subtracting an interval amount, which may be an expression and so cannot be
     * negated directly as a number.
     */
    private final static Literal minusOne =
            new Literal(new Value(SqlType.NUMBER, "-1"));

    @Override
    public Expression transform(Expression value) throws Exception
    {
        FunctionExpression f = (FunctionExpression)value;
        ExprList<Expression> arguments = new ExprList<>();
        // isSub decides negation; when matches was checked first, a name outside both lists cannot
        // reach this point.
        boolean isSub = StringUtils.indexOf(DateAddFunction.subDateNames,
                                                   value.getName()) != -1;
        // DATEADD(expr, # days)
        if (f.getArguments().get(1) instanceof Literal)
        {
            // A plain literal amount counts days, e.g. ADDDATE(d, 5) becomes DATEADD('DAY', 5, d).
            arguments.add(DateAddFunction.dayUnit);

            if (isSub) // negate the day count for SUBDATE/DATE_SUB
            {
                // The literal is negated while rewriting, e.g. SUBDATE(d, 5) yields the number
                // literal -5.
                int val = - f.getArguments().get(1).getValue().toInt(0);

                arguments.add(new Literal(new Value(SqlType.NUMBER, val + "")));
            }
            else
                arguments.add(f.getArguments().get(1));

            // The date goes last, which swaps the input order of date and amount.
            arguments.add(f.getArguments().get(0));
        }
        // DATEADD(expr, INTERVAL)
        else
        {
            // The second argument is not a Literal here, so matches leaves IntervalNode as the
            // only accepted type.
            IntervalNode interval = (IntervalNode) f.getArguments().get(1);
            IntervalUnit unit = interval.getUnit();
            
            // Only these six date parts are mapped to a unit literal for the first DATEADD
            // argument.
            if (unit.getPart() == DatePart.YEAR) 
                arguments.add(DateAddFunction.yearUnit);
            else if (unit.getPart() == DatePart.MONTH) 
                arguments.add(DateAddFunction.monthUnit);
            else if (unit.getPart() == DatePart.DAY) 
                arguments.add(DateAddFunction.dayUnit);
            else if (unit.getPart() == DatePart.HOUR) 
                arguments.add(DateAddFunction.hourUnit);
            else if (unit.getPart() == DatePart.MINUTE) 
                arguments.add(DateAddFunction.minuteUnit);
            else if (unit.getPart() == DatePart.SECOND) 
                arguments.add(DateAddFunction.secondUnit);

            if (isSub) // multiply the interval amount by -1 for SUBDATE/DATE_SUB
            {                
                // The amount is wrapped as -1 * amount, e.g. DATE_SUB(d, INTERVAL 3 MONTH) becomes
                // DATEADD('MONTH', -1 * 3, d).
                arguments.add(
                    new ArithmeticNode(
                        ArithmeticOperator.MULTIPLY, DateAddFunction.minusOne,
                        interval.getAmount()
                    )                          
                );                
            }
            else
                arguments.add(interval.getAmount());

            arguments.add(f.getArguments().get(0));
        }
        // The alias of the original call is carried over to the new DATEADD expression.
        if (value.hasAlias())
            return new FunctionExpression("DATEADD", f.getAlias(), arguments); 
        else    
            return new FunctionExpression("DATEADD", arguments);
    }

    @Override
    public boolean matches(Expression value)
    {
        if (!(value instanceof FunctionExpression))
            return false; 
        
        FunctionExpression f = (FunctionExpression)value;
        
        // True only for one of the four names, with exactly two arguments whose second is a
        // Literal or an IntervalNode.
        return ((-1 != StringUtils.indexOf(DateAddFunction.addDateNames,
                                                  value.getName())) || 
                (-1 != StringUtils.indexOf(DateAddFunction.subDateNames,
                                     value.getName()))) && f.getArguments().size() == 2 &&
                (f.getArguments().get(1) instanceof Literal ||
                 f.getArguments().get(1) instanceof IntervalNode);
    }
}
