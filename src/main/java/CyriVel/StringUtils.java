package CyriVel;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;

/**
 * String helpers shared by the project.
 */
public final class StringUtils
{
	private StringUtils()
	{
	}

	public static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	public static boolean isNullOrEmpty(String s)
	{
		return isEmpty(s);
	}

	/**
	 * Splits text at each occurrence of the separator (taken literally); trim trims every part.
	 */
	public static String[] split(String text, boolean trim, String separator)
	{
		if (text == null) {
			return null;
		}
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int pos;
		while ((pos = text.indexOf(separator, start)) >= 0) {
			parts.add(text.substring(start, pos));
			start = pos + separator.length();
		}
		parts.add(text.substring(start));
		String[] result = parts.toArray(new String[0]);
		if (trim) {
			for (int i = 0; i < result.length; i++) {
				result[i] = result[i].trim();
			}
		}
		return result;
	}

	/** An absolute form of a file path. */
	public static String resolvePath(String path)
	{
		return new File(path).getAbsolutePath();
	}

	/** Removes "." and ".." steps so that one file has one key. */
	public static String normalizePath(String path)
	{
		return Paths.get(path).normalize().toString();
	}

	/** True for null, empty or whitespace-only text. */
	public static boolean isBlank(String s)
	{
		return s == null || s.trim().isEmpty();
	}

	/** The index of the first element equal to value, or -1. */
	public static int indexOf(String[] array, String value)
	{
		for (int i = 0; i < array.length; i++)
		{
			if (array[i].equals(value))
			{
				return i;
			}
		}
		return -1;
	}

	/** UTF-8 text of the bytes; "" for null. */
	public static String bytesToString(byte[] data)
	{
		return data == null ? "" : new String(data, java.nio.charset.StandardCharsets.UTF_8);
	}

	/** Copies each property of from into to; without overwrite, the ones to already has stay. */
	public static void copyProperties(ConnectionProperties from, ConnectionProperties to, boolean overwrite)
	{
		for (java.util.Map.Entry<String, String> property : from.entrySet()) {
			if (overwrite || !to.containsKey(property.getKey())) {
				to.put(property.getKey(), property.getValue());
			}
		}
	}

	/** Equal ignoring case; null equals only null. */
	public static boolean equalsIgnoreCase(String a, String b)
	{
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static String longToString(long value)
	{
		return Long.toString(value);
	}

	/** Puts each argument's text in place of its {0}, {1} ... placeholder. */
	public static String format(String pattern, Object... args)
	{
		String text = pattern;
		for (int i = 0; i < args.length; i++) {
			text = text.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return text;
	}

	public static String formatSingle(String pattern, String arg)
	{
		return format(pattern, arg);
	}

	public static String errorMessage(Exception e)
	{
		return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
	}

	public static boolean containsIgnoreCase(String text, String part)
	{
		return text != null && part != null && text.toLowerCase().contains(part.toLowerCase());
	}

	public static boolean equals(String a, String b)
	{
		return a == null ? b == null : a.equals(b);
	}

	/** The text of a value for a SQL literal. */
	public static String toLiteral(Object value)
	{
		return value == null ? null : String.valueOf(value);
	}

	/** "true"/"yes"/"1" and "false"/"no"/"0" in any case; anything else gives the default. */
	public static boolean toBoolean(String text, boolean defaultValue)
	{
		if (text != null) {
			String value = text.trim().toLowerCase();
			if (value.equals("true") || value.equals("yes") || value.equals("1")) {
				return true;
			}
			if (value.equals("false") || value.equals("no") || value.equals("0")) {
				return false;
			}
		}
		return defaultValue;
	}

	/**
	 * Matches text against a template such as "${Server}:${Port}/${Database}" and gives the values
	 * as a connection string "Server=...;Port=...;Database=...;". A variable ends where the template's
	 * next literal text is found, the last one at the end of the text; matching stops at the first
	 * literal that is not there.
	 */
	public static String matchTemplate(String text, String template)
	{
		StringBuilder out = new StringBuilder();
		int t = 0;
		int p = 0;
		while (t < template.length()) {
			int variable = template.indexOf("${", t);
			if (variable != t) {
				String literal = template.substring(t, variable < 0 ? template.length() : variable);
				if (!text.startsWith(literal, p)) {
					break;
				}
				p += literal.length();
				t += literal.length();
				continue;
			}
			int close = template.indexOf('}', variable);
			String name = template.substring(variable + 2, close);
			t = close + 1;
			int next = template.indexOf("${", t);
			String literal = template.substring(t, next < 0 ? template.length() : next);
			int end = literal.isEmpty() ? -1 : text.indexOf(literal, p);
			end = end < 0 ? text.length() : end;
			out.append(name).append('=').append(text.substring(p, end)).append(';');
			p = end;
		}
		return out.toString();
	}

	/** Splits text at each occurrence of the separator, untrimmed. */
	public static String[] split(String text, String separator)
	{
		return split(text, false, separator);
	}

	/** The key that names, tables and filters are stored under: the name in lower case. */
	public static String toKey(String name)
	{
		return name == null ? null : name.toLowerCase();
	}

	/** The number the text holds, or the default when it holds none. */
	public static int parseInt(String text, int defaultValue)
	{
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return defaultValue;
		}
	}

	/** The value as text, or the default for null. */
	public static String valueOrDefault(Object value, String defaultValue)
	{
		return value == null ? defaultValue : value.toString();
	}

	public static String intToString(int value)
	{
		return Integer.toString(value);
	}

	public static String defaultIfEmpty(String value, String defaultValue)
	{
		return isEmpty(value) ? defaultValue : value;
	}

	/** Whether the array (null holds nothing) holds the value. */
	public static boolean contains(String[] values, String value, boolean ignoreCase)
	{
		if (values != null) {
			for (String v : values) {
				if (ignoreCase ? equalsIgnoreCase(v, value) : v.equals(value)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The name a path such as "items[0]/sellerSku" ends in: "sellerSku". */
	public static String pathToName(String path)
	{
		return path.substring(path.lastIndexOf('/') + 1).replaceAll("\\[\\d*\\]", "");
	}

	/** The order as a sort parameter takes it, ASC or DESC, after the column name when withColumn is set. */
	public static String formatOrder(OrderByItem order, boolean withColumn)
	{
		return (withColumn ? order.getColumnName() + " " : "") + (order.isDescending() ? "DESC" : "ASC");
	}

	/** The same as toKey. */
	public static String toLowerCase(String text)
	{
		return toKey(text);
	}

	public static boolean endsWithIgnoreCase(String text, String suffix)
	{
		return text != null && text.toLowerCase().endsWith(suffix.toLowerCase());
	}

	/** Whether the array (null holds nothing) holds the value, in the same case. */
	public static boolean contains(String[] values, String value)
	{
		return contains(values, value, false);
	}

	/** Copies the values into the record; without overwrite, a name that it holds gets the value added. */
	public static void copyInto(java.util.Map<String, String> values, DataRecord record, boolean overwrite)
	{
		for (java.util.Map.Entry<String, String> value : values.entrySet()) {
			if (overwrite || record.count(value.getKey()) == 0) {
				record.put(value.getKey(), value.getValue());
			} else {
				record.add(value.getKey(), value.getValue());
			}
		}
	}

	/** Puts each value under the name at its index. */
	public static void putAll(DataRecord record, String[] names, String[] values)
	{
		for (int i = 0; i < names.length; i++) {
			record.put(names[i], values[i]);
		}
	}

	/** The texts of the record's values of the name. */
	public static java.util.List<String> getAll(DataRecord record, String name)
	{
		java.util.List<String> texts = new ArrayList<String>();
		for (Object value : record.all(name)) {
			texts.add(String.valueOf(value));
		}
		return texts;
	}

	/** The path of the URL after its host (the path given when the URL has none), or the default. */
	public static String getRelativePath(String url, String path, String defaultValue)
	{
		String relative = isEmpty(url) ? null : java.net.URI.create(url).getRawPath();
		return defaultIfEmpty(defaultIfEmpty(relative, path), defaultValue);
	}

	/** The UTF-8 bytes of the text. */
	public static byte[] toBytes(String text)
	{
		return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
	}

	/** The paths as one repeat path of alternatives, separated by |. */
	public static String joinPaths(String[] paths)
	{
		return String.join("|", paths);
	}

	public static String boolToString(boolean value)
	{
		return Boolean.toString(value);
	}

	public static String defaultIfBlank(String value, String defaultValue)
	{
		return isBlank(value) ? defaultValue : value;
	}

	/** Waits the milliseconds on the lock's monitor. */
	public static void pause(Object lock, int milliseconds) throws ProcessingException
	{
		synchronized (lock) {
			try {
				lock.wait(milliseconds);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw ErrorFactory.wrap(e);
			}
		}
	}

	/** Whether the text is a whole number of digits. */
	public static boolean isNumeric(String text)
	{
		return text != null && text.matches("[0-9]+");
	}

	/** The value URL-encoded as UTF-8 (form and query encoding); null as "". */
	public static String urlEncode(String value)
	{
		return java.net.URLEncoder.encode(defaultIfEmpty(value, ""), java.nio.charset.StandardCharsets.UTF_8);
	}
}
