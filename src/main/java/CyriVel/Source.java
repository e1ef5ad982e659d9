package CyriVel;

/** Base type of StreamSource; it declares no members. */
public interface Source
{
}
