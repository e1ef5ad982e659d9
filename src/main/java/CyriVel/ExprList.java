package CyriVel;

import java.util.ArrayList;
import java.util.StringJoiner;

/** A list of SQL nodes; toString joins them with commas. */
public class ExprList<T> extends ArrayList<T>
{
	@Override
	public String toString()
	{
		StringJoiner joiner = new StringJoiner(", ");
		for (T item : this)
		{
			joiner.add(String.valueOf(item));
		}
		return joiner.toString();
	}
}
