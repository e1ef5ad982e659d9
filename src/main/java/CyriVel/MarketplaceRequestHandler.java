package CyriVel;

import java.util.Hashtable;

/**
 * Request handler of the marketplace tables. Knows the key columns of the tables
 * and the date ranges applied to the tables that are queried by date.
 */
public class MarketplaceRequestHandler extends BaseRequestHandler
{
  /**
   * Key columns by lower-case table name, optionally prefixed with the schema.
   */
  public static final Hashtable<String, String[]> KEY_COLUMNS = new Hashtable<String, String[]>();
  /**
   * Date range definitions of the tables queried by date, keyed like {@link #KEY_COLUMNS}.
   */
  public static final Hashtable<String, DateRangeDefinition> DATE_RANGES = new Hashtable<String, DateRangeDefinition>();
  /**
   * The configuration of the currently requested report, or null if it could not be loaded.
   */
  private SchemaDefinitions reportConfig;
  /**
   * The schema name, used as a prefix in the table lookups.
   */
  private String schema;

  /**
   * Keys are stored in lower case because lookupByKey lowercases both schema and table name.
   * Entries prefixed "sellercentral." match only when the schema is sellercentral. Unprefixed
   * entries serve any schema through the fallback lookup.
   */
  static
  {
    KEY_COLUMNS.put("sellercentral.orders", new String[] { "marketplaceid" });
    KEY_COLUMNS.put("sellercentral.transactions", new String[] { "marketplaceid" });
    KEY_COLUMNS.put("sellercentral.orderitems", new String[] { "amazonorderid" } );
    KEY_COLUMNS.put("listingsitems", new String[] { "sku" });
    KEY_COLUMNS.put("listingsitemsattributes", new String[] { "sku" });
    KEY_COLUMNS.put("destinations", new String[] { "destinationid" });
    KEY_COLUMNS.put("subscriptions", new String[] { "notificationtype", "subscriptionid" });
    KEY_COLUMNS.put("sellercentral.productpricing", new String[] { "sellersku", "asin" });
    KEY_COLUMNS.put("sellercentral.competitivepricing", new String[] { "sellersku", "asin" });
    KEY_COLUMNS.put("sellercentral.outboundfulfillmentspreview", new String[] { "shippingspeedcategory" });
    KEY_COLUMNS.put("catalogitems", new String[] { "asin", "ean", "gtin", "isbn", "jan", "minsan", "sellersku", "upc", "marketplaceasin" });
    KEY_COLUMNS.put("sellercentral.inboundshipmentitems", new String[] { "shipmentid" });
    KEY_COLUMNS.put("sellercentral.inboundshipmentpreorders", new String[] { "shipmentid" });
    KEY_COLUMNS.put("sellercentral.inboundshipmenttransportdetails", new String[] { "shipmentid" });
    KEY_COLUMNS.put("sellercentral.itemoffers", new String[] { "asin", "itemcondition" });
    KEY_COLUMNS.put("sellercentral.listingoffers", new String[] { "sellersku", "itemcondition" });
    KEY_COLUMNS.put("sellercentral.inboundpackingoptions", new String[] { "inboundplanid" });
    KEY_COLUMNS.put("sellercentral.inboundplacementoptions", new String[] { "inboundplanid" });
    KEY_COLUMNS.put("sellercentral.inboundplanboxes", new String[] { "inboundplanid" });
    KEY_COLUMNS.put("sellercentral.inboundplanitems", new String[] { "inboundplanid" });
    KEY_COLUMNS.put("sellercentral.inboundplanpallets", new String[] { "inboundplanid" });
    KEY_COLUMNS.put("sellercentral.inboundplan", new String[] { "inboundplanid" });
    KEY_COLUMNS.put("sellercentral.inboundtransportationoptions", new String[] { "inboundplanid" });
    KEY_COLUMNS.put("sellercentral.inboundpackinggroupboxes", new String[] { "inboundplanid", "packageid" });
    KEY_COLUMNS.put("sellercentral.inboundpackinggroupitems", new String[] { "inboundplanid", "packinggroupid" });
    KEY_COLUMNS.put("sellercentral.inboundoperationstatus", new String[] { "operationid" });
    KEY_COLUMNS.put("sellercentral.inbounddeliverywindowoptions", new String[] { "inboundplanid", "shipmentid" });
    KEY_COLUMNS.put("sellercentral.inbounddeliverychallandocument", new String[] { "inboundplanid", "shipmentid" });
    KEY_COLUMNS.put("sellercentral.inboundshipmentboxes", new String[] { "inboundplanid", "shipmentid" });
    KEY_COLUMNS.put("sellercentral.inboundshipmentpallets", new String[] { "inboundplanid", "shipmentid" });

    // The fourth argument lists key columns. A request that carries a value for one of them is not
    // restricted by date (see hasBoundParam).
    DATE_RANGES.put("sellercentral.transactions",
          new DateRangeDefinition("posteddate", "posteddate", 15465600L, new String[] { "transactionorderid", "transactionfinancialeventgroupid" }));
    DATE_RANGES.put("sellercentral.financialeventgroups",
          new DateRangeDefinition("financialeventgroupstartdate", "financialeventgroupenddate", 15465600L));
  }

  /**
   * Processes a request through the super class and rethrows the error
   * recorded by the report request, if any.
   *
   * @param context the request context to use
   * @return the result of the processed request
   * @throws Exception if processing fails or the report request recorded an error
   */
  @Override
  public QueryResult processRequest(RequestContext context)
      throws Exception
  {
    QueryResult result = super.processRequest(context);

    // Only a ReportRequest records an error, so other requests return the result unchanged.
    if(request == null || !(request instanceof ReportRequest))
    {
      return result;
    }

    // rethrow the error recorded while processing
    ReportRequest reportRequest = (ReportRequest) request;
    // The error is kept in the request while the super class runs and only surfaces here, after
    // processing has finished.
    if(reportRequest.getPendingError() != null)
    {
      throw reportRequest.getPendingError();
    }

    return result;
  }

  /**
   * Initializes the handler and reads the schema name.
   *
   * @param globalInfo the global information needed by the handlers
   */
  @Override
  public void initialize(ConnectionProperties globalInfo)
  {
    super.initialize(globalInfo);

    // Without a schema, lookupByKey finds only the unprefixed table entries.
    schema = settings.getProperty("Schema");
  }

  /**
   * Looks up a key, first prefixed with the given prefix, then on its own.
   */
  public static <V> V lookupByKey(Hashtable<String, V> hashTable, String prefix, String key)
  {
    // Example: prefix "SellerCentral" and key "Orders" try "sellercentral.orders" first, then
    // "orders". An empty prefix looks up only the lowercased key.
    key = StringUtils.toLowerCase(key);
    if(StringUtils.isEmpty(prefix))
    {
      return hashTable.get(key);
    }

    // then the prefixed key
    prefix = StringUtils.toLowerCase(prefix);
    String prefixedKey = prefix + "." + key;
    if(hashTable.containsKey(prefixedKey))
    {
      return hashTable.get(prefixedKey);
    }
    else
    {
      return hashTable.get(key);
    }
  }

  /**
   * Loads the report configuration of the job and creates a new report request.
   *
   * @param arguments the request arguments
   * @param job the job the request is made for
   * @return the newly created report request instance, or null on error
   */
  @Override
  protected BaseFilterBuilder createRequest(TableSchema arguments, SqlQuery job)
  {
    try
    {
      // Assigned before the request is built, so isSortable and canPage see the configuration of
      // this job.
      reportConfig = SchemaDefinitions.lookup(schema, job.getTableName());
      // Sandbox use falls back to false.
      boolean useSandbox = StringUtils.toBoolean(settings.getProperty("UseSandbox"), false);

      ReportRequest reportRequest = new ReportRequest(job, arguments, reportConfig, useSandbox);
      reportRequest.setProperties(settings);
      return reportRequest;
    }
    catch(ProcessingException e)
    {
      // A configuration that cannot be loaded yields no request rather than an exception.
      return null;
    }
  }

  /**
   * Returns {@code true} if the column is sortable for the currently requested
   * report, as listed in its configuration.
   *
   * @param column the column to check
   * @param context the sort context
   * @return {@code true} if the column may be used in the sort clause,
   *         otherwise {@code false}
   */
  @Override
  protected boolean isSortable(ParamValue column, OrderByItem context)
  {
    if(reportConfig != null)
    {
      // Once a configuration exists, only the columns in its comma-separated "other:sortableby"
      // list are sortable. The super class is asked only when no configuration is loaded.
      String sortableby = reportConfig.getProperty("other:sortableby");
      String[] sortableColumns = StringUtils.split(sortableby, ",");
      return StringUtils.contains(sortableColumns, column.getName());
    }
    else
    {
      return super.isSortable(column, context);
    }
  }

  /**
   * Returns {@code true} if the given fetch request may be served in pages.
   * This depends on the configuration of the currently requested report.
   *
   * @param fr the fetch request description object
   * @return {@code true} if data may be returned in chunks, {@code false}
   *         if all requested data should be requested and returned at once
   */
  @Override
  protected boolean canPage(RequestContext fr)
  {
    // Without a configuration all data is fetched at once.
    if(null == reportConfig)
    {
      return false;
    }

    // The maximum page size must be defined in the report config, and its value >0
    int maxPageSize = StringUtils.parseInt(reportConfig.getProperty("other:maxPageSize"), -1);
    if(maxPageSize <= 0)
    {
      return false;
    }

    // The requested size must be positive and not above the maximum page size
    try
    {
      // Example: with maxPageSize 100, a row limit of 100 pages but 101 does not. A limit read as
      // -1 does not page either.
      int size = fr.getRowLimit().toInt(-1);
      if(size <= 0 || size > maxPageSize)
      {
        return false;
      }
      // A table job with joins is never paged. Any other job pages whenever the size check passes.
      SqlQuery currentJob = statement.getQuery().getCurrentJob();
      return !(currentJob instanceof SelectStatement) || ((SelectStatement) currentJob).getJoinCount() <= 0;
    }
    catch(Exception e)
    {
      // Any failure reading the limit or the current job disables paging instead of failing the
      // request.
      return false;
    }
  }

  /**
   * Returns the key filter info for a key column of the table, or the super
   * class's result for other columns.
   *
   * @param param      the field
   * @param table      the table containing the field
   * @param columnName the column name checked against the table's key columns
   * @return the field meta-info object or null
   */
  @Override
  protected Object getFieldMetaInfo(FilterValue param, TableIdentifier table, String columnName)
      throws ProcessingException
  {
    // The normalized name is used for the suffix checks, while the key-column lookup uses the raw
    // table name.
    String tableKey = StringUtils.toKey(table.getName());
    if(StringUtils.contains(lookupByKey(KEY_COLUMNS, schema, table.getName()), columnName, true))
    {
      String requestType = null;
      if(request != null && request instanceof ReportRequest)
      {
        requestType = ((ReportRequest) request).getAction();
      }

      // Checked before the request type, so a table ending in "orders" gets RestrictedIn with 50
      // even for the list request types below.
      if(StringUtils.endsWithIgnoreCase(tableKey, "orders"))
      {
        return new KeyFilterInfo(KeyFilterInfo.Mode.RestrictedIn, 50);
      }

      // These request types get RestrictedIn with 20 for any of their key columns. requestType
      // stays null when the request is not a ReportRequest.
      if(StringUtils.contains(new String[] { "ListPricing", "listfulfillmentspreview", "listmatchingcatalogitems" }, requestType))
      {
        return new KeyFilterInfo(KeyFilterInfo.Mode.RestrictedIn, 20);
      }

      if(StringUtils.endsWithIgnoreCase(tableKey, "subscriptions"))
      {
        // If key values are already collected, a notificationType key clears them and falls
        // through to the Ultimate filter. A subscriptionId key then gets no filter info at all.
        Hashtable keyValues = getKeyValues();
        if(keyValues != null && keyValues.size() > 0)
        {
          if(StringUtils.equalsIgnoreCase(columnName, "notificationType"))
          {
            getKeyValues().clear();
          }
          else if(StringUtils.equalsIgnoreCase(columnName, "subscriptionId"))
          {
            return null;
          }
        }
      }
      // Every other key column gets Ultimate with -1.
      return new KeyFilterInfo(KeyFilterInfo.Mode.Ultimate, -1);
    }
    // Non-key columns are left to the super class.
    return super.getFieldMetaInfo(param, table, columnName);
  }

  /**
   * Applies the date range of the main table to the request, or records an
   * error if the date range in the criteria cannot be processed.
   *
   * @param mainJob the main job of this handler
   */
  @Override
  protected void prepareMainJob(SelectStatement mainJob)
  {
    TableIdentifier table = mainJob.getTable();
    DateRangeDefinition rangeDefinition = lookupByKey(DATE_RANGES, schema, table.getName());
    // Tables without a date range definition get no date restriction.
    if(rangeDefinition == null)
    {
      return;
    }

    // The request must be a ReportRequest or null here. Null yields a range with no values.
    DateRangeValues fromToRange = this.buildDateRangeParts(rangeDefinition, (ReportRequest) request);
    // no date values, but a key column is given: no range needed
    if(!fromToRange.isSpecified() && this.hasBoundParam(rangeDefinition))
    {
      return;
    }

    // The key check above runs first, so a lookup by key without dates is not an error. The error
    // is recorded when the criteria name a date column but no date value could be read, and it is
    // not thrown here.
    if(this.needsRangeCheck(fromToRange, rangeDefinition))
    {
      pendingError = ErrorFactory.create("Cannot process the datetime range in the criteria. Make sure the range is specified and is connected with other conditions through the AND operator.");
      return;
    }

    // With no date values and no date criteria, this builds a range ending now.
    DateRange range = this.buildDateRange(fromToRange, rangeDefinition);
    setDateRange(table, range);

    // the date range covers only a part of the conditions
    setCoverage(CoverageLevel.Partial);
  }

  private boolean hasBoundParam(DateRangeDefinition rangeDefinition)
  {
    // True if the request carries a value for any key column, e.g. transactionorderid for
    // transactions.
    String[] paramList = rangeDefinition.getKeyColumns();
    // no key columns or no report request: nothing is bound
    if(null == paramList || paramList.length == 0 || !(request instanceof ReportRequest))
    {
      return false;
    }
    ReportRequest reportRequest = (ReportRequest) request;
    for(String p : paramList)
    {
      if(null != reportRequest.getFilterValue(p))
      {
        return true;
      }
    }
    return false;
  }

  private DateRangeValues buildDateRangeParts(DateRangeDefinition rangeDefinition, ReportRequest reportRequest)
  {
    if(null == reportRequest)
    {
      return new DateRangeValues(null, null);
    }

    // get to field name and value
    String toDateName = this.getFilterPart(rangeDefinition.getToColumn(), 0);
    String toDateValue = reportRequest.getFilterValue(toDateName);

    // get from field name and value
    String fromDateName = this.getFilterPart(rangeDefinition.getFromColumn(), 1);
    String fromDateValue = reportRequest.getFilterValue(fromDateName);

    // For transactions both columns are posteddate. A filter name "a,b" then reads the to value
    // from parameter a and the from value from b. Without a comma, both read the same parameter.
    return new DateRangeValues(fromDateValue, toDateValue);
  }

  /**
   * Extracts the name part at the given index from the resolved filter name.
   *
   * @param filterName the column name whose filter name is resolved
   * @param index      the index of the comma-separated part
   * @return the part, or the whole resolved name if there are not enough parts
   */
  private String getFilterPart(String filterName, int index)
  {
    String resolvedFilterName = this.resolveFilterName(filterName);
    String[] parts = StringUtils.split(resolvedFilterName, ",");
    // With fewer than index + 1 parts, the whole resolved name is used.
    if(parts.length > index)
    {
      return parts[index];
    }
    else
    {
      return resolvedFilterName;
    }

  }

  private boolean needsRangeCheck(DateRangeValues dateRangeParts, DateRangeDefinition rangeDefinition)
  {
    // True only when neither date value is set, yet a query parameter in the criteria names the
    // from or to column.
    return !dateRangeParts.isSpecified() && this.matchesAnyParam(new String[] { rangeDefinition.getFromColumn(), rangeDefinition.getToColumn() });
  }

  private DateRange buildDateRange(DateRangeValues dateRangeParts, DateRangeDefinition rangeDefinition)
  {
    long interval = rangeDefinition.getInterval();
    String toName = rangeDefinition.getToColumn();
    String fromName = rangeDefinition.getFromColumn();

    if(!dateRangeParts.isSpecified())
    {
      return this.buildRangeUntilNow(interval, toName, fromName);
    }

    // A from value wins when both are set. The to value is used only when the from value is empty.
    if(!dateRangeParts.isFromEmpty())
    {
      return this.buildRangeBefore(dateRangeParts.getFromValue(), interval, toName, fromName);
    }

    if (!dateRangeParts.isToEmpty())
    {
      return this.buildRangeAfter(dateRangeParts.getToValue(), interval, toName, fromName);
    }

    // Reached when the values count as specified but both are empty. Only the interval and the
    // column names are set.
    return new DateRange(interval, toName, fromName);
  }

  private DateRange buildRangeUntilNow(long difference, String toName, String fromName)
  {
    // the interval ending now
    DateTimeValue to = DateTimeProvider.now();
    // Example: with interval d, from is now shifted by -d and to is now. to is not moved because
    // shiftDate works on a clone.
    DateTimeValue from = this.shiftDate(to, -1 * difference);
    return new DateRange(difference, toName, fromName, from, to);
  }

  private DateRange buildRangeBefore(String dateText, long difference, String toName, String fromName)
  {
    // the interval ending at the given value
    DateTimeValue dateVal = this.parseDate(dateText);
    DateTimeValue from = this.shiftDate(dateVal, -1 * difference);
    // Only the lower bound is derived from the value; the upper bound stays open.
    return new DateRange(difference, toName, fromName, from, null);
  }

  private DateRange buildRangeAfter(String dateText, long difference, String toName, String fromName)
  {
    // the interval starting at the given value
    DateTimeValue dateVal = this.parseDate(dateText);
    DateTimeValue to = this.shiftDate(dateVal, difference);
    // Only the upper bound is set: the given value shifted forward by the interval.
    return new DateRange(difference, toName, fromName, null, to);
  }

  private DateTimeValue parseDate(String dateText)
  {
    // null if the text cannot be parsed
    DateTimeValue dateVal = null;
    try
    {
      // An unparsable value gives null, which shiftDate turns into a null bound.
      dateVal = DateTimeValue.parse(dateText);
    }
    catch(ProcessingException ex)
    {
    }
    return dateVal;
  }

  private DateTimeValue shiftDate(DateTimeValue base, long difference)
  {
    if(null == base)
    {
      return null;
    }
    else
    {
      // A clone is shifted so the base value, still used as the upper bound in buildRangeUntilNow,
      // is not changed.
      DateTimeValue result = base.clone();
      result.addSeconds(difference);
      return result;
    }
  }

  private String resolveFilterName(String originalName)
  {
    try
    {
      // Falls back to the column name when "other:filtername" is empty. A ProcessingException
      // yields an empty name.
      return StringUtils.defaultIfEmpty(columnDefinitions.getColumn(originalName).getAttribute("other:filtername"), originalName);
    }
    catch(ProcessingException ex)
    {
      return "";
    }
  }

  private boolean matchesAnyParam(String[] nameList)
  {
    if(criteria == null)
    {
      return false;
    }

    for(Object paramObj : criteria)
    {
      // Criteria entries that are not query parameters are skipped.
      if(!(paramObj instanceof FilterValue))
      {
        continue;
      }

      FilterValue param = (FilterValue) paramObj;
      if(StringUtils.contains(nameList, param.getName(), true))
      {
        return true;
      }
    }

    return false;
  }
}
