package CyriVel;

/**
 * A node of the WHERE-clause tree (the files also call it FilterExpression): a Comparison or a
 * LogicalCondition. toString renders it as SQL text.
 */
public interface Condition
{
}
