package CyriVel;

import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An error description built by RequestBuilder.Builder: its message and code. ResponseBuilder
 * turns it into a ProcessingException.
 * Its static methods build the paths, query strings and JSON types of SP-API requests.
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

	private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^}]+)\\}");

	/**
	 * The path of the template whose placeholders ({name}) the parameters (by name in any case) or
	 * the path options (by lower-case name) all fill, the one with the most placeholders first; the
	 * values are URL-encoded. With consume set, the parameters used leave the list. When no template
	 * can be filled, the error names a placeholder missing.
	 */
	public static String buildPath(ArrayList<QueryParam> list, String[] templates, boolean consume, Hashtable<String, String> pathOptions)
		throws ProcessingException
	{
		String best = null;
		String missing = null;
		int most = -1;
		for (String template : templates)
		{
			int count = 0;
			boolean filled = true;
			Matcher placeholder = PLACEHOLDER.matcher(template);
			while (placeholder.find())
			{
				count++;
				if (StringUtils.isNullOrEmpty(pathValue(placeholder.group(1), list, pathOptions)))
				{
					missing = placeholder.group(1);
					filled = false;
				}
			}
			if (filled && count > most)
			{
				best = template;
				most = count;
			}
		}
		if (best == null)
		{
			throw ErrorFactory.missingParameter(missing);
		}
		StringBuffer path = new StringBuffer();
		Matcher placeholder = PLACEHOLDER.matcher(best);
		while (placeholder.find())
		{
			String name = placeholder.group(1);
			placeholder.appendReplacement(path, Matcher.quoteReplacement(StringUtils.urlEncode(pathValue(name, list, pathOptions)).replace("+", "%20")));
			if (consume)
			{
				list.removeIf(param -> param.name.equalsIgnoreCase(name));
			}
		}
		return placeholder.appendTail(path).toString();
	}

	private static String pathValue(String name, ArrayList<QueryParam> list, Hashtable<String, String> pathOptions)
	{
		for (QueryParam param : list)
		{
			if (param.name.equalsIgnoreCase(name))
			{
				return param.value;
			}
		}
		return pathOptions == null ? null : pathOptions.get(StringUtils.toKey(name));
	}

	/** "?name=value&..." in the order of the names (values URL-encoded), or "" without parameters. */
	public static String buildQueryString(ArrayList<QueryParam> list)
	{
		StringBuilder query = new StringBuilder();
		ArrayList<QueryParam> sorted = new ArrayList<QueryParam>(list);
		sorted.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
		for (QueryParam param : sorted)
		{
			query.append(query.length() == 0 ? "?" : "&").append(StringUtils.urlEncode(param.name)).append('=').append(StringUtils.urlEncode(param.value));
		}
		return query.toString();
	}

	/** The base path with its placeholders filled as buildPath fills them; the list stays whole. */
	public static String buildParameterPath(ArrayList<QueryParam> list, String base, Hashtable<String, String> pathOptions)
		throws ProcessingException
	{
		return buildPath(list, new String[] { base }, false, pathOptions);
	}

	/** Whether the comma-separated operators (SQL text, in any case) hold the operator. */
	public static boolean supportsOperator(String supported, ComparisonOperator operator)
	{
		return StringUtils.contains(StringUtils.split(supported, true, ","), operator.getSymbol(), true);
	}

	/** The JsonTypes type of a java.sql.Types type: numbers and booleans, else the default. */
	public static int toJsonType(int dataType, int defaultType)
	{
		switch (dataType) {
		case Types.INTEGER:
		case Types.BIGINT:
		case Types.DOUBLE:
			return JsonTypes.NUMBER;
		case Types.BOOLEAN:
			return JsonTypes.BOOLEAN;
		default:
			return defaultType;
		}
	}
}
