package CyriVel;

/** A SOAP client for a control; in callback mode it hands the request parts it is given to the callback. */
public class SoapClient
{
	private final SoapRequestCallback callback;
	private boolean callbackMode;

	public SoapClient(SoapRequestCallback callback, Object instance)
	{
		this.callback = callback;
	}

	public void setCallbackMode(boolean callbackMode)
	{
		this.callbackMode = callbackMode;
	}

	public void setSoapAction(String action)
	{
		if (callbackMode) {
			callback.onSoapAction(action);
		}
	}
}
