/*
 * Holds a label together with parallel public vectors of keys and values.
 */
package CyriVel;

import java.util.Vector;

class NamedValues
{
	public String label = "";
	public Vector<String> keys = new Vector<String>();
	public Vector<String> values = new Vector<String>();
}
