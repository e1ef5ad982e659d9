package CyriVel;

/** Base type of ReportOperation; it declares no members. */
public interface BaseOperation
{
}
