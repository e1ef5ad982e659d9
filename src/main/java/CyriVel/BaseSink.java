package CyriVel;

/** Base type of ParamSink; it declares no members. */
public interface BaseSink
{
}
