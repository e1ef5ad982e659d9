/*
 * Submits a write request built from a SQL statement and turns the response into result rows and
 * an update count. execute sets the inbound and outbound flags from the report type and, when
 * enabled, rejects a duplicate SKU. It then adds the header row and sends the request, using the
 * HTTP method from type and the record path from repeatElement, with onRecord handling each
 * record. Plain submissions append one row per record and flush the success count. Inbound ones
 * keep the returned operation id and poll its status through waitForOperation, which sets the row
 * count to 1, 0 or -1.
 */
package CyriVel;

import java.util.Hashtable;
import java.util.Vector;

public class MarketplaceSubmitOperation extends AbstractMarketplaceRequest {

  // Data members
  private boolean inbound = false;
  /**
   * Set only by onRecord for inbound report types, and read by fetchOperationStatus while polling.
   */
  private String operationId;
  /**
   * Counts records whose status was neither INVALID nor ERROR; the total becomes the update count
   * passed to flush.
   */
  private int successCount = 0;
  private boolean outbound = false;

  // Constructor
  public MarketplaceSubmitOperation() {
    super();
  }

  // AbstractMarketplaceRequest implementation
  @Override
  public String type() {
    // Inbound and outbound operations and the four listed report types are sent as POST; every
    // other report type uses PUT.
    if (inbound) return "POST";
    if (outbound) return "POST";
    if (StringUtils.contains(new String[] { "Destinations", "Subscriptions", "VendorShippingLabels", "FBMShipments" }, reportType)) {
      return "POST";
    }
    return "PUT";
  }

  @Override
  public void onRecord(ConnectionProperties response) throws ProcessingException {
    if (inbound) {
      // Store the operation id for later use
      this.operationId = response.getItemValues().get("operationId");
    }
    else {
      // A record with no status, or with any status other than the two listed, counts as a
      // success.
      boolean success = ! StringUtils.contains(new String[] { "INVALID", "ERROR" }, response.getItemValues().get("status"));
      if (success) {
        super.onRecord(response);
        successCount++;
      }

      // Set the result set per row
      String[] values = new String[] { StringUtils.boolToString(success), null, null, null, (success ? "1" : "0") };
      Vector row = newRow(values);

      // This extra cell matches the header from buildColumns: issues when checking duplicates, the
      // transaction id otherwise.
      if (checkDuplicates) {
        row.add(response.getItemValues().get("issues"));
      }
      else {
        row.add(response.getItemValues().get("transactionid"));
      }

      try {
        properties.getConnection().getTable().add(row);
      }
      catch (Exception ex) {
        throw ErrorFactory.wrap(ex);
      }
    }
  }

  @Override
  public void execute(ConnectionProperties executionContext, SqlStatement statement, ResponseHandler handler) throws ProcessingException {
    init(executionContext, statement, handler);
    // Both flags must be set before type and repeatElement run below, because both read them.
    this.inbound = StringUtils.contains(new String[]{ "InboundPlan", "InboundSelfShipAppointmentSlots", "InboundShipmentContentUpdatePreview", "InboundPlacementOptions", "InboundPackingOptions", "InboundDeliveryWindowOptions" }, this.reportType, true);
    this.outbound = StringUtils.equalsIgnoreCase(this.reportType, "OutboundFulfillmentOrders");

    // Prepare HTTP request
    checkNotDuplicate();
    // The header row is added before the send so that rows appended by onRecord line up
    // under it.
    properties.getConnection().getTable().add(buildColumns());
    send(type(), "application/json", reportRequest.buildPostData(false, executionContext), createWriter(repeatElement(), this, buildAliases()));

    // Inbound operations report their outcome through waitForOperation instead of an update count.
    if (this.inbound) {
      waitForOperation();
      return;
    }

    // Set the update count
    flush(successCount);
  }

  @Override
  protected String repeatElement() {
    // Only a plain submission uses the parent's record path; the duplicate-check, inbound and
    // outbound cases treat the whole JSON response as one record.
    if (!checkDuplicates && !inbound && !outbound) {
      return super.repeatElement();
    }
    return "/json";
  }

  // Helpers
  private void checkNotDuplicate() throws ProcessingException {
    boolean duplicate = false;

    // The lookup runs only when duplicate checking is on, so otherwise no query is made before
    // sending.
    if (checkDuplicates) {
      duplicate = recordExists();
    }

    if (duplicate) {
      throw ErrorFactory.create("Unable to INSERT. Record already exists.");
    }
  }

  private boolean recordExists() throws ProcessingException {
    // Query keys
    Hashtable fields = reportRequest.values;
    // Filter values are stored under lowercase keys, so the SKU and SellerId filters are read as
    // sku and sellerid.
    FilterValue skuField = ((FilterValue) fields.get("SKU".toLowerCase()));
    if (skuField != null && !StringUtils.isBlank(skuField.getValue())) {
      FilterValue sellerField = ((FilterValue) fields.get("SellerId".toLowerCase()));
      // Single quotes are doubled, so a SKU of O'Neil becomes O''Neil inside the SQL string
      // literal.
      String skuValue = skuField.getValue().replace("'", "''");
      String sellerId = properties.getProperty("SellerId");
      // A non-blank SellerId filter overrides the connection's SellerId property; a blank or
      // absent filter falls back to the property.
      sellerId = (sellerField == null ? sellerId : StringUtils.defaultIfBlank(sellerField.getValue(), sellerId));
      String sellerValue = (sellerId == null ? null : sellerId.replace("'", "''"));

      // Query the table
      String sql = "SELECT SKU FROM ListingsItems" +
                   " WHERE SKU = '" + skuValue + "'" +
                   " AND SellerId = '" + sellerValue + "'";
      try {
        // Any exception from this query is swallowed below, and the record is then treated as not
        // existing.
        DataRecord[] rows = QueryRunner.query(sql, properties);

        // Return whether the query returned data
        return (rows.length > 0);
      }
      catch (Exception ex) {
      }
    }

    // Return the default value for not found
    return false;
  }

  private Hashtable buildAliases() {
    Hashtable aliases = new Hashtable();
    if (checkDuplicates) {
      // With duplicate checking on, the array at /json/issues is exposed under the column name
      // issues, matching the header from buildColumns.
      aliases.put("/json/issues", "issues");
    }
    return aliases;
  }

  private ParamValue[] buildColumns() {
    if (checkDuplicates) {
      return new ParamValue[] { new ParamValue("Issues", "issues") };
    }

    return new ParamValue[] { new ParamValue("TransactionId", "transactionid") };
  }

  // Polls the inbound operation status up to 5 times
  private void waitForOperation() throws ProcessingException {
    // The pause happens only while the connection reports busy, and the wait grows by 10000 each
    // time: 1, then 10001, then 20001.
    int sleep = 1;
    int count = 1;
    String status = null;
    while (count <= 5) {
      if (BusyChecker.isBusy(connection))
      {
        StringUtils.pause(new Object(), sleep);
        sleep += 10000;
      }

      // Each pass queries the status once; SUCCESS or FAILED ends the loop early, and otherwise
      // the loop stops after the fifth query.
      status = fetchOperationStatus();

      if (isFinalStatus(status)) {
        break;
      }

      count++;
    }

    int statusCode = toResultCode(status);
    ResultWriter.setRowCount(connection, statusCode);
  }

  private String fetchOperationStatus() throws ProcessingException {
    String operationValue = (operationId == null ? null : operationId.replace("'", "''"));
    String sql = "SELECT * FROM InboundOperationStatus WHERE OperationId = '" + operationValue + "'";
    // Only the first returned row is read; no rows gives a null status, which is not final and
    // later maps to -1.
    DataRecord[] rows = QueryRunner.query(sql, properties);
    if (rows.length == 0) {
      return null;
    }
    return rows[0].get("operationStatus");
  }

  private boolean isFinalStatus(String status) { 
    return StringUtils.contains(new String[] { "SUCCESS", "FAILED" }, status);
  }

  /**
   * Maps the last status to the row count: SUCCESS gives 1, FAILED gives 0, and anything else
   * gives -1 with a logged warning, including a null status.
   */
  private int toResultCode(String status) {
    if (StringUtils.equalsIgnoreCase(status, "SUCCESS")) {
      return 1;
    }

    if (StringUtils.equalsIgnoreCase(status, "FAILED")) {
      return 0;
    }

    properties.getLogger().log(2, LogCategory.GENERAL, "Unable to retrieve the operation status after 5 attempts. You can query InboundOperationStatus for more information.");
    return -1;
  }

}
