package CyriVel;

/** Takes each record that an action's request reads from the answer, and makes its output of it. */
public interface RequestFiller
{
	void fillRequestParams(ParamMap record) throws ProcessingException;
}
