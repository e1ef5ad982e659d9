/*
 * Subinterface of ValueProvider that declares no members of its own.
 */
package CyriVel;

public interface ValueSource extends ValueProvider
{
}
