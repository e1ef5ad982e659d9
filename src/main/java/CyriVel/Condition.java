package CyriVel;

/**
 * A node of the WHERE-clause tree: a Comparison or a
 * LogicalCondition. toString renders it as SQL text.
 */
public interface Condition
{
}
