package CyriVel;

/** Base type of ValueWriter; it declares no members. */
public interface DatasetWriter
{
}
