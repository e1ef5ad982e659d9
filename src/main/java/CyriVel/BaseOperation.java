package CyriVel;

/**
 * Base type of ReportOperation: an operation that ReportRequestHandler dispatches for an action
 * (MarketplaceRequest.dispatch). It runs the action of the request with the action's values and
 * commits its output records to the request.
 */
public interface BaseOperation
{
	void execute(MarketplaceRequest request, ParamMap params) throws ProcessingException;
}
