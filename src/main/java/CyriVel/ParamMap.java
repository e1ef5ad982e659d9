package CyriVel;

import java.util.Vector;

/**
 * The values of an action by name in any case, a name holding one value or several in order: the
 * action's input and routing values, and each record it reads or outputs. It is an RsbItem, the
 * item that keeps them; these are its calls under the names the action files use.
 */
public class ParamMap extends RsbItem
{
	/** The value, or null; a name holding several values gives RsbItem's error. */
	public String get(String name) throws ProcessingException
	{
		return getAttribute(name);
	}

	/** Replaces the values of the name with the value. */
	public void set(String name, String value)
	{
		putValue(name, value);
	}

	public void put(String name, Object value)
	{
		putValue(name, value);
	}

	/** Adds the value after those the name holds. */
	public void add(String name, String value) throws ProcessingException
	{
		addValue(name, value);
	}

	/** How many values the name holds. */
	public int count(String name)
	{
		Vector values = getValueList(name);
		return values == null ? 0 : values.size();
	}

	/** The value at the index (from 0) of those the name holds, or null. */
	public String getAt(String name, int index) throws ProcessingException
	{
		Object value = getIndexedValue(name, index);
		return value == null ? null : value.toString();
	}
}
