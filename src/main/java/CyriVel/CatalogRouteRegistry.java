/*
 * Fills a caller-supplied route table with API table definitions, each stored under a lowercase
 * key. Each definition holds one or more operations that pair a statement type with URL path
 * templates, a parameter list and, for some tables, a predicate list. registerOperations builds
 * one definition at a time and stores it. It reuses the same local variables throughout but
 * assigns fresh lists for each table. The caller must pass a non-null Hashtable, and any entries
 * already under these keys are replaced.
 */
package CyriVel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

class CatalogRouteRegistry {
  /**
   * Each definition has all its operations added before it is put into routeTable, so every stored
   * value is complete by the time this method stores it.
   */
  static void registerOperations(Hashtable routeTable) {
    ApiTableDefinition table = new ApiTableDefinition("catalogitems");
    List params = new ArrayList();
    params.add(KeywordsParam.INSTANCE);
    params.add(IdentifiersParam.DEFAULT);
    params.add(MarketplaceIdParam.INSTANCE);
    params.add(PageSizeRule.create("pageSize", false, true));
    List predicate = new ArrayList();
    predicate.add(ReportFilterSet.CATALOG_ITEMS);
    // The SELECT path array lists the collection path first and the single-item path with its
    // {ASIN} variable second; catalogitemsclassifications below reuses the same pair.
    table.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/catalog/2022-04-01/items", "/catalog/2022-04-01/items/{ASIN}"}
        , params, predicate));
    routeTable.put("catalogitems", table);
    // Classifications reuse the catalog paths and predicate but add no page size rule, so only
    // three parameters are attached.
    table = new ApiTableDefinition("catalogitemsclassifications");
    params = new ArrayList();
    params.add(KeywordsParam.INSTANCE);
    params.add(IdentifiersParam.DEFAULT);
    params.add(MarketplaceIdParam.INSTANCE);
    predicate = new ArrayList();
    predicate.add(ReportFilterSet.CATALOG_ITEMS);
    table.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/catalog/2022-04-01/items", "/catalog/2022-04-01/items/{ASIN}"}
        , params, predicate));
    routeTable.put("catalogitemsclassifications", table);
    table = new ApiTableDefinition("destinations");
    // Notification tables pass empty parameter lists. The SELECT uses the three-argument
    // constructor, while INSERT and DELETE pass null and false as the last two arguments.
    table.addOperation(new ApiOperation(StatementType.SELECT,
        new String[]{"/notifications/v1/destinations", "/notifications/v1/destinations/{destinationId}"},
        new ArrayList()));
    table.addOperation(new ApiOperation(StatementType.INSERT, new String[]{"/notifications/v1/destinations"}, new ArrayList(),
        null, false));
    table.addOperation(new ApiOperation(StatementType.DELETE, new String[]{"/notifications/v1/destinations/{destinationId}"},
        new ArrayList(), null, false));
    routeTable.put("destinations", table);
    table = new ApiTableDefinition("subscriptions");
    table.addOperation(new ApiOperation(StatementType.SELECT,
        new String[]{"/notifications/v1/subscriptions/{notificationType}", "/notifications/v1/subscriptions/{notificationType}/{subscriptionId}"},
        new ArrayList()));
    table.addOperation(new ApiOperation(StatementType.INSERT, new String[]{"/notifications/v1/subscriptions/{notificationType}"},
        new ArrayList(), null, false));
    table.addOperation(new ApiOperation(StatementType.DELETE,
        new String[]{"/notifications/v1/subscriptions/{notificationType}/{subscriptionId}"},
        new ArrayList(), null, false));
    routeTable.put("subscriptions", table);
    table = new ApiTableDefinition("reportlist");
    params = new ArrayList();
    // The report type parameter is combined with the report id parameter and then with the report
    // types filter, so the first entry in params is one nested combination rather than three
    // separate entries.
    ReportIdParam reportIdParam = ReportIdParam.of("reportid");
    params.add(
        ApiPredicate.combine(ApiPredicate.combine(
            ReportTypeParam.mapped("reportTypes", "ReportType"), reportIdParam), ReportTypesFilter.INSTANCE));
    params.add(ApiPredicate.combine(ApiField.INSTANCE, ApiFieldValue.INSTANCE));
    // The two flags here are the reverse of the catalog and listings tables, which pass false then
    // true.
    params.add(PageSizeRule.create("pageSize", true, false));
    predicate = new ArrayList();
    predicate.add(ReportFilterSet.REPORTS);
    table.addOperation(new ApiOperation(StatementType.SELECT,
        new String[]{"/reports/2021-06-30/reports", "/reports/2021-06-30/reports/{reportid}"}, params,
        predicate));
    routeTable.put("reportlist", table);
    table = new ApiTableDefinition("listingsitems");
    params = new ArrayList();
    params.add(IdentifiersParam.DEFAULT);
    params.add(SkuParam.INSTANCE);
    params.add(MarketplaceIdParam.INSTANCE);
    params.add(PageSizeRule.create("pageSize", false, true));
    table.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/listings/2021-08-01/items/{sellerId}", "/listings/2021-08-01/items/{sellerId}/{sku}"}
        , params));
    // the insert parameter list is shared with the delete operation
    List insertParams = new ArrayList();
    insertParams.add(IdentifiersParam.DEFAULT);
    insertParams.add(SkuParam.INSTANCE);
    table.addOperation(
        new ApiOperation(StatementType.INSERT, new String[]{"/listings/2021-08-01/items/{sellerId}/{sku}"}, insertParams));
    // UPDATE gets its own new list with the same two entries, so a later change to it would not
    // alter the list shared by INSERT and DELETE.
    params = new ArrayList();
    params.add(IdentifiersParam.DEFAULT);
    params.add(SkuParam.INSTANCE);
    table.addOperation(
        new ApiOperation(StatementType.UPDATE, new String[]{"/listings/2021-08-01/items/{sellerId}/{sku}"}, params));
    table.addOperation(
        new ApiOperation(StatementType.DELETE, new String[]{"/listings/2021-08-01/items/{sellerId}/{sku}"}, insertParams));
    routeTable.put("listingsitems", table);
    table = new ApiTableDefinition("listingsitemsattributes");
    params = new ArrayList();
    params.add(IdentifiersParam.DEFAULT);
    params.add(SkuParam.INSTANCE);
    params.add(MarketplaceIdParam.INSTANCE);
    table.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/listings/2021-08-01/items/{sellerId}/{sku}"}
        , params));
    // A fresh list is built here, so the listingsitems operations above keep their own shared
    // list.
    insertParams = new ArrayList();
    insertParams.add(IdentifiersParam.DEFAULT);
    insertParams.add(SkuParam.INSTANCE);
    table.addOperation(
        new ApiOperation(StatementType.INSERT, new String[]{"/listings/2021-08-01/items/{sellerId}/{sku}"}, insertParams));
    params = new ArrayList();
    params.add(IdentifiersParam.DEFAULT);
    params.add(SkuParam.INSTANCE);
    // Only this UPDATE adds the attribute name parameter; INSERT and DELETE for this table share
    // the two-entry list.
    params.add(AttributeNameParam.of("attributename"));
    table.addOperation(
        new ApiOperation(StatementType.UPDATE, new String[]{"/listings/2021-08-01/items/{sellerId}/{sku}"}, params));
    table.addOperation(
        new ApiOperation(StatementType.DELETE, new String[]{"/listings/2021-08-01/items/{sellerId}/{sku}"}, insertParams));
    routeTable.put("listingsitemsattributes", table);
    // The issues, offers and summaries tables below each register a single SELECT with the same
    // three parameters and the same collection and item paths.
    table = new ApiTableDefinition("listingsitemsissues");
    params = new ArrayList();
    params.add(IdentifiersParam.DEFAULT);
    params.add(SkuParam.INSTANCE);
    params.add(MarketplaceIdParam.INSTANCE);
    table.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/listings/2021-08-01/items/{sellerId}", "/listings/2021-08-01/items/{sellerId}/{sku}"}
        , params));
    routeTable.put("listingsitemsissues", table);
    table = new ApiTableDefinition("listingsitemsoffers");
    params = new ArrayList();
    params.add(IdentifiersParam.DEFAULT);
    params.add(SkuParam.INSTANCE);
    params.add(MarketplaceIdParam.INSTANCE);
    table.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/listings/2021-08-01/items/{sellerId}", "/listings/2021-08-01/items/{sellerId}/{sku}"}
        , params));
    routeTable.put("listingsitemsoffers", table);
    table = new ApiTableDefinition("listingsitemssummaries");
    params = new ArrayList();
    params.add(IdentifiersParam.DEFAULT);
    params.add(SkuParam.INSTANCE);
    params.add(MarketplaceIdParam.INSTANCE);
    table.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/listings/2021-08-01/items/{sellerId}", "/listings/2021-08-01/items/{sellerId}/{sku}"}
        , params));
    routeTable.put("listingsitemssummaries", table);
    table = new ApiTableDefinition("definitionsproducttype");
    params = new ArrayList();
    params.add(SkuParam.INSTANCE);
    // Product type definitions use the SKU parameter plus four header parameters, each made by
    // HeaderParamFactory from its header name.
    params.add(HeaderParamFactory.create("ProductTypeVersion"));
    params.add(HeaderParamFactory.create("RequirementsEnforced"));
    params.add(HeaderParamFactory.create("Locale"));
    params.add(HeaderParamFactory.create("Requirements"));
    // Unlike the other tables, the item path with {productType} comes before the collection path
    // here.
    table.addOperation(new ApiOperation(StatementType.SELECT,
        new String[]{"/definitions/2020-09-01/productTypes/{productType}", "/definitions/2020-09-01/productTypes"}, params));
    routeTable.put("definitionsproducttype", table);
  }
}
