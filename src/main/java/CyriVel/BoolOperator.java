package CyriVel;

/** How a postponed filter joins the filters applied to the rows: as the WHERE clause. */
public enum BoolOperator
{
	Where
}
