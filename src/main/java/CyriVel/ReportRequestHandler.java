/*
 * Routes a marketplace report request by its action name, either to a dedicated request object or,
 * for GetReport and all remaining actions, by building the URL and parameters here and sending
 * them. handleRequest picks the action, buildPostData turns filterable parameters into a JSON body
 * and collects result columns, and sendRequest stores the URL, action and request type in params
 * before executing. The handler passes itself to execute as the RequestFiller, whose
 * fillRequestParams copies the collected result columns from each record into the template output.
 * For that reason resultColumns must be filled before a request is sent.
 */
package CyriVel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

public class ReportRequestHandler extends BaseRequestHandler implements PayloadName, RequestFiller
{
    /**
     * Column names copied from each record into the output; seeded by the array constructor and
     * extended by buildPostData with each parameter marked IsResultOutput.
     */
    ArrayList<String> resultColumns = new ArrayList<String>();
    /**
     * Action name chosen in handleRequest and sent along by sendRequest.
     */
    String action;
    private boolean isRequestReport=false;  //set when the action is RequestReport
    
    public ReportRequestHandler()
    {
        super();
    }

    public ReportRequestHandler(String[] resultColumns)
    {
        super();
        Collections.addAll(this.resultColumns, resultColumns);
    }    

	@Override
	public String getPayloadName() {
		return null;
	}	

    @Override
    public void handleRequest(MarketplaceRequest request) throws ProcessingException
    {
        //determine action
        this.prepare(request);
        // operationName takes precedence; Action is used only when operationName is empty.
        action = StringUtils.defaultIfEmpty(request.getProperty("operationName"), request.getProperty("Action"));        
        
        //----------- update config from the fetched constraintsType ------------------
        config.applyConstraintTypes(request.getProperty("constrainttypes"), action);
        	
        //----------- fill any required oauth parameters ------------------
        if (StringUtils.contains(new String[] { "GetOAuthAuthorizationURL", "GetOAuthAccessToken", "RefreshOAuthAccessToken" }, action, true))
            AuthUtils.fillOAuthParameters(request, params);        
                      
        // Names compare ignoring case, so getreport also selects the GetReport branch.
        if(StringUtils.equalsIgnoreCase(action, "GetOAuthAuthorizationURL"))
        	request.dispatch(new AuthorizationUrlRequest(), params);
        else if(StringUtils.equalsIgnoreCase(action, "GetOAuthAccessToken"))
        	request.dispatch(new AccessTokenRequest(), params);
        else if(StringUtils.equalsIgnoreCase(action, "RefreshOAuthAccessToken"))
        	request.dispatch(new RefreshTokenRequest(), params);
        else if(StringUtils.equalsIgnoreCase(action, "SubmitFeed"))        	
			request.dispatch(new SubmitFeedRequest(), params);           
		else if(StringUtils.equalsIgnoreCase(action, "CancelFeed"))
			request.dispatch(new CancelFeedRequest(), params);
		else if(StringUtils.equalsIgnoreCase(action, "CancelReportRequests"))
			request.dispatch(new CancelReportRequestsRequest(), params);
		else if(StringUtils.equalsIgnoreCase(action, "CreateSchema"))
		{
			//turn off name simplification
			params.set("SimplifyNames", "false");
			
        	request.dispatch(new CreateSchemaRequest(), params);
		}	
		else if(StringUtils.equalsIgnoreCase(action, "GetFeedProcessingReport"))
		{
        	request.dispatch(new FeedProcessingReportRequest("FeedDocumentId"), params);
		}
		else if(StringUtils.equalsIgnoreCase(action, "CreateReportSchema"))
		{
			request.dispatch(new CreateReportSchemaRequest(), params);
		}
		else if(StringUtils.equalsIgnoreCase(action, "GetReport"))			
		{
            // GetReport targets the full table URL supplied with the request rather than a fixed
            // path, and a trailing slash is appended to the built URL.
            endpoint.setPath(request.getProperty("fullTableUrl"));
            requestUrl = endpoint.buildUrl(new ArrayList<FilterValue>()) + "/";             
            
            // Still run for GetReport, because it fills resultColumns and records the
            // requestparametername and requestparametervalue pairs.
            buildPostData();
    		
        	// The JSON body built above is then discarded, so the GET carries an empty postdata.
        	params.set("postdata", ""); 

    		//restricted reports outside the sandbox need a token
    		if (StringUtils.toBoolean(params.get("IsRestrictedReport"), false) && !StringUtils.toBoolean(config.get("UseSandbox"),false))
            {            	
            	String path=endpoint.getPath();
            	// Joins the base path and the report document id, e.g. base path api and id R1
            	// give api/R1; the token is generated from this and the current endpoint path.
            	String documentPath = endpoint.getBasePath() + "/" + params.get("ReportDocumentId");
            	TokenGenerator tokenUtil = new TokenGenerator(template, params);
            	String token = tokenUtil.generate(path, documentPath);
            	params.set("token", token);
            }
    		
            sendRequest("get"); //GetReport
		}
		else //RequestReport and any other action
		{						
            // Only RequestReport makes fillRequestParams add IsRestrictedReport to each output
            // record.
            isRequestReport = StringUtils.equalsIgnoreCase(action, "RequestReport");
            
            // Every other action posts to this fixed reports path, with the body built by
            // buildPostData.
            endpoint.setPath("reports/2021-06-30/reports");
            requestUrl = endpoint.buildUrl(new ArrayList<FilterValue>());            			
			
            buildPostData();
            sendRequest("post");
		}     
    }

    protected void buildPostData() throws ProcessingException
    {
        //collect the result columns and encode the filterable
        //parameters as a JSON object
        Hashtable postParams=new Hashtable();        
        
        ParameterList pl = new ParameterList();
        // StoredProcedureExecuted defaults to true; when it is false the list stays empty, so no
        // columns are collected and postParams stays empty.
        if (StringUtils.toBoolean(params.get("StoredProcedureExecuted"), true))
            pl = ParameterUtils.filterParameters(config, ParameterUtils.getParameters(connection));            
        
        for (int i = 0; i < pl.size(); i++)
        {
            ParamValue p = (ParamValue)pl.getItem(i);
            // IsResultOutput is checked first, so a parameter marked as both an output and a
            // filter only becomes a column.
            if (StringUtils.toBoolean(p.getAttribute("IsResultOutput"), false))
                resultColumns.add(p.getName());        
            else if (StringUtils.toBoolean(p.getAttribute("other:filterable"), false))            	
            {
            	// count is the number of values set under this name; with zero values the
            	// parameter adds nothing.
            	int count = params.count(p.getName());            	
            	for (int j = 1; j <= count; j++)
            	{                 	
            		String filterType = StringUtils.defaultIfEmpty(p.getAttribute("other:filtertype"), "");
            		if(StringUtils.equalsIgnoreCase(filterType, "List"))
            		{
            			String parameterName = p.getName();
            			
            			//record the filter parameter name and value
                        params.add("requestparametername", parameterName);
                        // Values are read by zero-based index, so j runs from 1 to count and j-1
                        // picks each value.
                        params.add("requestparametervalue", params.getAt(p.getName(), j-1));            		
                        
                        // List values gather into one ArrayList per name, each wrapped in double
                        // quotes, e.g. values A and B give the entries "A" and "B".
                        if(!postParams.containsKey(parameterName))
                        	postParams.put(parameterName, new ArrayList<String>());
                        
                   		((ArrayList) postParams.get(parameterName)).add("\"" + params.getAt(p.getName(), j - 1) + "\"");
            		}
            		else if (StringUtils.equalsIgnoreCase(filterType, "DateTime"))
            		{
            			// The date is converted to universal time and formatted as
            			// yyyy-MM-dd'T'HH:mm:ssZ before being quoted.
            			String paramValue = DateTimeValue.parseDate(params.get(p.getName()), false, true).toUniversal().format("yyyy-MM-dd'T'HH:mm:ssZ");
            			
            			//record the filter parameter name and value
                        params.add("requestparametername", p.getName());
                        params.add("requestparametervalue", paramValue);
                         
                        postParams.put(p.getName(), "\"" + paramValue + "\"");
            		}
            		else if(StringUtils.equalsIgnoreCase(filterType, "JSON"))
            		{
            			String jsonString = params.get(p.getName());
            			
            			try 
            			{
                			JsonValidator parser = new JsonValidator();
                			parser.setText(jsonString);

                			// Parsing only validates the text; invalid JSON stops the whole build
                			// with an error naming the parameter.
                			parser.parse(); 
            			} 
            			catch (InvalidJsonException e) 
            			{
            				throw ErrorFactory.wrap(e, "Error parsing JSON parameter '{0}': {1}", 
                                                              p.getName(), StringUtils.errorMessage(e));            				
            			}
            			
            			//record the filter parameter name and value
                        params.add("requestparametername", p.getName());
                        params.add("requestparametervalue", jsonString);                        
                        
                        //append JSON value without adding quotes
                        postParams.put(p.getName(), jsonString);
            		}
            		else
            		{    		
            			//record the filter parameter name and value
                        params.add("requestparametername", p.getName());
                        params.add("requestparametervalue", params.get(p.getName()));
                        
            			// Any other filter type is sent as a quoted string.
            			postParams.put(p.getName(), "\"" + params.get(p.getName()) + "\"");
            		}
            	}
        	}               
        }
        
        // All collected filters become the postdata for the request.
        params.set("postdata", toJson(postParams));          
    }

    protected void sendRequest(String requestType) throws ProcessingException
    {
    	params.set("url", requestUrl);
    	params.set("action", action);
    	params.set("repeatelementxpath", template.getProperty("RepeatElementXpath"));        
    	params.set("requestType", requestType);
    	// hidingresponse is true only when a compressionAlgorithm is set.
    	params.set("hidingresponse", StringUtils.isEmpty(params.get("compressionAlgorithm"))? "false" : "true");
        // Passing this handler as the RequestFiller ties fillRequestParams and its resultColumns
        // to this request.
        execute(sender, params, this, context);
    }

	/**
	 * Builds one output record. It copies each result column by name from record, adds
	 * IsRestrictedReport for RequestReport, copies the template fields and commits.
	 */
	@Override
	public void fillRequestParams(ParamMap record) throws ProcessingException 
	{
    	ParamMap output = template.createParams();		  
    		    
    	for (String column: resultColumns) 
    	{
    		output.put(column, record.get(column));
    	}

    	if (isRequestReport)
    	    output.put("IsRestrictedReport", String.valueOf(BaseRequestHandler.isRestrictedReportType(params.get("reportType"))));       

    	RequestFieldUtils.copyFields(output, template.getFields());
    	// Committed only after the result columns and template fields are in place.
    	template.commit();
	}	
}
