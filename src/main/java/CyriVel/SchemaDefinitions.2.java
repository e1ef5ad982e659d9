package CyriVel;
import java.util.Hashtable;
import java.util.List;

public class SchemaDefinitions {
  private Hashtable<String,String> properties=new Hashtable<String,String>();

  /**
  * Adds the table and view definitions to the list.
  * Each entry holds the kind (TABLE or VIEW) followed by attribute name and value pairs.
  * @param list The List to which the new table and view definitions are to be added.
  */
  private static void addTableDefinitions(List<String[]> list){
   // Every array has the same layout: the kind at index 0, then each attribute name at an odd
   // index with its value at the next index, so the length is always odd. This first entry has 11
   // elements: the kind plus five pairs. Adding a name without its value shifts every later pair
   // by one. All values are strings, including the flags "true"/"false" and page sizes.
   list.add(new String[]{"VIEW","title","AdditionalDetailsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // Entries marked other:isinternal carry only a title and the three write flags. They have no
   // action, description or paging keys.
   list.add(new String[]{"VIEW","title","AddressInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // other:repeatelement holds a comma-separated list of paths; "/json/items,/json" is two paths.
   // other:maxPageSize is the string "20", not a number. Only CatalogItems, ListingsItems and
   // ReportList set it.
   list.add(new String[]{"VIEW","title","CatalogItems","desc","The Catalog Items table helps you retrieve item details for items in the catalog.","other:action","ListMatchingCatalogItems","other:repeatelement","/json/items,/json","other:includedData","summaries,identifiers","other:pageTokenPath","/json/pagination/nextToken","other:maxPageSize","20","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // Uses the same action as CatalogItems. It differs in includedData and in its four-path
   // other:subrepeatelement list, and it sets no maxPageSize.
   list.add(new String[]{"VIEW","title","CatalogItemsClassifications","desc","The Catalog Items Classifications table helps you retrieve classification details for items in the catalog.","other:action","ListMatchingCatalogItems","other:repeatelement","/json/items,/json","other:subrepeatelement","/json/items/classifications,/json/items/classifications/classifications,/json/classifications,/json/classifications/classifications","other:includedData","classifications,identifiers","other:pageTokenPath","/json/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ChargeDetailsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ContainerIdentificationInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // Only some entries carry the xmlns:other declaration. All entries use the other: prefix
   // whether or not they declare it.
   list.add(new String[]{"VIEW","title","ContainerInternal","other:isinternal","true","xmlns:other","http://apiscript.com/ns?v1","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ContainerItemInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","DefinitionsProductType","description","Retrieve Amazon product type definitions. To retrieve definition details, filter by ProductType.","other:action","getDefinitionsProductType","other:repeatelement","/json/productTypes,/json","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // Kind TABLE appears exactly where at least one of isInsertable, isUpdateable or isDeletable is
   // "true"; every VIEW sets all three to "false". Destinations allows insert and delete but not
   // update.
   list.add(new String[]{"TABLE","title","Destinations","desc","Returns information about all destinations.","other:action","ListDestinations","other:repeatelement","/json/payload/","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","true"});
   // Shares the getDFOrders action with DirectFulfillmentOrders. Only the repeatelement list
   // differs, and here it reaches down to orderDetails/items.
   list.add(new String[]{"VIEW","title","DirectFulfillmentOrderItems","description","Returns a list of order items from purchase orders created during the time frame that you specify.","other:action","getDFOrders","other:pagetokenpath","/json/pagination/nextToken","other:repeatelement","/json,/json/orders,/json/orders/orderDetails/items,/json/orderDetails/items","other:requiresrdt","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","DirectFulfillmentOrders","description","Returns a list of purchase orders created during the time frame that you specify.","other:action","getDFOrders","other:pagetokenpath","/json/pagination/nextToken","other:repeatelement","/json,/json/orders","other:requiresrdt","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","InvoiceItemInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ItemDetailsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // This is the only entry with all three write flags set to "true".
   list.add(new String[]{"TABLE","title","ListingsItems","desc","Returns details about a listings item for a selling partner.","other:action","listingsitems","other:includedData","procurement,fulfillmentAvailability,attributes","other:repeatelement","/json/items,/json","other:maxPageSize","20","other:isInsertable","true","other:isUpdateable","true","other:isDeletable","true"});
   // Allows update only; insert and delete stay "false" although the kind is TABLE.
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
   // The page token sits at /json/nextToken here, not under /json/pagination as in the listings
   // and catalog entries. Its page size is "100".
   list.add(new String[]{"VIEW","title","ReportList","desc","Returns report details for the reports that match the filters that you specify.","other:action","GetReportList","other:repeatelement","/json,/json/reports","other:pageTokenPath","/json/nextToken","other:maxPageSize","100","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ReportTypes","desc","Returns report details for the reports that match the filters that you specify.","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ShipmentCartonsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ShipmentConfirmationInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ShipmentItemInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ShipmentItemsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ShipmentPalletsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ShipmentStatusUpdateInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","ShippingLabelRequestInternal","other:isinternal","true","other:version","20","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"TABLE","title","Subscriptions","desc","Returns information about subscriptions of the specified notification type.","other:action","ListSubscriptions","other:repeatelement","/json/payload/","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","true"});
   list.add(new String[]{"VIEW","title","TaxDetailsInternal","other:isinternal","true","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","TaxRegistrationInternal","other:isinternal","true","xmlns:other","http://apiscript.com/ns?v1","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","VendorCustomerInvoices","description","This view is part of Vendor Direct Fulfillment Shipping API. Returns a list of customer invoices created during a time frame that you specify. The date range to search must be no more than 7 days.","other:repeatelement","/json/payload/,/json/payload/customerInvoices","other:action","ListVendorDFInvoices","xmlns:other","http://apiscript.com/ns?v1","other:requiresrdt","true","other:pageTokenPath","/json/payload/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // Shares ListVendorOrders with VendorOrders. Rows come from the item paths in
   // other:subrepeatelement, under the order paths in other:repeatelement.
   list.add(new String[]{"VIEW","title","VendorOrderItems","description","Returns a purchase order based on the `purchaseOrderNumber` value that you specify.","other:action","ListVendorOrders","other:repeatelement","/json/payload/orders,/json/payload/orderDetails","other:subrepeatelement","/json/payload/orders/orderDetails/items,/json/payload/orderDetails/items","other:pageTokenPath","/json/payload/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // other:sortableby is set on this entry alone.
   list.add(new String[]{"VIEW","title","VendorOrders","desc","The Selling Partner API for Retail Procurement Orders provides programmatic access to vendor orders data.","other:action","ListVendorOrders","other:sortableby","PurchaseOrderDate","other:repeatelement","/json/payload/orders,/json/payload","other:pageTokenPath","/json/payload/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // Entries run in case-insensitive title order, which is why VendorOrderStatus follows
   // VendorOrders.
   list.add(new String[]{"VIEW","title","VendorOrderStatus","description","Returns purchase order statuses based on the filters that you specify.","other:action","getPurchaseOrdersStatus","other:repeatelement","/json/payload/ordersStatus","other:subrepeatelement","/json/payload/ordersStatus/itemStatus","other:pageTokenPath","/json/payload/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   list.add(new String[]{"VIEW","title","VendorPackingSlips","description","This view is part of Vendor Direct Fulfillment Shipping API. Returns a list of packing slips for the purchase orders that match the criteria specified. Date range to search must not be more than 7 days.","other:repeatelement","/json/payload/,/json/payload/packingSlips","other:action","ListVendorDFPacking","xmlns:other","http://apiscript.com/ns?v1","other:requiresrdt","true","other:pageTokenPath","/json/payload/pagination/nextToken","other:isInsertable","false","other:isUpdateable","false","other:isDeletable","false"});
   // This is the last of 43 entries. The method only appends: it never clears the list or checks
   // for an existing title, so a second call on the same list adds every entry again. A null list
   // throws NullPointerException at the first add.
   list.add(new String[]{"TABLE","title","VendorShippingLabels","desc","This table is part of Vendor Direct Fulfillment Shipping API. Returns a list of shipping labels created during the time frame that you specify. You define that time frame using the createdAfter and createdBefore parameters. The date range to search must not be more than 7 days.","other:repeatelement","/json/payload/shippingLabels,/json/payload","other:action","ListVendorDFShippingLabels","xmlns:other","http://apiscript.com/ns?v1","other:requiresrdt","true","other:pageTokenPath","/json/payload/pagination/nextToken","other:isInsertable","true","other:isUpdateable","false","other:isDeletable","false"});
  }
}
