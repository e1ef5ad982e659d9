package CyriVel;

/** The operators that join conditions. */
public enum LogicalOperator
{
	And, Or
}
