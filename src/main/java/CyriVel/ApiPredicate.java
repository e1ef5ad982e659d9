package CyriVel;

/**
 * A condition on a request under which a setter runs.
 */
public interface ApiPredicate
{
	public boolean test(ReportRequest request) throws ProcessingException;

	/** The setter, run only when the condition holds. */
	public static ParamSetter combine(ParamSetter setter, ApiPredicate condition)
	{
		return request -> {
			if (condition.test(request))
			{
				setter.apply(request);
			}
		};
	}

	/** The field, sent as it is; a REQUIRED field's filter must be given. */
	public static ParamSetter of(ApiField field, ApiFieldValue value)
	{
		return request -> {
			if (value == ApiFieldValue.REQUIRED)
			{
				request.requireFilter(field.name);
			}
			field.apply(request);
		};
	}
}
