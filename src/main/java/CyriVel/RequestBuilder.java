package CyriVel;

import java.text.MessageFormat;
import java.util.Locale;

/**
 * An error description built by RequestBuilder.Builder: its message and code. ResponseBuilder
 * turns it into a ProcessingException.
 */
public class RequestBuilder
{
	final String message;
	final int code;

	private RequestBuilder(String message, int code)
	{
		this.message = message;
		this.code = code;
	}

	public static class Builder
	{
		private String message = "";
		private int code;

		/**
		 * The message translated for the default locale's language, then formatted with the
		 * parameters ({0}, {1} ...).
		 */
		public Builder setMessage(MessageTranslator translator, String message, Object... parameters)
		{
			String text = translator.translate(Locale.getDefault().getLanguage(), message);
			this.message = parameters.length == 0 ? text : MessageFormat.format(text, parameters);
			return this;
		}

		public Builder setCode(int code)
		{
			this.code = code;
			return this;
		}

		public RequestBuilder build()
		{
			return new RequestBuilder(message, code);
		}

		/** The message as given, neither translated nor formatted. */
		public Builder setMessage(String message)
		{
			this.message = message;
			return this;
		}
	}
}
