package CyriVel;

/** Options of a table reference, as a TableIdentifier may carry them. */
public class TableOptions
{
}
