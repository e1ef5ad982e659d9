package CyriVel;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The base of an HTTP control. Its host reads and writes the control's properties by name
 * (getProperty, setProperty), which subclasses answer in handleProperty. sendRequest sends the
 * request data with the method, charset, authorization and other headers, and keeps the status
 * line, response headers, body and cookies.
 */
public class HttpComponent
{
	/** The HTTP methods by their number in setHttpMethod. */
	private static final String[] METHODS = { "POST", "GET", "PUT", "DELETE" };

	protected byte[] requestBytes;
	/** The body of the last request as sent, or null when it sent none. */
	protected byte[] sentRequestBytes;
	/** The header lines of the last request. */
	protected StringList requestHeaders = new StringList();
	private int httpMethod;
	private String charset = "utf-8";
	private String authorization = "";
	private String otherHeaders = "";
	private boolean followRedirects;
	private String statusLine = "";
	private String responseHeaders = "";
	private byte[] responseBytes = EmptyArrays.BYTES;
	private final List<HttpCookie> cookies = new ArrayList<HttpCookie>();

	public HttpComponent(Object oCtlWebApp, Object oCtlInstance)
	{
	}

	public String getProperty(String name)
	{
		return handleProperty(new ControlProperty(name, 0, null));
	}

	public void setProperty(String name, String value)
	{
		handleProperty(new ControlProperty(name, 0, value));
	}

	/** Answers a property read with its value, a write with ""; the base knows no property. */
	protected String handleProperty(ControlProperty oCtlProp) throws ErrorSink
	{
		throw new ErrorSink(-1, "not supported.");
	}

	public void setRequestData(byte[] data)
	{
		requestBytes = data;
	}

	public void setHttpMethod(int method)
	{
		httpMethod = method;
	}

	public void setCharset(String charset)
	{
		this.charset = charset;
	}

	public void setAuthorization(String authorization)
	{
		this.authorization = authorization;
	}

	/** Header lines "Name: value", separated by line breaks. */
	public void setOtherHeaders(String headers)
	{
		otherHeaders = headers;
	}

	public void setFollowRedirects(boolean follow)
	{
		followRedirects = follow;
	}

	/** Sends the request; an HTTP error status or a failed exchange throws ErrorSink. */
	public void sendRequest(String url) throws ErrorSink
	{
		requestHeaders.clear();
		sentRequestBytes = null;
		statusLine = "";
		responseHeaders = "";
		responseBytes = EmptyArrays.BYTES;
		cookies.clear();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(METHODS[httpMethod]);
			connection.setInstanceFollowRedirects(followRedirects);
			if (!StringUtils.isEmpty(authorization)) {
				addHeader(connection, "Authorization", authorization);
			}
			for (String line : otherHeaders.split("\r?\n")) {
				int colon = line.indexOf(':');
				if (colon > 0) {
					addHeader(connection, line.substring(0, colon).trim(), line.substring(colon + 1).trim());
				}
			}
			if (requestBytes != null && requestBytes.length > 0) {
				addHeader(connection, "Content-Type", "text/xml; charset=" + charset);
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(requestBytes);
				}
				sentRequestBytes = requestBytes;
			}
			int status = connection.getResponseCode();
			statusLine = connection.getHeaderField(0);
			StringBuilder headers = new StringBuilder();
			for (int i = 1; connection.getHeaderFieldKey(i) != null; i++) {
				String name = connection.getHeaderFieldKey(i);
				headers.append(name).append(": ").append(connection.getHeaderField(i)).append("\r\n");
				if (name.equalsIgnoreCase("Set-Cookie")) {
					cookies.addAll(HttpCookie.parse(connection.getHeaderField(i)));
				}
			}
			responseHeaders = headers.toString();
			InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
			if (in != null) {
				try (in) {
					responseBytes = in.readAllBytes();
				}
			}
			if (status >= 400) {
				throw new ErrorSink(status, statusLine);
			}
		}
		catch (IOException e) {
			throw new ErrorSink(-1, e.toString());
		}
	}

	private void addHeader(HttpURLConnection connection, String name, String value)
	{
		connection.setRequestProperty(name, value);
		requestHeaders.add(name + ": " + value);
	}

	public String getStatusLine()
	{
		return statusLine;
	}

	/** The response header lines, each ended by CRLF. */
	public String getResponseHeaders()
	{
		return responseHeaders;
	}

	public byte[] getResponseBytes()
	{
		return responseBytes;
	}

	public int getCookieCount()
	{
		return cookies.size();
	}

	public HttpCookie getCookie(int index)
	{
		return cookies.get(index);
	}
}
