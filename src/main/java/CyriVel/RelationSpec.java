/*
 * Parses and prints relationship specs of the form [*][@]name(Class.member), with several specs
 * joined by "|". parse yields one RelationSpec per well-formed segment, and toString writes that
 * form back; an empty target prints as "name(.)".
 */
package CyriVel;

import java.util.Vector;

public class RelationSpec
{
	public String relationName = "";
	public int cardinality;		// 0 when the spec starts with "*", otherwise 1
	public boolean isReference;
	public String description = "";
	public String targetClass = "";
	public String targetMember = "";

	public RelationSpec()
	{
	}
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		// Cardinality 0 maps back to the leading "*" that parse read.
		if(cardinality == 0)
		{
			sb.append("*");
		}
		if(isReference)
		{
			sb.append("@");
		}
		sb.append(relationName).append("(");
		sb.append(targetClass).append(".").append(targetMember);
		sb.append(")");

		return(sb.toString());
	}
	public static Vector<RelationSpec> parse(String rawSpec) throws ProcessingException
	{
		// Empty input throws, while a split that yields no segments returns null rather than an
		// empty list.
		if(StringUtils.isNullOrEmpty(rawSpec)) throw new ProcessingException("Parse", "The relationship can not be empty");
		String[] splits = StringUtils.split(rawSpec, true, "|");
		if(splits == null || splits.length <= 0) return(null);
		Vector<RelationSpec> result = new Vector<RelationSpec>();
		for(String spec : splits)
		{
			int startPos = spec.indexOf("(");
			int endPos = spec.indexOf(")");
			// A segment is skipped when it has no "(", when "(" is its first character, or when
			// ")" does not follow "(". For example, "(A.b)" is skipped.
			if(startPos <= 0 || endPos <= startPos) continue;
			RelationSpec relSpec = new RelationSpec();
			String name = "";
			int lCardinality = 1;
			if(spec.startsWith("*"))
			{
				lCardinality = 0;
				name = spec.substring(1, startPos);
			}
			else
			{
				name = spec.substring(0, startPos);
			}
			// "@" is recognised only after any "*". For "@*x(A.b)" the "*" stays in the name,
			// giving reference name "*x" with cardinality 1.
			if(name.startsWith("@"))
			{
				relSpec.isReference = true;
				name = name.substring(1);
			}
			relSpec.relationName = name;
			relSpec.cardinality = lCardinality;
			// Reassigning splits below does not disturb the loop, which keeps the array it started
			// with. Only exactly two dot-separated parts set the target; for example,
			// "*@owns(Account.id)" gives target Account.id.
			name = spec.substring(startPos + 1, endPos);
			if(!StringUtils.isNullOrEmpty(name))
			{
				splits = StringUtils.split(name, true, ".");
				if(splits.length == 2)
				{
					relSpec.targetClass = splits[0];
					relSpec.targetMember = splits[1];
				}
			}
			result.add(relSpec);
		}
		return(result);
	}
}
