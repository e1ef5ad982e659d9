package CyriVel;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class for marketplace requests. init() builds the headers, the ReportRequest, the endpoint
 * and the authorization. send() runs the HTTP call, onRecord() collects the parsed rows and
 * flush() writes them.
 */
public abstract class AbstractMarketplaceRequest implements RequestOperation, RecordListener {

    protected String reportType;
    
    protected String endpoint;
    protected ConnectionContext connection;
    protected String reportName;
    protected SqlStatement statement;
    protected ProviderContext properties;
    protected ArrayList<InputRecord> records = new ArrayList<InputRecord>();
    protected boolean useRdt = false;
    protected boolean requiresRdt = false;
    protected String contentXpath;    
    protected ReportRequest reportRequest;
    protected TableMetadata recordMeta;
    protected TableConfig recordConfig;
    protected ReportSchema reportRecord;
    protected String downloadedData;
    protected ConnectionInfo connectionInfo;    
    protected DataRecord headers;
    protected RequestSettings settings;
    
    protected boolean listingsItems = false;
    
    protected final ArrayList<DataRecord> rows = new ArrayList<DataRecord>();
    
    protected static final String REGION_HEADER = "Region";
    
    /**
     * The value returned here is stored in the "httpmethod" header during init, after the request
     * has been built.
     */
    public abstract String type() throws ProcessingException;

    // hook for subclasses, called before the request records are handed over
    public void prepare() throws ProcessingException {
        
    }
    
    protected void init(final ProviderContext providerContext, final SqlStatement sqlStatement, final RequestSettings requestSettings) throws ProcessingException {
        init(providerContext, sqlStatement, requestSettings, false);
    }
    /**
     * With useXml true, the table name is resolved to a report schema, settings come from the
     * connection, and the records filled by prepare() are handed to the request; recordConfig and
     * recordMeta stay null. With useXml false, the table config and metadata drive a request built
     * from the query.
     */
    protected void init(final ProviderContext providerContext, final SqlStatement sqlStatement, final RequestSettings requestSettings, final boolean useXml) throws ProcessingException {
        statement = sqlStatement;
        properties = providerContext;
        settings = requestSettings;
        connection = settings.getConnection();  
        connectionInfo = properties.getConnectionInfo();
        
        if (useXml) {
            reportName = ProviderUtils.getTableName(sqlStatement);
            reportRecord = ProviderUtils.getReportSchema((ConnectionProperties) providerContext, (String) null, (String) null, reportName);
            
        } else {
            reportType = sqlStatement.getQuery().getTableName();
            recordConfig = ProviderUtils.getTableConfig(providerContext, null, null, reportType, true, false);
            recordMeta = ProviderUtils.getTableMetadata(requestSettings.getConnection(), null, null, reportType);    
        }
                
        headers = this.connection.createRecord();
                
        // Connection parameters go in first; authorization, region and the default headers are
        // added on top of them in this order.
        StringUtils.copyInto(connection.getParameters(), headers, false);
        
        new AuthHelper().addAuthorization(connection, providerContext, headers);        
                
        // The region is derived from the "MarketPlace" property, the same value later used for the
        // marketplace id and the host.
        headers.put(REGION_HEADER, MarketplaceUtils.getRegion(this.properties.getValue("MarketPlace")));
                
        StringUtils.putAll(headers, DefaultHeaders.NAMES, DefaultHeaders.VALUES);
        
        boolean useSandbox = StringUtils.toBoolean(properties.getValue("UseSandbox"), false);
                        
        if (!useXml) {
            reportRequest = new ReportRequest(sqlStatement.getQuery(), recordMeta, recordConfig, useSandbox);
            reportRequest.setProperties(providerContext);
            reportRequest.setTableConfig(recordConfig);
            reportRequest.setStatementParameters(sqlStatement.getParameters());
            reportRequest.setFullUrl(recordConfig.getProperty("other:fullurl"));
            useRdt = StringUtils.toBoolean(recordConfig.getProperty("other:rdt"), false);
            requiresRdt = StringUtils.toBoolean(recordConfig.getProperty("other:requiresrdt"), false);
            listingsItems = StringUtils.equalsIgnoreCase(reportType, "ListingsItems");
            reportRequest.setRegionSettings(MarketplaceUtils.getRegionSettings(properties));
            
        } else {
            reportRequest = new ReportRequest(null, null, null, useSandbox);
            reportRequest.setProperties(providerContext);
            reportRequest.setStatementType(StatementType.SP);
            reportRequest.setFullUrl(connection.getSetting("other:fullurl"));
            contentXpath = connection.getSetting("contentXpath");
            requiresRdt = StringUtils.toBoolean(connection.getSetting("other:requiresrdt"), false);
        }
        
        reportRequest.setConnectionInfo(connectionInfo);
        reportRequest.setSellerId(providerContext.getValue("SellerId"));
        // The marketplace id depends on getMode(), so it is set only after the request has been
        // constructed with the sandbox flag.
        reportRequest.setMarketplaceId(MarketplaceUtils.getMarketplaceId(providerContext.getValue("MarketPlace"), reportRequest.getMode()));
        reportRequest.setHost(MarketplaceUtils.getEndpointHost(providerContext.getValue("MarketPlace"), useSandbox));
        
        // prepare() must run before setRecords so that subclasses can fill records. In table mode,
        // build() runs after seller, marketplace and host are set.
        if (useXml) {
            this.prepare();
            reportRequest.setRecords(records);
            
        } else {
            reportRequest.build(); 
        }
        
        // The endpoint is read only after build() or setRecords, because the request produces the
        // URL at that point.
        endpoint = reportRequest.getUrl();
        
        // add headers
        headers.put("httpmethod", this.type());
        
        // In XML mode, recordConfig is null, so the auth path is the endpoint relative to the
        // request path. In table mode, a non-empty "other:rdtpath" wins over the resource path.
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
        
        // Authorization runs last because it needs the final headers, the endpoint and the auth
        // path.
        MarketplaceUtils.authorize(providerContext, reportRequest, new ConnectionHeaders(connection, headers), headers, useRdt, requiresRdt, auth);
        
    }
    
    protected void send(String httpMethod, OutputHandler outputProvider) throws ProcessingException {
        this.send(httpMethod, null, null, outputProvider);
    }
    
    protected void send(String httpMethod, String contentType, String outputContentType, OutputHandler outputProvider) throws ProcessingException {
       
        // A non-empty "method" connection setting overrides the method passed in by the caller.
        String method = StringUtils.firstNonEmpty(connection.getSetting("method"), httpMethod);

        HttpRequest httpRequest = new HttpRequest(connection);
        httpRequest.setHeaders(headers, ProviderUtils.getRequestOptions(this.connection));
        httpRequest.setUrl(endpoint);
        httpRequest.setMethod(method);
        
        if (!StringUtils.isNullOrEmpty(contentType)) {
            httpRequest.setContentType(contentType);
        }
        if (!StringUtils.isNullOrEmpty(outputContentType)) {
            httpRequest.setAccept(outputContentType);
        }
        
        ProxyUtils.configure(httpRequest, (ProviderContext)connection.getAttribute("connection"), headers);

        HttpExecutor executor = new HttpExecutor(httpRequest, outputProvider);
        executor.setTimeout(httpRequest.getTimeout());
        executor.setProxy(httpRequest.getProxy());

        // A failed response is turned into an exception and thrown before any downloaded data is
        // written.
        ProcessingException exception = HttpExecutor.checkResponse(executor.execute(), "json", httpRequest);
        
        if (exception != null) {
            throw exception;
        }
        
        // handle writing downloaded data
        if (!StringUtils.isNullOrEmpty(contentXpath) && !StringUtils.isNullOrEmpty(downloadedData)) {
            
            // Downloaded data is only written when contentXpath is set, which happens in XML mode
            // only. A DownloadPath wins over a "stream:FileStream" attribute, and if neither
            // exists the data becomes the "FileData" output.
            OutputStream os = (OutputStream)connection.getAttribute("stream:FileStream");
            
            if (!StringUtils.isNullOrEmpty(connection.getSetting("DownloadPath"))) {
                DownloadUtils.save(connection, StringUtils.toBytes(downloadedData), connection.getSetting("DownloadPath"), 2);
                
            } else if (os != null) {
                try {
                    os.write(StringUtils.toBytes(downloadedData));
                    
                } catch (IOException e) {
                    // IOException is wrapped so callers see only ProcessingException.
                    throw Errors.wrap(e, 0x50004);
                }
                
            } else {
                connection.setOutput("FileData", downloadedData);
            }
        }
    }
    
    /**
     * The alias table passed in is filled and mutated before repeatElement is checked, so it
     * changes even when this method throws.
     */
    protected OutputHandler createWriter(String repeatElement, RecordListener xmlIterator, Hashtable alias) throws ProcessingException {

        RecordWriter writer = new RecordWriter(ProviderUtils.getWriterOptions(connection));
        // set aliases
        
        fillAliases(alias);        
        writer.setAliases(alias);
        
        if (repeatElement == null) {
            throw ErrorFactory.create("other:repeatelement not configured for table.", new Object[0]);
        }
        
        // repeatElement may list several comma-separated segments, which are joined into one
        // repeat path.
        String[] tmp = StringUtils.split(repeatElement, ",");
        
        writer.setRepeatPath(StringUtils.joinPaths(tmp));    
        writer.setListener(xmlIterator);
        
        return writer;
    }
    
    private void fillAliases(Hashtable alias) throws ProcessingException {
        ParamValue[] parameters = properties.getTableInfo(properties.getCatalog(), properties.getSchema(), this.reportType).getColumns();
        
        for (ParamValue parameter: parameters) {
            addAlias(parameter.getName(), parameter.getProperty("other:fullXPath"), alias);
        }
    }
    
    /**
     * An empty or null xpath adds nothing. Each comma-separated path maps to the column name, so
     * "a/b,c/d" gives two entries; a path repeated by a later column is replaced by that column's
     * name.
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
     * Valid only in table mode, where recordConfig is set.
     */
    protected String repeatElement() {
        return recordConfig.getProperty("other:repeatelement");
    }

    protected void flush(int count) throws ProcessingException {
        
        // The reported row count is the larger of the collected rows and the given count; 3 rows
        // with count 10 report 10.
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
                        
                        // A field holding several values is flattened into one string, so "a" and
                        // "b" become "a, b". Fields not marked included are dropped.
                        if (row.count(fieldName) > 1) {
                                                       
                            filteredRow.put(fieldName, StringUtils.join(", ", StringUtils.getAll(row, fieldName)));
                       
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
    
    @Override
    public void onRecord(ConnectionContext record) throws ProcessingException {
           
        DataRecord newRow = record.createRecord();
        ((FlaggedRecord)newRow).setModified(true);
        
        StringUtils.copyInto(record.getItemValues(), newRow, false);
        
        Hashtable setval = reportRequest.getFixedValues();
        
        if (setval.size() != 0) {
            HashMap newrec = newRow.getValues();
            ProviderUtils.applyFixedValues(newrec, setval);
            ProviderUtils.applyNestedValues(newrec, newRow.getNested(), setval);
        }
        
        rows.add(newRow);
    }
    
    /**
     * Keeps the order of paths. A null array throws NullPointerException.
     */
    protected Vector<String> toVector(String[] paths) {
        Vector<String> v = new Vector<String>();

        for (String path: paths) {
            v.add(path);
        }
        return v;
    }

}
