package CyriVel;

/** CancelFeed: cancels the feed FeedId (one still in queue can be); outputs FeedId and Success. */
public class CancelFeedRequest extends CancelReportRequestsRequest
{
	public CancelFeedRequest()
	{
		super("/feeds/2021-06-30/feeds/", "FeedId");
	}
}
