/*
 * Holds static lookup data shared across the package: JSON paths for error codes and messages, the
 * recognized product identifier kinds, per-column key field lists, restricted report types and
 * per-table resource id fields. The maps and the set are filled once in the static initializer.
 * All keys are stored in the exact form written there, so lookups must use that form, which is
 * lowercase for both maps. ResponseFormat enumerates the payload formats a response can be
 * classified as.
 */
package CyriVel;

import java.util.HashMap;
import java.util.HashSet;

public final class ApiConstants
{
  /**
   * Candidate JSON paths for an error code, with the errors array listed before the issues array.
   */
  public static final String[] ERROR_CODE_PATHS =
  {
    "/json/errors/[1]/code",
    "/json/issues/[1]/code"
  };

  /**
   * Candidate JSON paths for an error message; within the errors array, message is listed before
   * details.
   */
  public static final String[] ERROR_MESSAGE_PATHS =
  {
    "/json/errors/[1]/message",
    "/json/errors/[1]/details",
    "/json/issues/[1]/message"
  };

  /**
   * Identifier kinds, uppercase and in alphabetical order.
   */
  public static final String[] IDENTIFIER_NAMES =
  {
    "ASIN",
    "EAN",
    "GTIN",
    "ISBN",
    "JAN",
    "MINSAN",
    "SKU",
    "UPC"
  };

  /**
   * Keyed by lowercase "table.column"; each value lists lowercase field names tied to that column,
   * so orders.purchasedate maps to orderid, lastupdatedafter and lastupdatedbefore.
   */
  public static final HashMap<String, String[]> KEY_FIELD_MAP = new HashMap<String, String[]>();

  /**
   * The report types that hold restricted data; lookups are exact and case-sensitive.
   */
  public static final HashSet<String> REPORT_TYPES = new HashSet<String>();

  /**
   * Keyed by lowercase table name alone, and each table maps to a single lowercase id field, so
   * feeds maps to feedid.
   */
  public static final HashMap<String, String[]> RESOURCE_ID_FIELDS = new HashMap<String, String[]>();
  
  /**
   * Runs once when the class is initialized, so the tables are fully populated before any code can
   * read them.
   */
  static
  {
    KEY_FIELD_MAP.put("orders.lastupdatedate", new String[] { "orderid" });
    KEY_FIELD_MAP.put("orders.orderstatus", new String[] { "orderid" });
    KEY_FIELD_MAP.put("orders.fulfillmentchannel", new String[] { "orderid" });
    KEY_FIELD_MAP.put("orders.paymentmethod", new String[] { "orderid" });
    KEY_FIELD_MAP.put("orders.isispu", new String[] { "orderid" });
    KEY_FIELD_MAP.put("orders.purchasedate", new String[] { "orderid", "lastupdatedafter", "lastupdatedbefore" });
    KEY_FIELD_MAP.put("orders.sellerorderid", new String[] { "orderid", "paymentmethods", "orderstatuses", "fulfillmentchannels", "lastupdatedafter", "lastupdatedbefore" });
    // Each later orders entry repeats earlier field names and adds more, so buyeremail carries the
    // longest list, with seven names.
    KEY_FIELD_MAP.put("orders.buyeremail", new String[] { "orderid", "paymentmethods", "orderstatuses", "fulfillmentchannels", "lastupdatedafter", "lastupdatedbefore", "sellerorderid" });

    KEY_FIELD_MAP.put("directfulfillmentorders.shipfrompartyid", new String[] { "purchaseordernumber" });
    KEY_FIELD_MAP.put("directfulfillmentorders.orderstatus", new String[] { "purchaseordernumber" });
    KEY_FIELD_MAP.put("directfulfillmentorders.orderdate", new String[] { "purchaseordernumber" });

    KEY_FIELD_MAP.put("directfulfillmentorderitems.shipfrompartyid", new String[] { "purchaseordernumber" });
    KEY_FIELD_MAP.put("directfulfillmentorderitems.orderstatus", new String[] { "purchaseordernumber" });
    KEY_FIELD_MAP.put("directfulfillmentorderitems.orderdate", new String[] { "purchaseordernumber" });

    KEY_FIELD_MAP.put("transactions.transactionfinancialeventgroupid", new String[] { "transactionorderid" });

    REPORT_TYPES.add("GET_AMAZON_FULFILLED_SHIPMENTS_DATA_INVOICING");
    REPORT_TYPES.add("GET_AMAZON_FULFILLED_SHIPMENTS_DATA_TAX");

    REPORT_TYPES.add("GET_FLAT_FILE_ACTIONABLE_ORDER_DATA_SHIPPING");

    REPORT_TYPES.add("GET_FLAT_FILE_ORDER_REPORT_DATA_SHIPPING");
    REPORT_TYPES.add("GET_FLAT_FILE_ORDER_REPORT_DATA_INVOICING");
    REPORT_TYPES.add("GET_FLAT_FILE_ORDER_REPORT_DATA_TAX");

    REPORT_TYPES.add("GET_FLAT_FILE_ORDERS_RECONCILIATION_DATA_TAX");
    REPORT_TYPES.add("GET_FLAT_FILE_ORDERS_RECONCILIATION_DATA_INVOICING");
    REPORT_TYPES.add("GET_FLAT_FILE_ORDERS_RECONCILIATION_DATA_SHIPPING");

    REPORT_TYPES.add("GET_ORDER_REPORT_DATA_INVOICING");
    REPORT_TYPES.add("GET_ORDER_REPORT_DATA_TAX");
    REPORT_TYPES.add("GET_ORDER_REPORT_DATA_SHIPPING");

    REPORT_TYPES.add("GET_EASYSHIP_DOCUMENTS");
    REPORT_TYPES.add("GET_GST_MTR_B2B_CUSTOM");
    REPORT_TYPES.add("GET_VAT_TRANSACTION_DATA");
    REPORT_TYPES.add("SC_VAT_TAX_REPORT");

    RESOURCE_ID_FIELDS.put("catalogitems", new String[] { "asin" });
    RESOURCE_ID_FIELDS.put("feeds", new String[] { "feedid" });
    RESOURCE_ID_FIELDS.put("inboundplan", new String[] { "inboundplanid" });
    RESOURCE_ID_FIELDS.put("listingsitems", new String[] { "sku" });
    RESOURCE_ID_FIELDS.put("reportlist", new String[] { "reportid" });
    RESOURCE_ID_FIELDS.put("inboundshipmentcontentupdatepreview", new String[] { "contentupdatepreviewid" });
  }

  public enum ResponseFormat
  {
    JSON,
    XML,
    CSV,
    TSV,
    XLSX,
    PDF,
    UNKNOWN
  }
}
