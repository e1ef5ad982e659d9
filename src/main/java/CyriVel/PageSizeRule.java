/*
 * A parameter setter that caps a report request's page-size filter at the configured
 * other:maxPageSize. apply leaves the request untouched when there is no config or no positive
 * maximum. It removes the page parameter when a next token is present (unless alwaysApply is set)
 * or when an id field is filtered by a single value. Otherwise it writes the smaller of the
 * requested and maximum sizes as an equality filter. The shared pageSizeRule uses pageSize and
 * does not default to the maximum.
 */
package CyriVel;

import java.util.Hashtable;

class PageSizeRule implements ParamSetter
{
	static final PageSizeRule pageSizeRule = new PageSizeRule("pageSize", false, false);
	private PageSizeRule(String pageParam, boolean defaultToMax, boolean alwaysApply)
	{
		this.pageParam = pageParam;
		this.defaultToMax = defaultToMax;
		this.alwaysApply = alwaysApply;
	}
	static PageSizeRule create(String pageParam, boolean defaultToMax, boolean alwaysApply)
	{
		return(new PageSizeRule(pageParam, defaultToMax, alwaysApply));
	}
	@Override
	public void apply(ReportRequest request) throws ProcessingException
	{
		if(request.getConfig() == null)
		{
			return;
		}
		// A missing or unparsable setting becomes -1, which turns the rule off.
		int maxPageSize = StringUtils.parseInt(request.getConfig().getProperty("other:maxPageSize"), - 1);
		if(maxPageSize <= 0)
		{
			return;
		}
		Hashtable hashtable = request.getParameters();
		String key = StringUtils.toKey(pageParam);
		// On a continuation page the page parameter is dropped, unless alwaysApply keeps it.
		if(!StringUtils.isNullOrEmpty(request.getNextToken()) && !alwaysApply)
		{
			hashtable.remove(key);
			return;
		}
		if(hasSingleValueParam(request))
		{
			hashtable.remove(key);
			return;
		}
		// A positive limit wins over the filter or default page size. For example, limit 0 with
		// filter "500" and a maximum of 100 writes 100, while limit 20 writes 20.
		int requestSize = request.getLimit();
		int size = ((requestSize > 0 ? requestSize : 
			StringUtils.parseInt(StringUtils.valueOrDefault(request.getFilterValue(pageParam), request.getDefaultPageSize()), - 1)));
		if(size <= 0)
		{
			// Without defaultToMax, a size that is missing or not positive leaves any existing
			// parameter as it is.
			if(!defaultToMax)
			{
				return;
			}
			size = maxPageSize;
		}
		int min = Math.min(size, maxPageSize);
		hashtable.put(key, new FilterValue(pageParam, StringUtils.intToString(min), ComparisonOperator.EQUAL, null));
	}
	// True when one of the table's id fields is filtered by a single value.
	private boolean hasSingleValueParam(ReportRequest request)
	{
		String entityName = StringUtils.toKey(request.getConfig().getTableName());
		// A table with no id fields listed is never treated as a single-value lookup.
		String[] fields = ApiConstants.RESOURCE_ID_FIELDS.get(entityName);
		if(fields == null)
		{
			return false;
		}
		Hashtable hashtable = request.getParameters();
		for(String field : fields)
		{
			String key = StringUtils.toKey(field);
			if(hashtable.containsKey(key))
			{
				Object value = ((FilterValue)hashtable.get(key)).getValue();
				// A value without a comma counts as single, and so does a null value, since it
				// becomes "". The value "a,b" does not count.
				if(!StringUtils.valueOrDefault(value, "").contains(","))
				{
					return true;
				}
			}
		}
		return false;
	}
	private final String pageParam;
	private final boolean defaultToMax;
	private final boolean alwaysApply;
}
