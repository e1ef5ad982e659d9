/*
 * An HTTP component that holds IDCRL settings and a ticket, exposed as named control properties,
 * and uses them to ask a server for a cookie. handleProperty routes each property name to a field
 * getter or setter. Reading SPOnlineCookie runs requestSpOnlineCookie, which sends the ticket in
 * the Authorization header to the application URN plus an IDCRL path and returns the first
 * response cookie. Each send appends the raw request and response to logs that RawRequest and
 * RawResponse read back. The SOAP callbacks are empty, and four of the setters throw.
 */
package CyriVel;

import java.util.Vector;

public class IdcrlTicketRequest extends HttpComponent implements SoapRequestCallback
{
	public IdcrlTicketRequest(Object oCtlWebApp, Object oCtlInstance)
	{
		super(oCtlWebApp, oCtlInstance);
		// The SOAP client gets this object as its callback and runs in callback mode;
		// setSoapAction forwards to it.
		service = new SoapClient(this, oCtlInstance);
		service.setCallbackMode(true);
		// The cast requires the web app object to be a WebAppControl, otherwise construction
		// throws.
		this.owner = (WebAppControl)oCtlWebApp;
		results = new Vector();
		responseCount = 0;
		setFollowRedirects(true);
	}
	public String getApplicationUrn()
	{
		return this.applicationUrn;
	}
	public String getUserRealm()
	{
		return this.userRealm;
	}
	public void setUserRealm(String userRealm)
	{
		this.userRealm = userRealm;
	}
	/**
	 * Names are checked in a fixed order. Each setter branch returns an empty string, and names
	 * that match nothing are passed to the superclass.
	 */
	@Override
	protected String handleProperty(ControlProperty oCtlProp) throws ErrorSink
	{
		if(oCtlProp.isNamed("DecryptAssertion"))
		{
			// Appending "" turns the boolean into "true" or "false"; for string fields a null
			// comes out as "null".
			if(oCtlProp.isGetter()) return(decryptAssertion+"");
			else this.decryptAssertion = oCtlProp.getBoolean();
			return("");
		}
		if(oCtlProp.isNamed("RawRequest"))
		{
			// RawRequest and RawResponse are read-only: a set changes nothing and returns "".
			// Before any request has been sent, they read as empty.
			if(oCtlProp.isGetter()) return((rawRequestLog == null ? "" : rawRequestLog.toString())+"");
			return("");
		}
		if(oCtlProp.isNamed("RawResponse"))
		{
			if(oCtlProp.isGetter()) return((rawResponseLog == null ? "" : rawResponseLog.toString())+"");
			return("");
		}
		if(oCtlProp.isNamed("UserRealm"))
		{
			if(oCtlProp.isGetter()) return(getUserRealm()+"");
			else
			{
				setUserRealm(oCtlProp.getString());
				return("");
			}
		}
		if(oCtlProp.isNamed("ApplicationUrn"))
		{
			if(oCtlProp.isGetter()) return(getApplicationUrn());
			else this.applicationUrn = oCtlProp.getString();
			return("");
		}
		if(oCtlProp.isNamed("Ticket"))
		{
			if(oCtlProp.isGetter()) return(getTicket());
			else this.ticket = oCtlProp.getString();
			return("");
		}
		if(oCtlProp.isNamed("SSODomain"))
		{
			if(oCtlProp.isGetter()) return(ssoDomain);
			else
			{
				ssoDomain = oCtlProp.getString();
				return("");
			}
		}
		if(oCtlProp.isNamed("IDCRL_Type"))
		{
			if(oCtlProp.isGetter()) return(idcrlType+"");
			else idcrlType = oCtlProp.getString();
			return("");
		}
		if(oCtlProp.isNamed("IDCRL_EndPoint"))
		{
			if(oCtlProp.isGetter()) return(idcrlEndPoint+"");
			else idcrlEndPoint = oCtlProp.getString();
			return("");
		}
		if(oCtlProp.isNamed("IDCRL_RootDomain"))
		{
			if(oCtlProp.isGetter()) return(idcrlRootDomain+"");
			else idcrlRootDomain = oCtlProp.getString();
			return("");
		}
		if(oCtlProp.isNamed("IDCRL_Policy"))
		{
			if(oCtlProp.isGetter()) return(idcrlPolicy+"");
			else idcrlPolicy = oCtlProp.getString();
			return("");
		}
		if(oCtlProp.isNamed("SPOnlineCookie"))
		{
			// There is no getter check here, so both reading and writing SPOnlineCookie send a
			// request and return its cookie.
			return(requestSpOnlineCookie());
		}
		if(oCtlProp.isNamed("AssertionXPath"))
		{
			if(oCtlProp.isGetter()) return(assertionXPath);
			else
			{
				assertionXPath = oCtlProp.getString();
				return("");
			}
		}
		if(oCtlProp.isNamed("EncryptedAssertionXPath"))
		{
			if(oCtlProp.isGetter()) return(encryptedAssertionXPath);
			else
			{
				encryptedAssertionXPath = oCtlProp.getString();
				return("");
			}
		}
		// The audience entries answer only getters; a set with either name goes to the superclass.
		// The value is looked up by the property's index.
		if(oCtlProp.isNamed("AssertionAudienceCount") && oCtlProp.isGetter()) return(assertionAudiences.size()+"");
		if(oCtlProp.isNamed("AssertionAudienceValue") && oCtlProp.isGetter()) return(assertionAudiences.get(oCtlProp.getIndex()));
		return(super.handleProperty(oCtlProp));
	}
	public String getTicket()
	{
		return ticket;
	}
	// Sends the ticket to the IDCRL endpoint and returns the first response cookie.
	private String requestSpOnlineCookie()
	{
		// The result stays empty when the response carries no cookie.
		String result = "";
		String endpoint = getApplicationUrn();
		// An empty application URN fails with code 602 before any request is built.
		if(StringUtils.isEmpty(endpoint)) throw new ErrorSink(602, "Application URN must be set.");
		String idcrl = idcrlEndPoint;
		// The URL is the URN followed directly by this path, with no separator added between them.
		if(StringUtils.isEmpty(idcrl)) idcrl = "/_vti_bin/idcrl.svc/";
		String ticket = getTicket();
		// A ticket wrapped in a BinarySecurityToken element is reduced to the text between the
		// first '>' and the last "</". For example, <wsse:BinarySecurityToken
		// a="b">XYZ</wsse:BinarySecurityToken> becomes XYZ.
		if(ticket.startsWith("<wsse:BinarySecurityToken"))
		{
			int startPos = ticket.indexOf('>');
			int endPos = ticket.lastIndexOf("</");
			ticket = ticket.substring((startPos+1), endPos);
		}
		setRequestData(requestBytes);
		setHttpMethod(1);
		setCharset("utf-8");
		String authScheme = idcrlType;
		// An empty type falls back to BPOSIDCRL, so the header reads the scheme, one space, then
		// the ticket.
		if(StringUtils.isEmpty(authScheme)) authScheme = "BPOSIDCRL";
		setAuthorization(authScheme+" "+ticket);
		setOtherHeaders("");
		try
		{
			sendRequest(endpoint+idcrl);
			// Only cookie index 0 is returned, as a string.
			if(getCookieCount()>0) result = getCookie(0).toString();
		}
		finally
		{
			// The finally block writes both logs whether the send succeeds or throws, and any
			// exception still propagates to the caller.
			logRequest();
			logResponse();
		}
		return(result);
	}
	private void logRequest()
	{
		// The log is created on first use and only appended to, so it grows with every request.
		if(rawRequestLog == null) rawRequestLog = new StringBuffer();
		// The bytes actually sent are preferred, falling back to the prepared request bytes. The
		// headers follow, then a separator line.
		byte[] data = sentRequestBytes != null ? sentRequestBytes : requestBytes;
		rawRequestLog.append(StringUtils.bytesToString(data));
		rawRequestLog.append(StringUtils.bytesToString(requestHeaders.toBytes()));
		rawRequestLog.append("\r\n")
			.append("====================")
			.append("\r\n");
	}
	private void logResponse()
	{
		if(rawResponseLog == null) rawResponseLog = new StringBuffer();
		// The status line, headers and body are each followed by CRLF, then the separator line.
		rawResponseLog.append(getStatusLine());
		rawResponseLog.append("\r\n");
		rawResponseLog.append(getResponseHeaders());
		rawResponseLog.append("\r\n");
		rawResponseLog.append(StringUtils.bytesToString(getResponseBytes()));
		rawResponseLog.append("\r\n")
			.append("====================")
			.append("\r\n");
	}
	/**
	 * The callback methods from here on are empty, so events from the SOAP client are ignored.
	 */
	@Override
	public void onHeader(String header)
	{
	}
	@Override
	public void onRequestCookie(String name, String value, String path, boolean secure)
	{
	}

	@Override
	public void onSoapAction(String action)
	{
	}
	@Override
	public void onRequestBody(String body)
	{
	}
	@Override
	public void onRequestPair(String name, String value)
	{
	}
	@Override
	public void onPostValues(String name, String[] values)
	{
	}
	@Override
	public void onRequestParameter(String name, String value)
	{
	}
	@Override
	public void onSessionCookie(String name, String value, String path, boolean secure)
	{
	}
	@Override
	public void onRequestUser(String value)
	{
	}
	@Override
	public void onRequestPassword(String value)
	{
	}
	@Override
	public void onRequestUrl(String value)
	{
	}
	public void setSoapAction(String action)
	{
		service.setSoapAction(action);
	}
	/**
	 * This setter and the three after it always throw an ErrorSink with code -1.
	 */
	public void setRequestBody(String body)
	{
		throw new ErrorSink(-1, "not supported.");
	}
	public void setHeader(String header)
	{
		throw new ErrorSink(-1, "not supported.");		
	}
	public void setTimeout(String timeout)
	{
		throw new ErrorSink(-1, "not supported.");		
	}
	public void setCookie(String cookie)
	{
		throw new ErrorSink(-1, "not supported.");
	}
	private int defaultPageSize = 5;
	private String applicationUrn = "";
	private String clientId = "";
	private String serviceUrl = "";
	private String appIdentifier = "";
	private String appId = "";
	private String userName = "";
	private String password = "";
	private String authToken = "";
	private int responseCount;
	private Vector results;
	private StringList assertionAudiences = new StringList();
	private String domain = "";
	private String signingCertificate = "";
	private String issuer = "";
	private String userRealm = "";
	private String ticketValue = "";
	/**
	 * Set through the Ticket property and read by requestSpOnlineCookie.
	 */
	private String ticket = "";
	private SoapClient service;
	private WebAppControl owner;
	private boolean decryptAssertion;
	private String ssoDomain;
	private StringBuffer rawRequestLog;
	private StringBuffer rawResponseLog;
	private String nameClaimUri = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/name";
	private String assertionXPath = "/Assertion";
	private String encryptedAssertionXPath = "/EncryptedAssertion";
	/**
	 * When empty, the type and endpoint fall back to defaults in requestSpOnlineCookie. The root
	 * domain and policy are only stored and returned.
	 */
	private String idcrlType = "";
	private String idcrlEndPoint = "";
	private String idcrlRootDomain = "";
	private String idcrlPolicy = "";
}
