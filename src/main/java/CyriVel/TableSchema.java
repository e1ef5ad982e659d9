package CyriVel;

/** The columns of a table, as a TableIdentifier may carry them. */
public class TableSchema
{
}
