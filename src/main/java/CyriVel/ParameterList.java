package CyriVel;

import java.util.ArrayList;

/** The parameters of an action, in order, each a ParamValue with its attributes. */
public class ParameterList extends ArrayList<ParamValue>
{
	public ParamValue getItem(int index)
	{
		return get(index);
	}
}
