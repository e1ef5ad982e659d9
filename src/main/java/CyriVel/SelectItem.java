package CyriVel;

/** An entry of a select list: an Expression, or a KeyFilter such as the "*" WildcardFilter. */
public interface SelectItem
{
	String getName();
}
