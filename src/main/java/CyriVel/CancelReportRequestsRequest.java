package CyriVel;

/** CancelReportRequests: cancels each report of the ReportId values (one still in queue can be); outputs ReportId and Success for each. */
public class CancelReportRequestsRequest implements ReportOperation
{
	private final String path;
	private final String idName;

	public CancelReportRequestsRequest()
	{
		this("/reports/2021-06-30/reports/", "ReportId");
	}

	/** Cancels what the path followed by each value of idName stands for. */
	CancelReportRequestsRequest(String path, String idName)
	{
		this.path = path;
		this.idName = idName;
	}

	@Override
	public void execute(MarketplaceRequest request, ParamMap params) throws ProcessingException
	{
		for (int i = 0; i < params.count(idName); i++) {
			MarketplaceUtils.call(request, "DELETE", path + params.getAt(idName, i), null);
			ParamMap record = request.createParams();
			record.set(idName, params.getAt(idName, i));
			record.set("Success", "true");
			request.commit();
		}
	}
}
