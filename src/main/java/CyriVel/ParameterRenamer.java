/*
 * Renames one request parameter: the source name is normalized with StringUtils.toKey when the
 * renamer is built, and apply moves the parameter's value to the target name, which is used as
 * given.
 */
package CyriVel;

import java.util.Hashtable;

class ParameterRenamer
    implements ParamSetter
{

    ParameterRenamer(String sourceName, String targetName)
    {
        this.sourceName = StringUtils.toKey(sourceName);
        this.targetName = targetName;
    }

    static ParameterRenamer create(String sourceName, String targetName)
    {
        return new ParameterRenamer(sourceName, targetName);
    }

    @Override
    public void apply(ReportRequest request)
        throws ProcessingException
    {
        // A missing source leaves the request unchanged; otherwise the FilterValue is removed,
        // renamed, and its value stored under the target name.
        Hashtable parameters = request.getParameters();
        if(!parameters.containsKey(sourceName))
        {
            return;
        } else
        {
            FilterValue parameter = (FilterValue)parameters.remove(sourceName);
            parameter.setName(targetName);
            request.putParameter(targetName, parameter.getValue());
            return;
        }
    }

    private final String sourceName;
    private final String targetName;
}
