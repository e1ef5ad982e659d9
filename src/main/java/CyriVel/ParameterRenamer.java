package CyriVel;

import java.util.Hashtable;

/**
 * Moves a parameter from the normalized source name to the target name and keeps its value. The
 * target name is not normalized, and a missing source is ignored.
 */
class ParameterRenamer
    implements ParamSetter
{

    ParameterRenamer(String s, String s1)
    {
        sourceName = StringUtils.toKey(s);
        targetName = s1;
    }

    static ParameterRenamer create(String s, String s1)
    {
        return new ParameterRenamer(s, s1);
    }

    @Override
    public void apply(ReportRequest request)
        throws ProcessingException
    {
        Hashtable hashtable = request.getParameters();
        if(!hashtable.containsKey(sourceName))
        {
            return;
        } else
        {
            FilterValue parameter = (FilterValue)hashtable.remove(sourceName);
            parameter.setName(targetName);
            request.putParameter(targetName, parameter.getValue());
            return;
        }
    }

    private final String sourceName;
    private final String targetName;
}
