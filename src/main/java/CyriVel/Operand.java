package CyriVel;

import java.util.List;

/**
 * A side of a WHERE comparison as a request filter takes it: the column with its name as written,
 * or a value's text, or the texts of an IN list.
 */
public class Operand
{
	final ParamValue column;
	final String text;
	final List<String> values;

	Operand(ParamValue column, String text, List<String> values)
	{
		this.column = column;
		this.text = text;
		this.values = values;
	}
}
