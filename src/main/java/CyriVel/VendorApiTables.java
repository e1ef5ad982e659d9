/*
 * Maps table names to the API paths, and the scopes or predicates, used to read or write them. The
 * static block fills one shared table when the class loads, first with whatever
 * CatalogRouteRegistry registers and then with the entries below. lookup resolves a name through
 * StringUtils.toKey to its ApiTableDefinition and asks that definition for the operation of the
 * given statement type. An unknown name raises an 'Invalid table name' error.
 */
package CyriVel;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class VendorApiTables implements TableLookup {
   private static final Hashtable tables = new Hashtable();

   @Override
   public ApiOperation lookup(String tableName, StatementType operationType) throws ProcessingException {
      String tableNameKey = StringUtils.toKey(tableName);
      // Keys are stored as lower-case literals, so a lookup hits only if toKey yields that form;
      // 'VendorOrders' finds 'vendororders' only when toKey lower-cases it.
      if (!tables.containsKey(tableNameKey)) {
         throw ErrorFactory.create("Invalid table name '{0}'", tableName);
      } else {
         ApiTableDefinition def = (ApiTableDefinition)tables.get(tableNameKey);
         // getOperation decides what an unregistered statement type gives. Every table here except
         // vendorshippinglabels registers only SELECT.
         return def.getOperation(operationType);
      }
   }

   static {
      // The registry entries go in first, so any entry below with the same key replaces the one
      // the registry put in.
      CatalogRouteRegistry.registerOperations(tables);
      ApiTableDefinition def = new ApiTableDefinition("vendororders");
      // Path lists pair a collection path with a single-record path holding a purchase-order
      // placeholder. The order differs between tables: vendororderitems lists the single-record
      // path first.
      def.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/vendor/orders/v1/purchaseOrders", "/vendor/orders/v1/purchaseOrders/{purchaseOrderNumber}"}, new ArrayList()));
      tables.put("vendororders", def);
      def = new ApiTableDefinition("vendororderitems");
      def.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/vendor/orders/v1/purchaseOrders/{purchaseOrderNumber}", "/vendor/orders/v1/purchaseOrders"}, new ArrayList()));
      tables.put("vendororderitems", def);
      def = new ApiTableDefinition("vendororderstatus");
      List predicates = new ArrayList();
      // vendororderstatus is the only table here with a required predicate, the purchase-order
      // field. The third constructor argument carries predicates here and scopes in the later
      // entries.
      predicates.add(ApiPredicate.of(ApiField.PURCHASE_ORDER, ApiFieldValue.REQUIRED));
      def.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/vendor/orders/v1/purchaseOrdersStatus"}, predicates));
      tables.put("vendororderstatus", def);
      def = new ApiTableDefinition("vendorcustomerinvoices");
      List scopes = new ArrayList();
      scopes.add(ApiScope.DIRECT_FULFILLMENT_SHIPPING);
      // The direct-fulfillment shipping tables spell their placeholder {PurchaseOrderNumber}, with
      // a capital P.
      def.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/vendor/directFulfillment/shipping/v1/customerInvoices/{PurchaseOrderNumber}", "/vendor/directFulfillment/shipping/v1/customerInvoices"}, scopes));
      tables.put("vendorcustomerinvoices", def);
      def = new ApiTableDefinition("vendorpackingslips");
      // A fresh scopes list is made for each table, so no two definitions share one list.
      scopes = new ArrayList();
      scopes.add(ApiScope.DIRECT_FULFILLMENT_SHIPPING);
      def.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/vendor/directFulfillment/shipping/v1/packingSlips/{PurchaseOrderNumber}", "/vendor/directFulfillment/shipping/v1/packingSlips"}, scopes));
      tables.put("vendorpackingslips", def);
      def = new ApiTableDefinition("vendorshippinglabels");
      scopes = new ArrayList();
      scopes.add(ApiScope.DIRECT_FULFILLMENT_SHIPPING);
      def.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/vendor/directFulfillment/shipping/v1/shippingLabels/{PurchaseOrderNumber}", "/vendor/directFulfillment/shipping/v1/shippingLabels"}, scopes));
      // INSERT uses the five-argument constructor with an empty list, null and false, and posts to
      // the collection path only.
      def.addOperation(new ApiOperation(StatementType.INSERT, new String[]{"/vendor/directFulfillment/shipping/v1/shippingLabels"}, new ArrayList(), null, false));
      tables.put("vendorshippinglabels", def);
      def = new ApiTableDefinition("directfulfillmentorders");
      scopes = new ArrayList();
      scopes.add(ApiScope.DIRECT_FULFILLMENT_ORDERS);
      def.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/vendor/directFulfillment/orders/2021-12-28/purchaseOrders", "/vendor/directFulfillment/orders/2021-12-28/purchaseOrders/{purchaseOrderNumber}"}, scopes));
      tables.put("directfulfillmentorders", def);
      def = new ApiTableDefinition("directfulfillmentorderitems");
      scopes = new ArrayList();
      scopes.add(ApiScope.DIRECT_FULFILLMENT_ORDERS);
      // Both direct-fulfillment order tables register identical paths and the same scope.
      def.addOperation(new ApiOperation(StatementType.SELECT, new String[]{"/vendor/directFulfillment/orders/2021-12-28/purchaseOrders", "/vendor/directFulfillment/orders/2021-12-28/purchaseOrders/{purchaseOrderNumber}"}, scopes));
      tables.put("directfulfillmentorderitems", def);
   }
}
