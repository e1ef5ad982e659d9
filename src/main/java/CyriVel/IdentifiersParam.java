package CyriVel;

/**
 * The marketplace identifiers of each API, under the name it gives that parameter.
 */
final class IdentifiersParam
{
	static final MarketplaceIdParam DEFAULT = MarketplaceIdParam.INSTANCE;
	static final MarketplaceIdParam common = MarketplaceIdParam.INSTANCE;
	static final MarketplaceIdParam orders = new MarketplaceIdParam("MarketplaceIds");
	static final MarketplaceIdParam feesEstimate = new MarketplaceIdParam("MarketplaceId");
	static final MarketplaceIdParam inboundShipments = new MarketplaceIdParam("MarketplaceId");
	static final MarketplaceIdParam itemCompliance = new MarketplaceIdParam("marketplaceId");

	private IdentifiersParam()
	{
	}
}
