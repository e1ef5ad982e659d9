/*
 * Turns a SQL statement into a marketplace HTTP call and turns the parsed response into result
 * rows. A subclass first calls init, which fills the shared header record, builds a ReportRequest
 * for either a table query or a stored procedure (useXml), and authorizes it. send then runs the
 * call against the endpoint that init computed. createWriter builds a RecordWriter that reports
 * each parsed record to a listener; onRecord, the listener this class implements, adds rows to
 * rows, and flush writes them, trimmed to the included columns, to the result. The fields hold
 * state across these steps, so send, createWriter and flush depend on init having run.
 */
package CyriVel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public abstract class AbstractMarketplaceRequest implements RequestOperation, RecordListener {

    /**
     * Table name on the table path; it stays null on the stored-procedure path, where reportName
     * is set instead.
     */
    protected String reportType;
    
    /**
     * Full request URL, read from reportRequest after it is built or given its records; send
     * targets it.
     */
    protected String endpoint;
    /**
     * Connection taken from the response handler. Its properties (method, DownloadPath,
     * contentXpath, other:fullurl) steer send and the procedure path, and it creates the header
     * and row records.
     */
    protected ConnectionProperties connection;
    protected String reportName;
    protected SqlStatement statement;
    /**
     * Provider context given to init; connectionInfo holds the same reference.
     */
    protected ConnectionProperties properties;
    /**
     * Handed to reportRequest on the procedure path right after prepare runs, so anything prepare
     * adds to it is included.
     */
    protected ArrayList<DataRecord> records = new ArrayList<DataRecord>();
    /**
     * Read from other:rdt on the table path only, so it stays false on the procedure path; both
     * flags are passed to MarketplaceUtils.authorize.
     */
    protected boolean useRdt = false;
    protected boolean requiresRdt = false;
    /**
     * Set only on the procedure path; when it is non-empty, send also writes out downloadedData.
     */
    protected String contentXpath;    
    protected ReportRequest reportRequest;
    /**
     * Column schema of the table; it is null on the procedure path, which makes flush write rows
     * unfiltered.
     */
    protected TableSchema recordMeta;
    /**
     * Table settings; null on the procedure path, which makes init derive the signed path from the
     * URL instead.
     */
    protected SchemaDefinitions recordConfig;
    protected TableSchema reportRecord;
    /**
     * send writes this text out only when both it and contentXpath are non-empty.
     */
    protected String downloadedData;
    protected ConnectionProperties connectionInfo;    
    /**
     * Header record built by init; it also gets the httpmethod entry and is passed to authorize,
     * and send applies it to the outgoing request.
     */
    protected DataRecord headers;
    protected ResponseHandler settings;
    
    /**
     * True when the table name equals ListingsItems, ignoring case; checkDuplicates and
     * fullReplace are derived from it.
     */
    protected boolean listingsItems = false;
    /** An INSERT into ListingsItems first checks that the SKU is not listed yet. */
    protected boolean checkDuplicates = false;
    /** An update of ListingsItems sends the patches that its Attributes value holds. */
    protected boolean fullReplace = false;
    
    /**
     * Final, so onRecord and flush always share one list.
     */
    protected final ArrayList<DataRecord> rows = new ArrayList<DataRecord>();
    
    /**
     * Header key for the region derived from the MarketPlace property.
     */
    protected static final String REGION_HEADER = "Region";
    
    /**
     * HTTP method name; init calls it after the URL is built and stores the result in the
     * httpmethod header.
     */
    public abstract String type() throws ProcessingException;

    // hook for subclasses, called before the request records are handed over
    public void prepare() throws ProcessingException {
        
    }
    
    /**
     * Table path: the same as the four-argument init with useXml false.
     */
    protected void init(final ConnectionProperties providerContext, final SqlStatement sqlStatement, final ResponseHandler requestSettings) throws ProcessingException {
        init(providerContext, sqlStatement, requestSettings, false);
    }
    /**
     * useXml true selects the stored-procedure path, false the table path. The steps run in a
     * fixed order: headers first, then the ReportRequest, then its URL, and authorization last,
     * which receives the finished request, the headers and the signed path.
     */
    protected void init(final ConnectionProperties providerContext, final SqlStatement sqlStatement, final ResponseHandler requestSettings, final boolean useXml) throws ProcessingException {
        statement = sqlStatement;
        properties = providerContext;
        settings = requestSettings;
        // connection comes from the handler, not from the provider context.
        connection = settings.getConnection();  
        connectionInfo = properties;
        
        if (useXml) {
            reportName = sqlStatement.getQuery().getTableName();
            reportRecord = new TableSchema(providerContext.getProperty("Schema"), reportName);
            
        } else {
            reportType = sqlStatement.getQuery().getTableName();
            // recordConfig reads the Schema property of the provider context, while recordMeta on
            // the next line reads the one on the handler's connection.
            recordConfig = SchemaDefinitions.lookup(providerContext.getProperty("Schema"), reportType);
            recordMeta = new TableSchema(requestSettings.getConnection().getProperty("Schema"), reportType);    
        }
                
        // Header record: connection parameters are copied in first, then authorization, the region
        // and the default header names and values are added.
        headers = this.connection.createRecord();
                
        StringUtils.copyInto(connection.getParameters(), headers, false);
        
        new AuthHelper().addAuthorization(connection, providerContext, headers);        
                
        headers.put(REGION_HEADER, MarketplaceUtils.getRegion(this.properties.getProperty("MarketPlace")));
                
        StringUtils.putAll(headers, DefaultHeaders.NAMES, DefaultHeaders.VALUES);
        
        // false is the default passed in case UseSandbox is missing.
        boolean useSandbox = StringUtils.toBoolean(properties.getProperty("UseSandbox"), false);
                        
        if (!useXml) {
            // Table path: the request is built from the parsed query, the schema and the table
            // config, with the statement parameters bound.
            reportRequest = new ReportRequest(sqlStatement.getQuery(), recordMeta, recordConfig, useSandbox);
            reportRequest.setProperties(providerContext);
            reportRequest.setTableConfig(recordConfig);
            reportRequest.setStatementParameters(sqlStatement.getParameters());
            reportRequest.setFullUrl(recordConfig.getProperty("other:fullurl"));
            useRdt = StringUtils.toBoolean(recordConfig.getProperty("other:rdt"), false);
            requiresRdt = StringUtils.toBoolean(recordConfig.getProperty("other:requiresrdt"), false);
            listingsItems = StringUtils.equalsIgnoreCase(reportType, "ListingsItems");
            // Only an INSERT into ListingsItems sets checkDuplicates, while fullReplace follows
            // listingsItems for every statement type.
            checkDuplicates = listingsItems && sqlStatement.getType() == StatementType.INSERT;
            fullReplace = listingsItems;
            reportRequest.setRegionSettings(MarketplaceUtils.getRegion(properties.getProperty("MarketPlace")));
            
        } else {
            // Procedure path: no query, schema or config is passed, the statement type is SP, and
            // the full URL, content XPath and RDT requirement come from the connection's
            // properties.
            reportRequest = new ReportRequest(null, null, null, useSandbox);
            reportRequest.setProperties(providerContext);
            reportRequest.setStatementType(StatementType.SP);
            reportRequest.setFullUrl(connection.getProperty("other:fullurl"));
            contentXpath = connection.getProperty("contentXpath");
            requiresRdt = StringUtils.toBoolean(connection.getProperty("other:requiresrdt"), false);
        }
        
        // Settings shared by both paths: the properties, the table lookup for the schema, an empty
        // prefix, temp tables and the seller id.
        reportRequest.setProperties(connectionInfo);
        reportRequest.setTableLookup(TableLookup.forSchema(providerContext.getProperty("Schema")));
        reportRequest.setPrefix("");
        reportRequest.setTempTables(providerContext.getTempTables());
        reportRequest.setSellerId(providerContext.getProperty("SellerId"));
        // The marketplace id depends on isPreferAlternate(), so it is set only after the request has been
        // constructed with the sandbox flag.
        reportRequest.setMarketplaceId(MarketplaceUtils.getMarketplaceId(providerContext.getProperty("MarketPlace"), reportRequest.isPreferAlternate()));
        // The host depends on the MarketPlace property and on the sandbox flag.
        reportRequest.setHost(MarketplaceUtils.getEndpointHost(providerContext.getProperty("MarketPlace"), useSandbox));
        
        // The procedure path hands over the records after the prepare hook, and the table path
        // builds the request instead; the URL is read only after either step.
        if (useXml) {
            this.prepare();
            reportRequest.setRecords(records);
            
        } else {
            reportRequest.build(); 
        }
        
        endpoint = reportRequest.getUrl();
        
        // add headers
        headers.put("httpmethod", this.type());
        
        // Path passed to authorize: without recordConfig (procedure path) the URL relative to the
        // request path; otherwise other:rdtpath when set, else the request's resource path.
        String auth;
        if (recordConfig == null) {
            auth = StringUtils.getRelativePath(endpoint, reportRequest.getPath(), "");
            
        } else {
            String rdtAuthUrl = recordConfig.getProperty("other:rdtpath");
            
            if (!StringUtils.isNullOrEmpty(rdtAuthUrl)) {
                auth = rdtAuthUrl;
                
            } else {
                auth = reportRequest.getResourcePath();
            }
        }
        
        // The headers are passed both inside a new HttpRequest on the connection and on their own,
        // together with the RDT flags and the path chosen above.
        MarketplaceUtils.authorize(providerContext, reportRequest, new HttpRequest(connection, headers), headers, useRdt, requiresRdt, auth);
        
    }
    
    /**
     * Sends with no content type and no body.
     */
    protected void send(String httpMethod, RecordWriter outputProvider) throws ProcessingException {
        this.send(httpMethod, null, null, outputProvider);
    }
    
    /**
     * A method property on the connection overrides httpMethod. Content type and body are set only
     * when non-empty. A non-null result from checkResponse is thrown, so the download step runs
     * only after a response that passed the check.
     */
    protected void send(String httpMethod, String contentType, String postData, RecordWriter outputProvider) throws ProcessingException {
       
        String method = StringUtils.defaultIfEmpty(connection.getProperty("method"), httpMethod);

        HttpRequest httpRequest = new HttpRequest(connection);
        httpRequest.setHeaders(headers, ProviderUtils.getRequestOptions(this.connection));
        httpRequest.setUrl(endpoint);
        httpRequest.setMethod(method);
        
        if (!StringUtils.isNullOrEmpty(contentType)) {
            httpRequest.setContentType(contentType);
        }
        if (!StringUtils.isNullOrEmpty(postData)) {
            httpRequest.setBody(postData);
        }
        
        // Proxy settings come from the connection attribute named connection, together with the
        // headers.
        ProxyUtils.configure(httpRequest, (ConnectionProperties)connection.getAttribute("connection"), headers);

        HttpExecutor executor = new HttpExecutor(httpRequest, outputProvider);
        executor.setTimeout(httpRequest.getTimeout());
        executor.setProxy(httpRequest.getProxy());

        // The response is checked as json against the request that was sent.
        ProcessingException exception = HttpExecutor.checkResponse(executor.execute(), "json", httpRequest);
        
        if (exception != null) {
            throw exception;
        }
        
        // handle writing downloaded data
        if (!StringUtils.isNullOrEmpty(contentXpath) && !StringUtils.isNullOrEmpty(downloadedData)) {
            
            // Download target, in order: DownloadPath when set (saved with 2 as the last
            // argument), else the stream:FileStream attribute, else the FileData output.
            OutputStream os = (OutputStream)connection.getAttribute("stream:FileStream");
            
            if (!StringUtils.isNullOrEmpty(connection.getProperty("DownloadPath"))) {
                DownloadUtils.save(connection, StringUtils.toBytes(downloadedData), connection.getProperty("DownloadPath"), 2);
                
            } else if (os != null) {
                try {
                    os.write(StringUtils.toBytes(downloadedData));
                    
                } catch (IOException e) {
                    // An IOException while writing to the stream is wrapped with error code
                    // 0x50004.
                    throw ErrorFactory.wrap(e, 0x50004);
                }
                
            } else {
                connection.setOutput("FileData", downloadedData);
            }
        }
    }
    
    /**
     * Builds a writer that maps column XPaths to column names through alias and repeats on
     * repeatElement. alias is filled in place before the null check, so the caller's table changes
     * even when the method then throws. fillAliases reads recordMeta, which only the table path of
     * init sets.
     */
    protected RecordWriter createWriter(String repeatElement, RecordListener listener, Hashtable alias) throws ProcessingException {

        RecordWriter writer = new RecordWriter(ProviderUtils.getWriterOptions(connection));
        // set aliases
        
        fillAliases(alias);        
        writer.setAliases(alias);
        
        if (repeatElement == null) {
            throw ErrorFactory.create("other:repeatelement not configured for table.", new Object[0]);
        }
        
        // A comma list such as a,b is split into its parts, which joinPaths combines into the one
        // repeat path.
        String[] tmp = StringUtils.split(repeatElement, ",");
        
        writer.setRepeatPath(StringUtils.joinPaths(tmp));    
        writer.setListener(listener);
        
        return writer;
    }
    
    /**
     * Adds aliases for every column of recordMeta, taken from its other:fullXPath attribute.
     */
    private void fillAliases(Hashtable alias) throws ProcessingException {
        ParamValue[] parameters = recordMeta.getColumns();
        
        for (ParamValue parameter: parameters) {
            addAlias(parameter.getName(), parameter.getAttribute("other:fullXPath"), alias);
        }
    }
    
    /**
     * A comma-separated xpath gives one column several aliases: x1,x2 for Name maps both x1 and x2
     * to Name. A null or empty xpath adds none, and a later column with the same xpath replaces
     * the earlier name in the Hashtable.
     */
    private void addAlias(String name, String xpath, Hashtable alias) {
        if (StringUtils.isNullOrEmpty(xpath)) {
            return;            
        }
        
        String[] tmp = StringUtils.split(xpath, ",");
        
        for (String x: tmp) {
            alias.put(x, name);
        }
    }
       
    /**
     * Reads other:repeatelement from the table config; recordConfig is null on the procedure path.
     */
    protected String repeatElement() {
        return recordConfig.getProperty("other:repeatelement");
    }

    /**
     * Reports the larger of the collected row count and count, e.g. 3 rows with count 10 reports
     * 10. With a schema, each row is rebuilt holding only the included columns; without one, the
     * rows are written as they are.
     */
    protected void flush(int count) throws ProcessingException {
        
        ResultWriter.setRowCount(connection, Math.max(rows.size(), count));
        
        if (recordMeta != null) {
            
            ArrayList<DataRecord> filteredRows = new ArrayList<DataRecord>();
            ParamValue[] fields = recordMeta.getColumns();
            
            for (DataRecord row: rows) {
                // filter out columns                
                
                DataRecord filteredRow = connection.createRecord();
                
                for (ParamValue field: fields) {
                    if (field.isIncluded()) {
                        String fieldName = field.getName();
                        
                        // A column with several values becomes one string joined by comma and
                        // space, e.g. a and b give "a, b".
                        if (row.count(fieldName) > 1) {
                                                       
                            filteredRow.put(fieldName, String.join(", ", StringUtils.getAll(row, fieldName)));
                       
                        } else {
                            
                            Object fieldValue = row.get(fieldName);
                            filteredRow.put(fieldName, fieldValue);
                        }
                    }
                }
                
                filteredRows.add(filteredRow);
            }
            
            // write the filtered rows
            ResultWriter.writeRows(connection, filteredRows);
            
        } else {
        
            ResultWriter.writeRows(connection, rows);
        }
    }
    
    /**
     * Turns each parsed record into a row marked modified and adds it to rows; when reportRequest
     * has field mappings, fixed and nested values are applied to the row's value map before the
     * row is stored.
     */
    @Override
    public void onRecord(ConnectionProperties record) throws ProcessingException {
           
        DataRecord newRow = record.createRecord();
        newRow.setModified(true);
        
        StringUtils.copyInto(record.getItemValues(), newRow, false);
        
        Hashtable fieldMappings = reportRequest.getFieldMappings();
        
        if (fieldMappings.size() != 0) {
            HashMap rowValues = newRow.getValues();
            ProviderUtils.applyFixedValues(rowValues, fieldMappings);
            ProviderUtils.applyNestedValues(rowValues, newRow.getNested(), fieldMappings);
        }
        
        rows.add(newRow);
    }
    
    /**
     * Copies paths into a new Vector, keeping their order.
     */
    protected Vector<String> toVector(String[] paths) {
        Vector<String> v = new Vector<String>();

        for (String path: paths) {
            v.add(path);
        }
        return v;
    }

    /** A result row of the values. */
    protected Vector newRow(String[] values) {
        // The Vector copies the list that Arrays.asList wraps around values, so later writes to
        // the array do not reach the row.
        return new Vector<Object>(Arrays.asList(values));
    }

}
