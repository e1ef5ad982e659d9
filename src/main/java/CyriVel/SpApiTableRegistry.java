/*
 * Builds, once when the class loads, a static table from table keys to definitions. Each
 * definition carries one operation per statement type, made of URL path templates, a predicate
 * list and sometimes a filter list and a flag. The static block first lets CatalogRouteRegistry
 * add entries to the same table and then puts its own, so a key repeated here replaces the earlier
 * one. Tables needing only a paged SELECT go through addSelectTable. Lookup turns the requested
 * name into a key with StringUtils.toKey and returns the definition's operation for the statement
 * type.
 */
package CyriVel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Maps table names of the Amazon SP-API connector to their API operations
 * and path templates.
 */
public class SpApiTableRegistry implements TableLookup {
    /**
     * Raw Hashtable shared by every instance and filled in the static block, so each value must be
     * cast back to ApiTableDefinition when read.
     */
    private static final Hashtable tables = new Hashtable();

    static {
        // Runs first and receives this same Hashtable. An entry it adds under a key also used
        // below is replaced, because Hashtable.put keeps only the last value per key.
        CatalogRouteRegistry.registerOperations(tables);

        // ===================================================================
        // Orders
        // ===================================================================

        // orders — /orders/v0/orders/{orderId} or /orders/v0/orders
        {
            ApiTableDefinition table = new ApiTableDefinition("orders");
            List predicates = new ArrayList();
            // One parameter object serves two entries, so the first and third predicates refer to
            // the same "orderid" parameter.
            ReportIdParam orderIdParam = ReportIdParam.of("orderid");
            // Each combine call yields one list entry; this list ends up with three, passed to
            // ApiOperation in the order added.
            predicates.add(ApiPredicate.combine(OrderLookupParam.INSTANCE,
                    orderIdParam));
            predicates.add(ApiPredicate.combine(ApiField.INSTANCE,
                    ApiFieldValue.INSTANCE));
            predicates.add(ApiPredicate.combine(IdentifiersParam.orders,
                    orderIdParam));
            List filters = new ArrayList();
            filters.add(ReportFilterSet.ordersByDateFilter);
            // One SELECT operation carries both the single-order template with its {orderId}
            // placeholder and the plain list template.
            String[] urlTemplates = new String[] {
                "/orders/v0/orders/{orderId}",
                "/orders/v0/orders"
            };
            // Four-argument form: statement type, templates, predicates and filters. Tables
            // without a filter list use the three-argument form.
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    urlTemplates, predicates, filters));
            // Stored under the same lowercase literal given to ApiTableDefinition; every table in
            // this block keeps the two names identical.
            tables.put("orders", table);
        }

        // orderitems — /orders/v0/orders/{orderId}/orderItems
        {
            ApiTableDefinition table = new ApiTableDefinition("orderitems");
            List predicates = new ArrayList();
            List filters = new ArrayList();
            // The predicate list stays empty, so this table's only extra rule is the order lookup
            // filter.
            filters.add(ReportFilterSet.orderLookupFilter);
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/orders/v0/orders/{orderId}/orderItems" }, predicates, filters));
            tables.put("orderitems", table);
        }

        // ===================================================================
        // Feeds
        // ===================================================================

        // feeds — list of feeds or a single feed by ID
        //            /feeds/2021-06-30/feeds
        //            /feeds/2021-06-30/feeds/{feedid}
        {
            ApiTableDefinition table = new ApiTableDefinition("feeds");
            List predicates = new ArrayList();
            // Shared by the first two entries, just as orderIdParam is in the orders table.
            ReportIdParam feedIdParam = ReportIdParam.of("feedid");
            // Combine calls nest: the inner call joins the common identifiers and the feed id, and
            // the outer one adds ReportTypesFilter, giving one entry built from three parts.
            predicates.add(ApiPredicate.combine(
                    ApiPredicate.combine(IdentifiersParam.common, feedIdParam),
                    ReportTypesFilter.INSTANCE));
            // Same shape as the entry above, with a ReportTypeParam built from "feedtypes" and
            // "FeedType" in place of the common identifiers.
            predicates.add(ApiPredicate.combine(
                    ApiPredicate.combine(ReportTypeParam.mapped("feedtypes", "FeedType"),
                        feedIdParam),
                    ReportTypesFilter.INSTANCE));
            predicates.add(ApiPredicate.combine(ApiField.INSTANCE,
                    ApiFieldValue.INSTANCE));
            // The shared page size rule goes in as a standalone entry, not combined with anything.
            predicates.add(PageSizeRule.pageSizeRule);
            List filters = new ArrayList();
            filters.add(ReportFilterSet.feedFilter);
            // Here the list template comes before the {feedid} template, the reverse of the orders
            // table.
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/feeds/2021-06-30/feeds", "/feeds/2021-06-30/feeds/{feedid}" },
                    predicates, filters));
            tables.put("feeds", table);
        }

        // ===================================================================
        // Products — Product Pricing
        // ===================================================================

        // competitivepricing — /products/pricing/v0/competitivePrice
        {
            ApiTableDefinition table = new ApiTableDefinition("competitivepricing");
            List predicates = new ArrayList();
            // PricingParam gets false for the two pricing tables whose paths have no placeholder.
            // It gets true for itemoffers and listingoffers, whose paths carry {Asin} or
            // {SellerSKU}; the string argument differs per table.
            predicates.add(new PricingParam(false, "CompetitivePricing"));
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/products/pricing/v0/competitivePrice" }, predicates));
            tables.put("competitivepricing", table);
        }

        // productpricing — /products/pricing/v0/price
        {
            ApiTableDefinition table = new ApiTableDefinition("productpricing");
            List predicates = new ArrayList();
            // ConstantParam fixes OfferType to "B2C" for this table; it is added ahead of the
            // pricing parameter.
            predicates.add(ConstantParam.of("OfferType", "B2C"));
            predicates.add(new PricingParam(false, "ProductPricing"));
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/products/pricing/v0/price" }, predicates));
            tables.put("productpricing", table);
        }

        // itemoffers — /products/pricing/v0/items/{Asin}/offers
        {
            // Like listingoffers below, a single PricingParam built with true is the whole
            // predicate list.
            ApiTableDefinition table = new ApiTableDefinition("itemoffers");
            List predicates = new ArrayList();
            predicates.add(new PricingParam(true, "ItemOffers"));
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/products/pricing/v0/items/{Asin}/offers" }, predicates));
            tables.put("itemoffers", table);
        }

        // listingoffers — /products/pricing/v0/listings/{SellerSKU}/offers
        {
            ApiTableDefinition table = new ApiTableDefinition("listingoffers");
            List predicates = new ArrayList();
            predicates.add(new PricingParam(true, "ListingOffers"));
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/products/pricing/v0/listings/{SellerSKU}/offers" }, predicates));
            tables.put("listingoffers", table);
        }

        // feesestimate — /products/fees/v0/feesEstimate
        {
            ApiTableDefinition table = new ApiTableDefinition("feesestimate");
            List predicates = new ArrayList();
            predicates.add(IdentifiersParam.feesEstimate);
            // Predicates only, no filters. These five ReportTypeParam.of entries each take one
            // plain field name rather than a mapped pair.
            predicates.add(ReportTypeParam.of("IdType"));
            predicates.add(ReportTypeParam.of("IdValue"));
            predicates.add(ReportTypeParam.of("Identifier"));
            predicates.add(ReportTypeParam.of("ListingPriceAmount"));
            predicates.add(ReportTypeParam.of("ListingPriceCurrencyCode"));
            // Passes null filters and an explicit false flag. The same pair appears on most
            // INSERT, UPDATE and DELETE operations below and on a few SELECTs such as
            // shippingrates and outboundfulfillmentspreview.
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/products/fees/v0/feesEstimate" }, predicates, null, false));
            tables.put("feesestimate", table);
        }

        // ===================================================================
        // Sales
        // ===================================================================

        // ordermetrics — /sales/v1/orderMetrics
        {
            ApiTableDefinition table = new ApiTableDefinition("ordermetrics");
            List predicates = new ArrayList();
            // Two entries, neither combined: the order metrics parameter and the common
            // identifiers set.
            predicates.add(OrderMetricsParam.INSTANCE);
            predicates.add(IdentifiersParam.common);
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/sales/v1/orderMetrics" }, predicates));
            tables.put("ordermetrics", table);
        }

        // ===================================================================
        // Fulfillment Inventory
        // ===================================================================

        // inventorysupply — /fba/inventory/v1/summaries
        {
            ApiTableDefinition table = new ApiTableDefinition("inventorysupply");
            List predicates = new ArrayList();
            // Each mapped call pairs a lowercase column name with a capitalized name. "details" is
            // added as the fixed string "true", not a boolean.
            predicates.add(ReportTypeParam.mapped("granularitytype", "GranularityType"));
            predicates.add(ReportTypeParam.mapped("granularityid", "GranularityId"));
            predicates.add(IdentifiersParam.common);
            predicates.add(ConstantParam.of("details", "true"));
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/fba/inventory/v1/summaries" }, predicates));
            tables.put("inventorysupply", table);
        }

        // ===================================================================
        // Fulfillment Inbound
        // ===================================================================

        // inboundshipments — /fba/inbound/v0/shipments
        {
            ApiTableDefinition table = new ApiTableDefinition("inboundshipments");
            List predicates = new ArrayList();
            // Five entries in all; two of them set QueryType, each to a different constant with a
            // different partner.
            predicates.add(ApiPredicate.combine(ApiField.INSTANCE,
                    ApiFieldValue.INSTANCE));
            predicates.add(ApiPredicate.combine(
                    HeaderParamFactory.create("shipmentstatus"),
                    ReportTypesFilter.INSTANCE));
            // QueryType SHIPMENT travels with ReportTypesFilter. The NEXT_TOKEN entry below
            // travels with ApiFieldValue, the same partner the first entry pairs with ApiField.
            predicates.add(ApiPredicate.combine(
                    ConstantParam.of("QueryType", "SHIPMENT"),
                    ReportTypesFilter.INSTANCE));
            predicates.add(ApiPredicate.combine(
                    ConstantParam.of("QueryType", "NEXT_TOKEN"),
                    ApiFieldValue.INSTANCE));
            predicates.add(IdentifiersParam.inboundShipments);
            List filters = new ArrayList();
            filters.add(ReportFilterSet.shipmentStatusFilter);
            // The trailing flag is true here and for inboundshipmentitems, the only two operations
            // in this block that set it to true.
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/fba/inbound/v0/shipments", "/fba/inbound/v0/shipments/{shipmentId}" },
                    predicates, filters, true));
            tables.put("inboundshipments", table);
        }

        // inboundshipmentitems — /fba/inbound/v0/shipmentItems
        // QueryType = DATE_RANGE or NEXT_TOKEN
        {
            ApiTableDefinition table = new ApiTableDefinition("inboundshipmentitems");
            List predicates = new ArrayList();
            // Used twice, each time combined with a different first part and then with
            // ReportTypesFilter.
            ReportIdParam shipmentIdParam = ReportIdParam.of("shipmentid");
            // Same layout as inboundshipments: the field/value pair first, then the conditioned
            // entries and NEXT_TOKEN, and the identifiers set last.
            predicates.add(ApiPredicate.combine(ApiField.INSTANCE,
                    ApiFieldValue.INSTANCE));
            predicates.add(ApiPredicate.combine(
                    ApiPredicate.combine(HeaderParamFactory.create("LastUpdatedDate"), shipmentIdParam),
                    ReportTypesFilter.INSTANCE));
            // Mirrors the LastUpdatedDate entry above but with QueryType fixed to DATE_RANGE.
            predicates.add(ApiPredicate.combine(
                    ApiPredicate.combine(ConstantParam.of("QueryType", "DATE_RANGE"), shipmentIdParam),
                    ReportTypesFilter.INSTANCE));
            predicates.add(ApiPredicate.combine(
                    ConstantParam.of("QueryType", "NEXT_TOKEN"),
                    ApiFieldValue.INSTANCE));
            // Same identifiers set as inboundshipments, and the NEXT_TOKEN entry matches that
            // table's too.
            predicates.add(IdentifiersParam.inboundShipments);
            List filters = new ArrayList();
            filters.add(ReportFilterSet.shipmentFilter);
            // The second template nests items under a single shipment; both share this one SELECT
            // operation and its shipment filter.
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/fba/inbound/v0/shipmentItems", "/fba/inbound/v0/shipments/{shipmentId}/items" },
                    predicates, filters, true));
            tables.put("inboundshipmentitems", table);
        }

        // ===================================================================
        // Fulfillment Outbound
        // ===================================================================

        // outboundfulfillmentorders — select, insert and update of fulfillment orders
        {
            ApiTableDefinition table = new ApiTableDefinition("outboundfulfillmentorders");
            // One definition, three operations: lookup picks among them by the statement type it
            // passes to getOperation.
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/fba/outbound/2020-07-01/fulfillmentOrders",
                        "/fba/outbound/2020-07-01/fulfillmentOrders/{sellerFulfillmentOrderId}" },
                    new ArrayList()));
            // INSERT targets the collection path and UPDATE the path with the order id
            // placeholder; neither has predicates.
            table.addOperation(new ApiOperation(StatementType.INSERT,
                    new String[] { "/fba/outbound/2020-07-01/fulfillmentOrders" },
                    new ArrayList(), null, false));
            table.addOperation(new ApiOperation(StatementType.UPDATE,
                    new String[] { "/fba/outbound/2020-07-01/fulfillmentOrders/{sellerFulfillmentOrderId}" },
                    new ArrayList(), null, false));
            // Put only after all three operations are added, so the table never holds a partial
            // definition.
            tables.put("outboundfulfillmentorders", table);
        }

        // outboundfulfillmentorderitems — items within a fulfillment order
        {
            ApiTableDefinition table = new ApiTableDefinition("outboundfulfillmentorderitems");
            // Uses the same single-order template as the SELECT above, only under another table
            // name; outboundreturnitems does the same.
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/fba/outbound/2020-07-01/fulfillmentOrders/{sellerFulfillmentOrderId}" }, new ArrayList()));
            tables.put("outboundfulfillmentorderitems", table);
        }

        // outboundfulfillmentspreview — /fba/outbound/2020-07-01/fulfillmentOrders/preview
        {
            ApiTableDefinition table = new ApiTableDefinition("outboundfulfillmentspreview");
            
            // ShippingSpeedCategory accepts IN
            List predicates = new ArrayList();
            // The predicate list holds only this IN operator rule; filters are null and the flag
            // false.
            predicates.add(OperatorParam.of(
                    "shippingspeedcategory", ComparisonOperator.IN));
            
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/fba/outbound/2020-07-01/fulfillmentOrders/preview" },
                    predicates, null, false));
            tables.put("outboundfulfillmentspreview", table);
        }

        // outboundfeatures — fulfillment features
        //            /fba/outbound/2020-07-01/features
        //            /fba/outbound/2020-07-01/features/inventory/{featureName}
        //            /fba/outbound/2020-07-01/features/inventory/{featureName}/{sellerSku}
        {
            ApiTableDefinition table = new ApiTableDefinition("outboundfeatures");
            // Three templates, each adding one placeholder to the one before, with no predicates.
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/fba/outbound/2020-07-01/features",
                        "/fba/outbound/2020-07-01/features/inventory/{featureName}",
                        "/fba/outbound/2020-07-01/features/inventory/{featureName}/{sellerSku}" },
                    new ArrayList()));
            tables.put("outboundfeatures", table);
        }

        // outboundreturnitems — /fba/outbound/2020-07-01/fulfillmentOrders/{sellerFulfillmentOrderId}
        {
            ApiTableDefinition table = new ApiTableDefinition("outboundreturnitems");
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/fba/outbound/2020-07-01/fulfillmentOrders/{sellerFulfillmentOrderId}" }, new ArrayList()));
            tables.put("outboundreturnitems", table);
        }

        // outboundreturnreasons — fulfillment return reason codes
        {
            ApiTableDefinition table = new ApiTableDefinition("outboundreturnreasons");
            // Fixed path with no placeholders and no predicates, as for package tracking below.
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/fba/outbound/2020-07-01/returnReasonCodes" }, new ArrayList()));
            tables.put("outboundreturnreasons", table);
        }

        // outboundpackagetracking — fulfillment package tracking
        {
            ApiTableDefinition table = new ApiTableDefinition("outboundpackagetracking");
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/fba/outbound/2020-07-01/tracking" }, new ArrayList()));
            tables.put("outboundpackagetracking", table);
        }

        // ===================================================================
        // FBA Inbound — Item Compliance
        // ===================================================================

        // inbounditemcompliancedetails — /inbound/fba/2024-03-20/items/compliance
        {
            ApiTableDefinition table = new ApiTableDefinition("inbounditemcompliancedetails");
            List predicates = new ArrayList();
            // SELECT puts the compliance identifiers set first and the mapped column second. The
            // UPDATE list repeats that order and appends one more rule.
            predicates.add(IdentifiersParam.itemCompliance);
            // SELECT reads the plural column "mskus"; the UPDATE below uses the singular "msku",
            // both paired with "Msku".
            predicates.add(ReportTypeParam.mapped("mskus", "Msku"));
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/inbound/fba/2024-03-20/items/compliance" }, predicates));
            
            // UPDATE by Msku
            List updatePredicates = new ArrayList();
            updatePredicates.add(IdentifiersParam.itemCompliance);
            updatePredicates.add(ReportTypeParam.mapped("msku", "Msku"));
            // UPDATE adds an attribute name rule on the same "msku" column, which the SELECT list
            // lacks.
            updatePredicates.add(AttributeNameParam.of("msku"));
            // Same path as the SELECT; only the statement type passed to lookup tells the two
            // operations apart.
            table.addOperation(new ApiOperation(StatementType.UPDATE,
                    new String[] { "/inbound/fba/2024-03-20/items/compliance" }, updatePredicates));
            
            tables.put("inbounditemcompliancedetails", table);
        }

        // ===================================================================
        // Shipping
        // ===================================================================

        // shippingrates — /shipping/v2/shipments/rates
        // ShippingBusinessId is fixed to 'AmazonShipping_UK'.
        {
            ApiTableDefinition table = new ApiTableDefinition("shippingrates");
            List predicates = new ArrayList();
            // ShippingBusinessId goes in as the only predicate, a constant rather than a column
            // condition.
            predicates.add(ConstantParam.of("ShippingBusinessId", "AmazonShipping_UK"));
            // Five-argument form with null filters and false, whereas shippingtracking below uses
            // the three-argument form with the same constant.
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/shipping/v2/shipments/rates" }, predicates, null, false));
            tables.put("shippingrates", table);
        }

        // shippingtracking — /shipping/v2/tracking
        // ShippingBusinessId is fixed to 'AmazonShipping_UK'.
        {
            ApiTableDefinition table = new ApiTableDefinition("shippingtracking");
            List predicates = new ArrayList();
            predicates.add(ConstantParam.of("ShippingBusinessId", "AmazonShipping_UK"));
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/shipping/v2/tracking" }, predicates));
            tables.put("shippingtracking", table);
        }

        // shippingdocuments — /shipping/v2/shipments/{shipmentId}/documents
        {
            ApiTableDefinition table = new ApiTableDefinition("shippingdocuments");
            // No predicates, unlike the two other shipping tables, which both fix
            // ShippingBusinessId.
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/shipping/v2/shipments/{shipmentId}/documents" }, new ArrayList()));
            tables.put("shippingdocuments", table);
        }

        // ===================================================================
        // FBA Inbound — Inbound Plans (API v2024-03-20)
        // ===================================================================

        // inboundplan — /inbound/fba/2024-03-20/inboundPlans[/{inboundPlanId}]
        //             — /inbound/fba/2024-03-20/inboundPlans (INSERT)
        {
            ApiTableDefinition table = new ApiTableDefinition("inboundplan");
            List predicates = new ArrayList();
            // Same shared page size rule object that addSelectTable gives each of its tables.
            predicates.add(PageSizeRule.pageSizeRule);
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans", "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}" },
                    predicates));
            // INSERT uses a new empty predicate list, not the SELECT list holding the page size
            // rule.
            table.addOperation(new ApiOperation(StatementType.INSERT,
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans" },
                    new ArrayList(), null, false));
            tables.put("inboundplan", table);
        }

        // inboundpackingoptions — Inbound Plan Packing Options
        {
            // Tables below that need more than one operation, such as
            // inboundshipmentcontentupdatepreview and inbounddeliverywindowoptions, are still
            // built inline.
            addSelectTable("inboundpackingoptions",
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/packingOptions" });
        }

        // inboundplanitems — Inbound Plan Items
        {
            addSelectTable("inboundplanitems",
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/items" });
        }

        // inboundplanboxes — Inbound Plan Boxes
        {
            addSelectTable("inboundplanboxes",
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/boxes" });
        }

        // inboundplanpallets — Inbound Plan Pallets
        {
            addSelectTable("inboundplanpallets",
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/pallets" });
        }

        // inboundplacementoptions — Inbound Plan Placement Options
        {
            addSelectTable("inboundplacementoptions",
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/placementOptions" });
        }

        // inboundpackinggroupboxes — Packing Group Boxes
        {
            // This template carries two placeholders, {inboundPlanId} and {packingGroupId}.
            addSelectTable("inboundpackinggroupboxes",
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/packingGroups/{packingGroupId}/boxes" });
        }

        // inboundpackinggroupitems — Packing Group Items
        {
            addSelectTable("inboundpackinggroupitems",
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/packingGroups/{packingGroupId}/items" });
        }

        // inboundshipmentboxes — Shipment Boxes
        {
            addSelectTable("inboundshipmentboxes",
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/shipments/{shipmentId}/boxes" });
        }

        // inboundshipmentpallets — Shipment Pallets
        {
            addSelectTable("inboundshipmentpallets",
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/shipments/{shipmentId}/pallets" });
        }

        // inboundshipmentcontentupdatepreview — Shipment Content Update Previews (SELECT + INSERT)
        {
            // Same SELECT-plus-INSERT pattern as inboundplan: a paged SELECT over the list and
            // single-item templates, and an INSERT on the list path.
            ApiTableDefinition table = new ApiTableDefinition("inboundshipmentcontentupdatepreview");
            List predicates = new ArrayList();
            predicates.add(PageSizeRule.pageSizeRule);
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/shipments/{shipmentId}/contentUpdatePreviews",
                        "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/shipments/{shipmentId}/contentUpdatePreviews/{contentUpdatePreviewId}" },
                    predicates));
            table.addOperation(new ApiOperation(StatementType.INSERT,
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/shipments/{shipmentId}/contentUpdatePreviews" },
                    new ArrayList(), null, false));
            tables.put("inboundshipmentcontentupdatepreview", table);
        }

        // inboundselfshipappointmentslots — Self Ship Appointment Slots
        {
            // Path under a shipment, so two placeholders: plan id and shipment id.
            addSelectTable("inboundselfshipappointmentslots",
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/shipments/{shipmentId}/selfShipAppointmentSlots" });
        }

        // inboundtransportationoptions — Transportation Options
        {
            // Transportation options hang off the plan itself, with only the plan id placeholder,
            // unlike the shipment-level tables around it.
            addSelectTable("inboundtransportationoptions",
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/transportationOptions" });
        }

        // inbounddeliverywindowoptions — Delivery Window Options (SELECT + DELETE)
        {
            ApiTableDefinition table = new ApiTableDefinition("inbounddeliverywindowoptions");
            List predicates = new ArrayList();
            predicates.add(PageSizeRule.pageSizeRule);
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/shipments/{shipmentId}/deliveryWindowOptions" },
                    predicates));
            // The only DELETE written in this initializer; its template ends in the option id
            // placeholder.
            table.addOperation(new ApiOperation(StatementType.DELETE,
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/shipments/{shipmentId}/deliveryWindowOptions/{deliveryWindowOptionId}" },
                    new ArrayList(), null, false));
            tables.put("inbounddeliverywindowoptions", table);
        }

        // inbounddeliverychallandocument — Delivery Challan Document
        {
            addSelectTable("inbounddeliverychallandocument",
                    new String[] { "/inbound/fba/2024-03-20/inboundPlans/{inboundPlanId}/shipments/{shipmentId}/deliveryChallanDocument" });
        }

        // inboundoperationstatus — Operation Status
        {
            // Unlike the other inbound plan tables, this path sits directly under operations, not
            // under a plan.
            addSelectTable("inboundoperationstatus",
                    new String[] { "/inbound/fba/2024-03-20/operations/{operationId}" });
        }

        // ===================================================================
        // Merchant Fulfillment
        // ===================================================================

        // fbmshipments — Fulfillment by Merchant shipments
        // /mfn/v0/shipments/{shipmentId} (SELECT)
        // /mfn/v0/shipments (INSERT)
        {
            ApiTableDefinition table = new ApiTableDefinition("fbmshipments");
            // SELECT has only the single-shipment template and INSERT only the collection
            // template.
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/mfn/v0/shipments/{shipmentId}" }, new ArrayList()));
            table.addOperation(new ApiOperation(StatementType.INSERT,
                    new String[] { "/mfn/v0/shipments" }, new ArrayList(), null, false));
            tables.put("fbmshipments", table);
        }

        // ===================================================================
        // Finances
        // ===================================================================

        // financialeventgroups — /finances/v0/financialEventGroups
        {
            ApiTableDefinition table = new ApiTableDefinition("financialeventgroups");
            List predicates = new ArrayList();
            // A rule built for this table with the parameter name MaxResultsPerPage and two true
            // flags, instead of the shared pageSizeRule instance.
            predicates.add(PageSizeRule.create("MaxResultsPerPage", true, true));
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/finances/v0/financialEventGroups" }, predicates));
            tables.put("financialeventgroups", table);
        }

        // ===================================================================
        // Transactions
        // ===================================================================

        // transactions — /finances/2024-06-19/transactions
        //   Filter on TransactionOrderId               → relatedIdentifierName=ORDER_ID
        //   Filter on TransactionFinancialEventGroupId → relatedIdentifierName=FINANCIAL_EVENT_GROUP_ID
        // The filtered value is passed as relatedIdentifierValue.
        {
            ApiTableDefinition table = new ApiTableDefinition("transactions");
            List predicates = new ArrayList();
            // Worked case, per the mapping above: a filter TransactionOrderId = 'A1' pairs this
            // entry's ORDER_ID constant with the renamer below, which passes 'A1' as
            // relatedIdentifierValue.
            predicates.add(ApiPredicate.combine(
                    ConstantParam.of("relatedIdentifierName", "ORDER_ID"),
                    ColumnCondition.of("TransactionOrderId")));
            predicates.add(ApiPredicate.combine(
                    ConstantParam.of("relatedIdentifierName", "FINANCIAL_EVENT_GROUP_ID"),
                    ColumnCondition.of("TransactionFinancialEventGroupId")));
            // Both renamers share one target name, so either column, when filtered, supplies the
            // same query parameter.
            predicates.add(ParameterRenamer.create("TransactionOrderId", "relatedIdentifierValue"));
            predicates.add(ParameterRenamer.create("TransactionFinancialEventGroupId", "relatedIdentifierValue"));
            table.addOperation(new ApiOperation(StatementType.SELECT,
                    new String[] { "/finances/2024-06-19/transactions" }, predicates));
            // Four entries: the two condition-paired constants first, then the two renamers.
            tables.put("transactions", table);
        }
    }

    /**
     * Registers a SELECT-only table that uses the page size rule.
     */
    private static void addSelectTable(String tableName, String[] pathTemplates) {
        // Each call gets its own predicate list holding the shared rule object; a repeated
        // tableName replaces the earlier definition.
        ApiTableDefinition table = new ApiTableDefinition(tableName);
        List predicates = new ArrayList();
        predicates.add(PageSizeRule.pageSizeRule);
        table.addOperation(new ApiOperation(StatementType.SELECT,
                pathTemplates, predicates));
        tables.put(tableName, table);
    }

    /**
     * Fails with a ProcessingException from ErrorFactory when the normalized name has no entry.
     * Otherwise it returns the definition's operation for the statement type, whatever
     * getOperation yields when the table lacks that type.
     */
    @Override
    public ApiOperation lookup(String tableName, StatementType operationType)
            throws ProcessingException {
        // Entries are stored under lowercase literals, so lookup("Orders", SELECT) finds the
        // orders table only if toKey turns "Orders" into "orders".
        String key = StringUtils.toKey(tableName);
        if (!tables.containsKey(key)) {
            // The {0} placeholder receives the name exactly as the caller wrote it, not the
            // normalized key.
            throw ErrorFactory.create("Invalid table name '{0}'", tableName);
        }

        // The cast holds only while every value put in the table, here, by addSelectTable and by
        // CatalogRouteRegistry, is an ApiTableDefinition.
        return ((ApiTableDefinition)tables.get(key)).getOperation(operationType);
    }
}
