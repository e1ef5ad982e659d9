package CyriVel;

/**
 * Implements a wildcard filter attached to the "*" key.
 */
public final class WildcardFilter extends KeyFilter
    implements ValueFilter
{
  /**
   * Constructor.
   */
  public WildcardFilter()
  {
    super("*");
  }

  /**
   * Constructor for a table.
   *
   * @param table the corresponding table (key)
   */
  public WildcardFilter(TableIdentifier table)
  {
    super(table, "*");
  }

  /**
   * Returns true if the given value is ok to be used in this
   * filter, which is only the case for "*".
   *
   * @param newval String as value.
   * @return true if the value is ok, otherwise false.
   */
  @Override
  public boolean isValidValue(String newval)
  {
    // Only exactly "*" passes. Null and the empty string are rejected before equals is called.
    return !StringUtils.isEmpty(newval) && newval.equals("*");
  }

  /**
   * This wildcard filter is never useless.
   *
   * @return false always.
   */
  @Override
  public boolean isUseless()
  {
    return false;
  }

  /**
   * Returns the mode of this filter.
   *
   * @return the wildcard mode.
   */
  @Override
  public FilterMode getMode()
  {
    return FilterMode.wildcard();
  }

  /**
   * Returns a copy of the object.
   *
   * @return the copy.
   */
  @Override
  public Object clone()
  {
    // The copy is built on the same table, then copyFrom carries over this filter's state.
    WildcardFilter result = new WildcardFilter(table);
    result.copyFrom(this);
    return result;
  }
}
