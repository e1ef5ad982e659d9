/*
 * Holds a fixed catalogue of table and view definitions for two schemas, SellerCentral and
 * VendorCentral, and turns one of them into an attribute map per lookup. Class initialisation runs
 * the static block, which fills one list per schema from the two add methods and files each list
 * under its schema name in a shared static map. lookup finds the schema and the entry by name,
 * ignoring case, and copies the entry's name and value pairs into a new instance with the names
 * lower-cased. It throws when nothing matches. getProperty and getTableName then read that
 * instance's map, again ignoring the case of the name.
 */
package CyriVel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * lookup creates a fresh instance on every call, so two lookups of the same table return separate
 * objects with separate maps. Nothing in this class changes an instance's map after lookup fills
 * it, and the shared entry arrays are only read.
 */
public class SchemaDefinitions {
  /**
   * Maps attribute names, lower-cased by lookup, to their values exactly as written in the entry.
   * The entry's kind (TABLE or VIEW) sits before the pairs and is not copied, so getProperty
   * cannot return it. An instance made with the default constructor has an empty map, and every
   * getProperty on it returns null.
   */
  private Hashtable<String,String> properties=new Hashtable<String,String>();

  /**
  * Adds the table and view definitions to the list.
  * Each entry holds the kind (TABLE or VIEW) followed by attribute name and value pairs.
  * @param list The List to which the new table and view definitions are to be added.
  */
  private static void addVendorCentralDefinitions(List<String[]> list){
   // lookup returns the first entry whose title matches ignoring case. A title added to this list
   // must therefore differ from every title already here in more than letter case, or the later
   // entry can never be found. Each title in this list is currently distinct. The Internal entries
   // carry only the title, isinternal and the three flags, so getProperty returns null for
   // other:action or other:repeatelement on them.
   list.add(new String[]{"VIEW","title","AdditionalDetailsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","AddressInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // The comma-separated values of other:repeatelement and other:includedData are stored as one
   // string each; lookup never splits them. other:maxPageSize is kept as the string "20", so any
   // numeric use needs parsing by whoever reads it.
   list.add(new String[]{"VIEW","title","CatalogItems","desc","The Catalog Items table helps you retrieve item details for items in the catalog.","other:action","ListMatchingCatalogItems","other:repeatelement","/json/items,/json","other:includedData","summaries,identifiers","other:pageTokenPath","/json/pagination/nextToken","other:maxPageSize","20","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // other:subrepeatelement holds four paths in one comma-separated string. This entry has no
   // other:maxPageSize, so getProperty returns null for it here, while CatalogItems above has
   // "20".
   list.add(new String[]{"VIEW","title","CatalogItemsClassifications","desc","The Catalog Items Classifications table helps you retrieve classification details for items in the catalog.","other:action","ListMatchingCatalogItems","other:repeatelement","/json/items,/json","other:subrepeatelement","/json/items/classifications,/json/items/classifications/classifications,/json/classifications,/json/classifications/classifications","other:includedData","classifications,identifiers","other:pageTokenPath","/json/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ChargeDetailsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ContainerIdentificationInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // xmlns:other is stored by lookup under the key xmlns:other like any other pair. It appears in
   // the instance map and is given no special handling by this class.
   list.add(new String[]{"VIEW","title","ContainerInternal","other:isinternal","true","xmlns:other","http://apiscript.com/ns?v1","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ContainerItemInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // Uses the name description, not desc. getProperty("desc") returns null for this entry, so a
   // caller that reads only one of the two names misses the text on entries that use the other.
   list.add(new String[]{"VIEW","title","DefinitionsProductType","description","Retrieve Amazon product type definitions. To retrieve definition details, filter by ProductType.","other:action","getDefinitionsProductType","other:repeatelement","/json/productTypes,/json","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // The flags are the strings "true" and "false", not booleans. For this TABLE they allow insert
   // and delete but not update, and each flag is read independently of the kind in entry[0].
   list.add(new String[]{"TABLE","title","Destinations","desc","Returns information about all destinations.","other:action","ListDestinations","other:repeatelement","/json/payload/","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","true"});
   // Spelt pagetokenpath here but pageTokenPath elsewhere. lookup lower-cases both to
   // other:pagetokenpath, so getProperty("other:pageTokenPath") returns
   // "/json/pagination/nextToken" for this entry as well.
   list.add(new String[]{"VIEW","title","DirectFulfillmentOrderItems","description","Returns a list of order items from purchase orders created during the time frame that you specify.","other:action","getDFOrders","other:pagetokenpath","/json/pagination/nextToken","other:repeatelement","/json,/json/orders,/json/orders/orderDetails/items,/json/orderDetails/items","other:requiresrdt","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // Shares the action getDFOrders with the previous entry. The two differ only in title,
   // description and repeatelement, where this one lists two paths and the items view lists four.
   list.add(new String[]{"VIEW","title","DirectFulfillmentOrders","description","Returns a list of purchase orders created during the time frame that you specify.","other:action","getDFOrders","other:pagetokenpath","/json/pagination/nextToken","other:repeatelement","/json,/json/orders","other:requiresrdt","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","InvoiceItemInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ItemDetailsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // This VendorCentral entry has no other:pageTokenPath. lookup("VendorCentral",
   // "ListingsItems").getProperty("other:pagetokenpath") therefore returns null, while the same
   // call against SellerCentral returns "/json/pagination/nextToken".
   list.add(new String[]{"TABLE","title","ListingsItems","desc","Returns details about a listings item for a selling partner.","other:action","listingsitems","other:includedData","procurement,fulfillmentAvailability,attributes","other:repeatelement","/json/items,/json","other:maxPageSize","20","other:isInsertable","true","other:isUpdateable","true","other:isDeletable","true"});
   // The flags need not agree with each other: this TABLE allows update only, with insert and
   // delete both "false".
   list.add(new String[]{"TABLE","title","ListingsItemsAttributes","desc","Returns details about a listings item attributes for a selling partner.","other:action","listingsitems","other:includedData","attributes","other:repeatelement","/json/attributes","other:pageTokenPath","/json/pagination/nextToken","other:isInsertable","false","other:isUpdateable","true","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ListingsItemsIssues","desc","Returns details about a listings item issues for a selling partner.","other:action","listingsitems","other:includedData","issues","other:repeatelement","/json/items/issues,/json/issues,/json/items,/json","other:pageTokenPath","/json/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ListingsItemsOffers","desc","Returns details about a listings item offers for a selling partner.","other:action","listingsitems","other:includedData","offers","other:repeatelement","/json/items/offers,/json/offers,/json/items,/json","other:pageTokenPath","/json/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ListingsItemsSummaries","desc","Returns details about a listings item summaries for a selling partner.","other:action","listingsitems","other:repeatelement","/json/items,/json","other:includedData","summaries","other:pageTokenPath","/json/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","OrderAckInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","OrderAcknowledgementItemInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","OrderItemAckInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","OrderItemAcknowledgementInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","PackageInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","PackedItemsInternal","other:isinternal","true","xmlns:other","http://apiscript.com/ns?v1","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // The page token path is "/json/nextToken" here, not "/json/pagination/nextToken". The value is
   // per entry and is copied verbatim.
   list.add(new String[]{"VIEW","title","ReportList","desc","Returns report details for the reports that match the filters that you specify.","other:action","GetReportList","other:repeatelement","/json,/json/reports","other:pageTokenPath","/json/nextToken","other:maxPageSize","100","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // Has neither other:action nor other:repeatelement, so getProperty returns null for both names
   // on this entry, in both schemas.
   list.add(new String[]{"VIEW","title","ReportTypes","desc","Returns report details for the reports that match the filters that you specify.","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ShipmentCartonsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ShipmentConfirmationInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ShipmentItemInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ShipmentItemsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ShipmentPalletsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ShipmentStatusUpdateInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // The only entry in either list with other:version. Its value is the string "20".
   list.add(new String[]{"VIEW","title","ShippingLabelRequestInternal","other:isinternal","true","other:version","20","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"TABLE","title","Subscriptions","desc","Returns information about subscriptions of the specified notification type.","other:action","ListSubscriptions","other:repeatelement","/json/payload/","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","true"});
   list.add(new String[]{"VIEW","title","TaxDetailsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","TaxRegistrationInternal","other:isinternal","true","xmlns:other","http://apiscript.com/ns?v1","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // The pairs are in a different order from most entries, with repeatelement before action. Pair
   // order does not affect the map lookup builds, because each pair becomes its own key. Only the
   // title must stay first, since lookup matches on entry[2].
   list.add(new String[]{"VIEW","title","VendorCustomerInvoices","description","This view is part of Vendor Direct Fulfillment Shipping API. Returns a list of customer invoices created during a time frame that you specify. The date range to search must be no more than 7 days.","other:repeatelement","/json/payload/,/json/payload/customerInvoices","other:action","ListVendorDFInvoices","xmlns:other","http://apiscript.com/ns?v1","other:requiresrdt","true","other:pageTokenPath","/json/payload/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","VendorOrderItems","description","Returns a purchase order based on the `purchaseOrderNumber` value that you specify.","other:action","ListVendorOrders","other:repeatelement","/json/payload/orders,/json/payload/orderDetails","other:subrepeatelement","/json/payload/orders/orderDetails/items,/json/payload/orderDetails/items","other:pageTokenPath","/json/payload/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // The only entry in either list carrying other:sortableby. For every other table
   // getProperty("other:sortableby") returns null.
   list.add(new String[]{"VIEW","title","VendorOrders","desc","The Selling Partner API for Retail Procurement Orders provides programmatic access to vendor orders data.","other:action","ListVendorOrders","other:sortableby","PurchaseOrderDate","other:repeatelement","/json/payload/orders,/json/payload","other:pageTokenPath","/json/payload/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","VendorOrderStatus","description","Returns purchase order statuses based on the filters that you specify.","other:action","getPurchaseOrdersStatus","other:repeatelement","/json/payload/ordersStatus","other:subrepeatelement","/json/payload/ordersStatus/itemStatus","other:pageTokenPath","/json/payload/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","VendorPackingSlips","description","This view is part of Vendor Direct Fulfillment Shipping API. Returns a list of packing slips for the purchase orders that match the criteria specified. Date range to search must not be more than 7 days.","other:repeatelement","/json/payload/,/json/payload/packingSlips","other:action","ListVendorDFPacking","xmlns:other","http://apiscript.com/ns?v1","other:requiresrdt","true","other:pageTokenPath","/json/payload/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // A TABLE that allows insert only. Its requiresrdt and pageTokenPath values are copied like any
   // other pair.
   list.add(new String[]{"TABLE","title","VendorShippingLabels","desc","This table is part of Vendor Direct Fulfillment Shipping API. Returns a list of shipping labels created during the time frame that you specify. You define that time frame using the createdAfter and createdBefore parameters. The date range to search must not be more than 7 days.","other:repeatelement","/json/payload/shippingLabels,/json/payload","other:action","ListVendorDFShippingLabels","xmlns:other","http://apiscript.com/ns?v1","other:requiresrdt","true","other:pageTokenPath","/json/payload/pagination/nextToken","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","false"});
  }

	
	/**
	 * Maps each schema name, spelt as in the static block, to its entries in the order they were
	 * added. It is filled once during class initialisation and afterwards only read by lookup.
	 * Hashtable keys are matched case-sensitively, which is why lookup scans the keys with
	 * equalsIgnoreCase instead of calling get with the caller's name.
	 */
	private static Hashtable<String, List<String[]>> tableDefinitions = new Hashtable<String, List<String[]>>();

	static {
		// Runs once, when the class is initialised. Static initialisers run in textual order, so
		// the field above is already assigned here. Each list is filled completely before it is
		// put into the map.
		List<String[]> sellerCentral = new ArrayList<String[]>();
		addSellerCentralDefinitions(sellerCentral);
		tableDefinitions.put("SellerCentral", sellerCentral);
		List<String[]> vendorCentral = new ArrayList<String[]>();
		addVendorCentralDefinitions(vendorCentral);
		tableDefinitions.put("VendorCentral", vendorCentral);
	}

  // Each entry holds the object kind (TABLE or VIEW) followed by alternating attribute names and values.
  private static void addSellerCentralDefinitions(List<String[]> defs) {
    // Unlike the VendorCentral Internal entries, some SellerCentral Internal entries also carry a
    // description. lookup copies it like any other pair.
    defs.add(new String[] {"VIEW","title","AdditionalSellerInputsInternal","description","Returns the shipment information for an existing shipment.","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","AddressInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","BoxInternal","description","Sets packing information for an inbound plan.","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","CatalogItems","desc","The Catalog Items table helps you retrieve item details for items in the catalog.","other:action","ListMatchingCatalogItems","other:repeatelement","/json/items,/json","other:includedData","summaries,identifiers","other:pageTokenPath","/json/pagination/nextToken","other:maxPageSize","20","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","CatalogItemsClassifications","desc","The Catalog Items Classifications table helps you retrieve classification details for items in the catalog.","other:action","ListMatchingCatalogItems","other:repeatelement","/json/items,/json","other:subrepeatelement","/json/items/classifications,/json/items/classifications/classifications,/json/classifications,/json/classifications/classifications","other:includedData","classifications,identifiers","other:pageTokenPath","/json/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    // other:subRepeatElement is spelt in mixed case. lookup lower-cases it to
    // other:subrepeatelement, the same key as the entries that spell it in lower case, so one
    // getProperty name reads both.
    defs.add(new String[] {"VIEW","title","CompetitivePricing","desc","Returns competitive pricing information for a seller's offer listings based on seller SKU or ASIN.","other:action","ListPricing","other:repeatelement","/json/payload/","other:subRepeatElement","/json/payload/Product/CompetitivePricing/CompetitivePrices","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","CreateInboundPlanRequestInternal","description","Provides a list of inbound plans with minimal information.","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","CustomPlacementInputInternal","description","Provides a list of all placement options for an inbound plan.","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","DefinitionsProductType","description","Retrieve Amazon product type definitions. To retrieve definition details, filter by ProductType.","other:action","getDefinitionsProductType","other:repeatelement","/json/productTypes,/json","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    // The repeatelement here is "/json/payload" without a trailing slash, while the VendorCentral
    // Destinations entry ends in "/". Values are copied verbatim, so callers see different strings
    // depending on the schema.
    defs.add(new String[] {"TABLE","title","Destinations","desc","Returns information about all destinations.","other:action","ListDestinations","other:repeatelement","/json/payload","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","true"});
    // other:rdtpath keeps the {shipmentId} placeholder as literal text. lookup performs no
    // substitution, so filling it in is left to whoever reads the value.
    defs.add(new String[] {"TABLE","title","FBMShipments","description","Returns the merchant fulfilled shipment information for an existing shipment.","other:action","getMerchantShipment","other:repeatelement","/json/payload,/json/payload/ItemList","other:requiresrdt","true","other:rdtpath","/mfn/v0/shipments/{shipmentId}","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","Feeds","desc","The GetFeedSubmissionList operation returns a list of feed submissions.","other:action","ListFeeds","other:repeatelement","/json,/json/feeds","other:pageTokenPath","/json/nextToken","other:maxPageSize","100","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","FeesEstimate","desc","Returns the estimated fees for the listed products.","other:action","GetEstimatedFees","other:repeatelement","/json","other:subRepeatElement","/json/FeesEstimate/FeeDetailList","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","FinancialEventGroups","description","Returns all financial events for the specified financial event group.","other:action","listFinancialEventGroups","other:repeatelement","/json/payload/FinancialEventGroupList","other:pageTokenPath","/json/payload/NextToken","other:maxPageSize","100","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","InboundDeliveryChallanDocument","description","Provide delivery challan document for PCP transportation in India marketplace.","other:action","getDeliveryChallanDocument","other:repeatelement","/json/documentDownload","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"TABLE","title","InboundDeliveryWindowOptions","description","Retrieves all delivery window options for a shipment.","other:action","listDeliveryWindowOptions","other:pageTokenPath","/json/pagination/nextToken","other:repeatelement","/json/deliveryWindowOptions","other:maxPageSize","100","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"TABLE","title","InboundItemComplianceDetails","description","List the inbound compliance details for MSKUs in a given marketplace.","other:action","listItemComplianceDetails","other:repeatelement","/json/complianceDetails","other:isInsertable","false","other:isUpdateable","true","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","InboundItemsInternal","description","Provides a list of all inbound item parameters.","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","InboundOperationStatus","description","Gets the status of the processing of an asynchronous API call.","other:action","getInboundOperationStatus","other:repeatelement","/json","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","InboundPackageListInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","InboundPackingGroupBoxes","description","Retrieves a page of boxes from a given packing group.","other:action","listPackingGroupBoxes","other:pageTokenPath","/json/pagination/nextToken","other:repeatelement","/json/boxes","other:maxPageSize","100","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","InboundPackingGroupItems","description","Retrieves a page of items in a given packing group.","other:action","listPackingGroupItems","other:pageTokenPath","/json/pagination/nextToken","other:repeatelement","/json/items","other:subrepeatelement","/json/items/prepInstructions","other:maxPageSize","100","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    // Carries both other:isUpdatable and other:isUpdateable. Different spellings stay separate
    // keys after lower-casing, so the map holds both, and getProperty("other:isupdateable") reads
    // the second.
    defs.add(new String[] {"TABLE","title","InboundPackingOptions","description","Retrieves a list of all packing options for an inbound plan.","other:action","listPackingOptions","other:pageTokenPath","/json/pagination/nextToken","other:repeatelement","/json/packingOptions","other:isUpdatable","false","other:maxPageSize","20","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","false"});
    // other:isUpdatetable and other:isUpdateable are likewise distinct keys. Only the exact
    // lower-cased name passed to getProperty decides which one is read.
    defs.add(new String[] {"TABLE","title","InboundPlacementOptions","description","Provides a list of all placement options for an inbound plan.","other:action","listPlacementOptions","other:pageTokenPath","/json/pagination/nextToken","other:repeatelement","/json/placementOptions","other:isUpdatetable","false","other:maxPageSize","20","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","false"});
    // maxPageSize is "30" here, against "20", "100" and "1000" on other entries. The values are
    // all strings and are never checked or converted in this class.
    defs.add(new String[] {"TABLE","title","InboundPlan","description","Provides a list of inbound plans with minimal information.","other:action","getInboundPlan","other:pageTokenPath","/json/pagination/nextToken","other:repeatelement","/json,/json/inboundPlans","other:isUpdatetable","false","other:maxPageSize","30","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","false"});
    // Combines a repeatelement and a subrepeatelement with the largest page size in the lists,
    // "1000".
    defs.add(new String[] {"VIEW","title","InboundPlanBoxes","description","Provides a paginated list of box packages in an inbound plan.","other:action","listInboundPlanBoxes","other:repeatelement","/json/boxes","other:subrepeatelement","/json/boxes/items","other:pageTokenPath","/json/pagination/nextToken","other:maxPageSize","1000","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","InboundPlanItems","description","Provides a paginated list of item packages in an inbound plan.","other:action","listInboundPlanItems","other:pageTokenPath","/json/pagination/nextToken","other:repeatelement","/json/items/","other:maxPageSize","1000","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","InboundPlanPallets","description","Provides a paginated list of pallet packages in an inbound plan.","other:action","listInboundPlanPallets","other:pageTokenPath","/json/pagination/nextToken","other:repeatelement","/json/pallets","other:maxPageSize","1000","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"TABLE","title","InboundSelfShipAppointmentSlots","description","Retrieves a list of available self-ship appointment slots used to drop off a shipment at a warehouse.","other:action","getSelfShipAppointmentSlots","other:pageTokenPath","/json/pagination/nextToken","other:repeatelement","/json/selfShipAppointmentSlotsAvailability","other:subrepeatelement","/json/selfShipAppointmentSlotsAvailability/slots","other:isUpdatetable","false","other:maxPageSize","100","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","InboundShipmentBoxes","description","Provides a paginated list of box packages in a shipment.","other:action","listShipmentBoxes","other:pageTokenPath","/json/pagination/nextToken","other:repeatelement","/json/boxes","other:maxPageSize","1000","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"TABLE","title","InboundShipmentContentUpdatePreview","description","Retrieve a paginated list of shipment content update previews for a given shipment.","other:action","getShipmentContentUpdatePreview","other:pageTokenPath","/json/pagination/nextToken","other:repeatelement","/json/contentUpdatePreviews","other:isUpdatetable","false","other:maxPageSize","20","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","InboundShipmentItems","desc","Returns a list of items in a specified inbound shipment.","other:action","ListInboundShipmentItems","other:repeatelement","/json/payload/ItemData","other:pageTokenPath","/json/payload/NextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","InboundShipmentPallets","description","Provides a paginated list of pallet packages in a shipment.","other:action","listShipmentPallets","other:pageTokenPath","/json/pagination/nextToken","other:repeatelement","/json/pallets","other:maxPageSize","1000","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","InboundShipments","desc","Returns a list of inbound shipments based on criteria that you specify.","other:action","ListInboundShipments","other:repeatelement","/json/payload/ShipmentData","other:pageTokenPath","/json/payload/NextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","InboundTransportationOptions","description","Retrieves all transportation options for a shipment.","other:action","listTransportationOptions","other:pageTokenPath","/json/pagination/nextToken","other:repeatelement","/json/transportationOptions","other:maxPageSize","20","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","InboundTransportDataInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    // xmlns:other comes before action in this entry. Position does not matter to lookup, only the
    // pairing of each name with the value after it.
    defs.add(new String[] {"VIEW","title","InventorySupply","desc","Returns information about the availability of inventory that a seller has in Amazon's fulfillment network and in current inbound shipments. You can check the current availability status for your Fulfillment by Amazon inventory as well as discover when availability status changes.","xmlns:other","http://www.schema-ns.example/ns/script/2/other","other:action","ListInventorySupply","other:repeatelement","/json/payload/inventorySummaries","other:pageTokenPath","/json/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","ItemInternal","description","Returns the shipment information for an existing shipment.","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    // Shares the action ListProductOffers and the repeatelement with ListingOffers below. A caller
    // tells the two apart only by the title passed to lookup.
    defs.add(new String[] {"VIEW","title","ItemOffers","desc","Returns the lowest priced offers for a single item based on ASIN.","other:action","ListProductOffers","other:repeatelement","/json/payload/Offers","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","ItemsInternal","other:isinternal","true","xmlns:other","http://ns-one.example/ns?v1","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","ListingOffers","desc","Generated schema file.","xmlns:other","http://ns-two.example/ns?v1","other:action","ListProductOffers","other:repeatelement","/json/payload/Offers","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    // Unlike the VendorCentral entry of the same title, this one has other:pageTokenPath. The
    // schema name passed to lookup therefore changes what getProperty returns for the same table
    // name.
    defs.add(new String[] {"TABLE","title","ListingsItems","desc","Returns details about a listings item for a selling partner.","other:action","listingsitems","other:includedData","procurement,fulfillmentAvailability,attributes","other:repeatelement","/json/items,/json","other:pageTokenPath","/json/pagination/nextToken","other:maxPageSize","20","other:isInsertable","true","other:isUpdateable","true","other:isDeletable","true"});
    defs.add(new String[] {"TABLE","title","ListingsItemsAttributes","desc","Returns details about a listings item attributes for a selling partner.","other:action","listingsitems","other:includedData","attributes","other:repeatelement","/json/attributes","other:pageTokenPath","/json/pagination/nextToken","other:isInsertable","false","other:isUpdateable","true","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","ListingsItemsAttributesInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","ListingsItemsIssues","desc","Returns details about a listings item issues for a selling partner.","other:action","listingsitems","other:includedData","issues","other:repeatelement","/json/items/issues,/json/issues,/json/items,/json","other:pageTokenPath","/json/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","ListingsItemsOffers","desc","Returns details about a listings item offers for a selling partner.","other:action","listingsitems","other:includedData","offers","other:repeatelement","/json/items/offers,/json/offers,/json/items,/json","other:pageTokenPath","/json/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","ListingsItemsSummaries","desc","Returns details about a listings item summaries for a selling partner.","other:action","listingsitems","other:repeatelement","/json/items,/json","other:includedData","summaries","other:pageTokenPath","/json/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","OrderItemMinInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    // other:rdt true is paired with the data elements to request, buyerInfo here and
    // shippingAddress in Orders. The name is spelt rdtDataElements here and rdtdataelements in
    // Orders. lookup lower-cases every attribute name, so both spellings read the same.
    defs.add(new String[] {"VIEW","title","OrderItems","desc","Returns order items based on the Amazon Order Id that you specify.","other:action","ListOrderItems","other:rdt","true","other:rdtDataElements","buyerInfo","other:repeatElement","/json/payload/","other:subRepeatElement","/json/payload/OrderItems","other:pageTokenPath","/json/payload/NextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","OrderMetrics","desc","Returns aggregated order metrics for a given interval, broken down by granularity, for a given buyer type.","other:action","ListMetrics","other:repeatelement","/json/payload/","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","Orders","desc","Returns orders created or updated during a time frame that you specify.","other:action","ListOrders","other:repeatelement","/json/payload/Orders,/payload","other:rdt","true","other:rdtdataelements","shippingAddress","other:pageTokenPath","/json/payload/NextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","OrderScheduleDetailsListInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","OutboundFeatures","desc","Returns a list of features available for Multi-Channel Fulfillment orders in the marketplace you specify, and whether the seller for which you made the call is enrolled for each feature.","other:action","listfeatures","other:repeatelement","/json/payload/","other:subRepeatElement","/json/payload/features/,payload/featureSkus/","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","OutboundFulfillmentOrderItems","desc","Returns the fulfillment order items indicated by the specified order identifier.","other:action","listfulfillmentorderitems","other:repeatelement","/json/payload/fulfillmentOrderItems","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    // A TABLE allowing insert and update but not delete. repeatelement holds two paths in one
    // string.
    defs.add(new String[] {"TABLE","title","OutboundFulfillmentOrders","desc","Returns a list of fulfillment orders fulfilled after (or at) a specified date-time, or indicated by the next token parameter.","other:action","listfulfillmentorders","other:repeatelement","/json/payload/fulfillmentOrders,/payload/","other:isInsertable","true","other:isUpdateable","true","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","OutboundFulfillmentsPreview","desc","Returns a list of fulfillment order previews based on shipping criteria that you specify.","xmlns:other","http://ns-two.example/ns?v1","other:action","listfulfillmentspreview","other:subrepeatelement","/json/payload/fulfillmentPreviews/fulfillmentPreviewShipments/,/json/payload/fulfillmentPreviews/unfulfillablePreviewItems/","other:repeatelement","/json/payload/fulfillmentPreviews","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","OutboundPackageTracking","desc","Returns delivery tracking information for a package in an outbound shipment for a Multi-Channel Fulfillment order.","xmlns:other","http://ns-two.example/ns?v1","other:subrepeatelement","/json/payload/trackingEvents/","other:action","listpackagetracking","other:repeatelement","/json/payload/","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","OutboundReturnItems","desc","An array of items that Amazon accepted for return. Returns empty if no items were accepted for return.","xmlns:other","http://ns-one.example/ns?v1","other:action","listfulfillmentorderitems","other:repeatelement","/json/payload/","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","OutboundReturnReasons","desc","Returns a list of return reason codes for a seller SKU in a given marketplace.","xmlns:other","http://ns-one.example/ns?v1","other:action","listreasoncodes","other:repeatelement","/json/payload/ReasonCodeDetailsList/","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","PackageInternal","other:isinternal","true","xmlns:other","http://ns-one.example/ns?v1","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","PackageItemsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","PrepDetailInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","ProductPricing","desc","Generated schema file.","xmlns:other","http://ns-two.example/ns?v1","other:repeatelement","/json/payload/","other:subRepeatElement","/json/payload/Product/Offers","other:action","ListPricing","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","ReportList","desc","Returns report details for the reports that match the filters that you specify.","other:action","GetReportList","other:repeatelement","/json,/json/reports","other:pageTokenPath","/json/nextToken","other:maxPageSize","100","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","ReportTypes","desc","Returns report details for the reports that match the filters that you specify.","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","ShippingDocuments","desc","Returns the shipping documents associated with a package in a shipment.","other:subrepeatelement","/json/payload/packageDocumentDetail/packageDocuments","other:action","getShippingDocuments","other:repeatelement","/json/payload/","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    // repeatelement holds two comma-separated paths and there is no subrepeatelement, so
    // getProperty returns null for that name here.
    defs.add(new String[] {"VIEW","title","ShippingRates","desc","Returns the available shipping service offerings.","other:action","getShippingRates","other:repeatelement","/json/payload/rates,/json/payload/ineligibleRates","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","ShippingTracking","desc","Returns tracking information for a purchased shipment.","other:subrepeatelement","/json/payload/eventHistory/","other:action","getShipping","other:repeatelement","/json/payload/","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"TABLE","title","Subscriptions","desc","Returns information about subscriptions of the specified notification type.","other:action","ListSubscriptions","other:repeatelement","/json/payload/","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","true"});
    defs.add(new String[] {"VIEW","title","Transactions","description","Returns transactions for the given parameters.","other:action","listTransactions","other:pageTokenPath","/json/payload/nextToken","other:repeatelement","/json/payload/transactions","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    defs.add(new String[] {"VIEW","title","UpdatePackageDetailsListInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
    // The last SellerCentral entry. Its title is searched after every other entry in the list,
    // although order matters only when titles clash, which none do in this list.
    defs.add(new String[] {"VIEW","title","WeightInternal","other:isinternal","true","xmlns:other","http://ns-one.example/ns?v1","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
  }

  /**
   * The configuration of a table of a schema (SellerCentral or VendorCentral), both named in any
   * case: its entry's attributes.
   */
  public static SchemaDefinitions lookup(String schema, String table) throws ProcessingException {
    // Scans every schema key rather than calling get, so "sellercentral" or "SELLERCENTRAL" also
    // reach the SellerCentral list. A null schema never matches, because equalsIgnoreCase returns
    // false for null, and the call ends at the throw below.
    for (String key : tableDefinitions.keySet()) {
      // The two keys differ in more than case, so at most one of them can match a given schema
      // name.
      if (!key.equalsIgnoreCase(schema)) {
        continue;
      }
      // Entries are searched in the order the add methods inserted them, and the first title match
      // wins.
      for (String[] entry : tableDefinitions.get(key)) {
        // entry[2] is the value after the first name, which is title in each entry here. A null
        // table fails every comparison and reaches the throw.
        if (entry[2].equalsIgnoreCase(table)) {
          // A fresh instance per call keeps callers from sharing or seeing each other's maps.
          SchemaDefinitions definition = new SchemaDefinitions();
          // Starting at 1 skips the kind in entry[0], and the step of 2 walks the pairs (1,2),
          // (3,4) and so on. This relies on an odd entry length; a name without a value would make
          // entry[i + 1] run past the end of the array. Example: for CatalogItems, i=1 stores
          // title to CatalogItems and i=3 stores desc to its text.
          for (int i = 1; i < entry.length; i += 2) {
            // Names are lower-cased so getProperty can ignore case. If two names in one entry
            // differ only by case, the later pair overwrites the earlier in the map.
            definition.properties.put(entry[i].toLowerCase(), entry[i + 1]);
          }
          // Returns on the first match, so any later entry with the same title is never read.
          return definition;
        }
      }
    }
    // Reached both for an unknown schema and for an unknown table, so an unknown schema also
    // reports only the table name. The exception is built by ErrorFactory.create and thrown here.
    throw ErrorFactory.create("Invalid table name '{0}'", table);
  }

  /** The attribute of the name in any case, or null. */
  public String getProperty(String name) {
    // Lower-cases the requested name the same way lookup lower-cased the stored names, so
    // "other:isInsertable" and "other:isinsertable" find the same value. A null name throws
    // NullPointerException from toLowerCase, and a missing name returns null from the Hashtable.
    return properties.get(name.toLowerCase());
  }

  public String getTableName() {
    // Returns the title as written in the entry, not as the caller typed it.
    // lookup("vendorcentral", "catalogitems").getTableName() returns "CatalogItems".
    return getProperty("title");
  }
}
