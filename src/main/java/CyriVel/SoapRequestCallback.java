package CyriVel;

/** Receives the parts of a SOAP request from a SoapClient in callback mode. */
public interface SoapRequestCallback
{
	void onHeader(String header);

	void onRequestCookie(String name, String value, String path, boolean secure);

	void onSoapAction(String action);

	void onRequestBody(String body);

	void onRequestPair(String name, String value);

	void onPostValues(String name, String[] values);

	void onRequestParameter(String name, String value);

	void onSessionCookie(String name, String value, String path, boolean secure);

	void onRequestUser(String value);

	void onRequestPassword(String value);

	void onRequestUrl(String value);
}
