/*
 * Marker type: a Source that declares no members of its own.
 */
package CyriVel;

public interface StreamSource extends Source { }
