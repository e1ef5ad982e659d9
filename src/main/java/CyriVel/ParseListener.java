package CyriVel;

/** Base type of ReportStepProcessor; it declares no members. */
public interface ParseListener
{
}
